/*
 * Shows the details of one list item under its title, with two tabs that swap the content area
 * ly_main between a web page built from the passed description and an image fragment for the
 * passed unit id. The title, description, type and unit id come from the intent extras. initView
 * shows the web tab first, and onClick switches between the tabs and updates which tab is marked
 * selected.
 */
package com.fenlero.campus.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlero.campus.R;
import com.fenlero.campus.fragment.ImageListViewInfoFragment;
import com.fenlero.campus.fragment.WebFragment;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.utils.ScreenManager;

/**
 * 学校二级图文列表子项的详情页面
 */
public class ImageListViewInfoActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_back;
	private TextView tv_title;
	private LinearLayout ly1,ly2,ly_main;
	private FragmentTransaction ft;
	
	private WebFragment webFragment;
	private Bundle b;
	private int unit_id;//单位id
	/**
	 * These defaults stay if the extras are missing or lack any one of the four keys.
	 */
	private int type=1;
	private String title="";//标题
	private String des="";//描述
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_listview_info);
		initTitle();
		initView();
	}
	private void initTitle(){
		tv_title=(TextView) findViewById(R.id.top_title);
		iv_back=(ImageView) findViewById(R.id.btn_left);
		iv_back.setOnClickListener(new OnLeftButtonClickListener(this));
	}
	private void initView(){
		ly1=(LinearLayout) findViewById(R.id.ly1);
		// Marked selected to match the web tab, which is the one added first.
		ly1.setSelected(true);
		ly2=(LinearLayout) findViewById(R.id.ly2);
		ly_main=(LinearLayout) findViewById(R.id.ly_main);
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			// All four keys must be present, or none of them is read.
			if(bundle.containsKey("type")&&bundle.containsKey("title")&&bundle
					.containsKey("des")&&bundle.containsKey("unit_id")){
				type =bundle.getInt("type");
				title =bundle.getString("title");
				des =bundle.getString("des");
				unit_id =bundle.getInt("unit_id");
			}
		}
		tv_title.setText(title);
		// The web fragment gets the type, the description and a fixed tab title instead of the
		// item's title.
		b=new Bundle();
		b.putInt("type", type);
		b.putString("title","成员介绍");
		b.putString("des", des);
		// Built once per initView and reused each time the first tab is chosen.
		webFragment=new WebFragment();
		webFragment.setArguments(b);
		// A recreated screen gets its shown fragment back from the saved state.
		if (getSupportFragmentManager().findFragmentById(R.id.ly_main) == null) {
			ft=getSupportFragmentManager().beginTransaction();
			ft.add(R.id.ly_main, webFragment);
			ft.commit();
		}
		ly1.setOnClickListener(this);
		ly2.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.ly1://简介
			ly1.setSelected(true);
			ly2.setSelected(false);
			
			ft=getSupportFragmentManager().beginTransaction();
			// Puts the stored web fragment instance back, so it keeps the same arguments.
			ft.replace(R.id.ly_main, webFragment);
			ft.commit();
			break;
		case R.id.ly2://图片介绍
			ly1.setSelected(false);
			ly2.setSelected(true);
			
			ft=getSupportFragmentManager().beginTransaction();
			// A fresh image fragment is built on every tap, carrying only the unit id.
			ImageListViewInfoFragment imageFragment=new ImageListViewInfoFragment(this);
			Bundle b2=new Bundle();
			b2.putInt("unit_id", unit_id);
			imageFragment.setArguments(b2);
			ft.replace(R.id.ly_main, imageFragment);
			ft.commit();	
			break;
		}
	}
	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}
	
	
}
