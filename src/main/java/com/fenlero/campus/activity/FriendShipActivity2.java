package com.fenlero.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.fragment.FriendFragment2;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.provider.DataProvider;
import com.fenlero.campus.utils.ScreenManager;

/**
 * 交友天地(更改版)
 */
public class FriendShipActivity2 extends BaseActivity implements View.OnClickListener {

	private TextView btnLeft, btnRight;
	private TextView radioSquare, radioFriend;
	private ImageView btnAdd;
	private LinearLayout ly_main, ly_main2;
	private FragmentTransaction tr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendship2);

		initView();
		setFragment(savedInstanceState);
	}

	private void initView() {
		btnLeft = (TextView) findViewById(R.id.btn_left);
		btnRight = (TextView) findViewById(R.id.btn_right);
		radioSquare = (TextView) findViewById(R.id.tab_square);
		radioFriend = (TextView) findViewById(R.id.tab_friend);
		btnAdd = (ImageView) findViewById(R.id.btn_add);
		ly_main = (LinearLayout) findViewById(R.id.ly_main);
		ly_main2 = (LinearLayout) findViewById(R.id.ly_main2);

		btnLeft.setOnClickListener(new OnLeftButtonClickListener(this));
		btnRight.setOnClickListener(this);
		radioSquare.setOnClickListener(this);
		radioFriend.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		
		// This is only the default. setFragment sets the final tab state from the "type" extra, or
		// from the page a recreated activity gets back.
		radioSquare.setSelected(true);
	}

	/**
	 * An optional int extra "type" picks the first page. A missing bundle or key leaves it at 0,
	 * which shows the square page, and any other value shows page 1. The container starts empty
	 * here, so add is used; a recreated activity already has its last page back from the fragment
	 * manager, so it adds none and its tabs follow that page.
	 */
	private void setFragment(Bundle savedInstanceState) {
			int type =0;
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if (bundle.containsKey("type")) {
					type = bundle.getInt("type");
				}
			}
			if (savedInstanceState != null) {
				type = getSupportFragmentManager().findFragmentById(ly_main.getId()) instanceof FriendFragment2 ? 1 : 0;
			}
			if (type == 0) {
				radioSquare.setSelected(true);
				radioFriend.setSelected(false);	
				if (savedInstanceState == null) {
					tr = getSupportFragmentManager().beginTransaction();
					tr.add(ly_main.getId(), type == 0?DataProvider.getFriendShipPages(this).get(0):DataProvider.getFriendShipPages(this).get(0));
					tr.commit();
				}
			}else{
				radioSquare.setSelected(false);
				radioFriend.setSelected(true);
				if (savedInstanceState == null) {
					tr = getSupportFragmentManager().beginTransaction();
					tr.add(ly_main.getId(), type == 0?DataProvider.getFriendShipPages(this).get(0):DataProvider.getFriendShipPages(this).get(1));
					tr.commit();
				}
			}
			// Only ly_main hosts the page fragments.
			ly_main2.setVisibility(View.GONE);
		}
	

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// On the first press the counter goes from 0 to 1 and this activity stays. On a later
		// press, with the counter at 1, the log shows 1, the counter becomes 2, and this activity
		// finishes.
		case R.id.btn_right:
			if (CampusApp.start_shop_number==0) {
				CampusApp.start_shop_number = 1;
				intent.setClass(FriendShipActivity2.this, HomeMallActivity.class);
				startActivity(intent);
			}else{
				Log.i("myTest", "商场跳转次数:"+CampusApp.start_shop_number++);
				intent.setClass(FriendShipActivity2.this, HomeMallActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.tab_square:
			radioSquare.setSelected(true);
			radioFriend.setSelected(false);
			// replace removes the previous page from ly_main, so only one page fragment is shown
			// at a time. Index 0 is the square page and index 1 is the friend page.
			tr = getSupportFragmentManager().beginTransaction();
			tr.replace(ly_main.getId(), DataProvider
					.getFriendShipPages(this).get(0));
			tr.commit();
			break;
		case R.id.tab_friend:
			radioSquare.setSelected(false);
			radioFriend.setSelected(true);
			tr = getSupportFragmentManager().beginTransaction();
			tr.replace(ly_main.getId(), DataProvider
					.getFriendShipPages(this).get(1));
			tr.commit();
			break;
		case R.id.btn_add:
			startActivity(new Intent(this, PublishTopicActivity.class));
			break;
		}

	}

	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}
}
