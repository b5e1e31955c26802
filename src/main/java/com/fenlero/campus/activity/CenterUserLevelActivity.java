/*
 * Shows a user's level screen with a star rating, a level name and two ranking labels. onCreate
 * binds the views first, then reads the "accountId" and "level" extras and posts the encoded
 * account id to the ranking endpoint. The response watcher fills the friend and campus ranking
 * labels, and any failure is shown as a toast. Requests carry this activity as their tag, so
 * onDestroy can cancel them. Tapping the friend-level row opens the friends list.
 */
package com.fenlero.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.LevelImpl;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class CenterUserLevelActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView btnLeft;
	private RatingBar ratingBar;
	private String accountId; //那个人的（别人）
	/**
	 * Friend ranking, campus ranking and level-name labels, written by initData and by the
	 * response watcher.
	 */
	private TextView tvFRanking,tvCRanking,tv_level_name;
	private int level ;
	private View friendLevel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_user_level);
		initView();
		initData();
	}


	/**
	 * Must run after initView because it writes into ratingBar and tv_level_name; a missing
	 * "level" extra gives 0 stars. The level name comes from the app's current account, not from
	 * the intent.
	 */
	private void initData() {
		accountId = getIntent().getStringExtra("accountId");
		level = getIntent().getIntExtra("level", 0);
		ratingBar.setRating(level);
		tv_level_name.setText(CampusApp.getUserAccount().getLevelName());
		sendRequest();
	}


	private void initView() {
		btnLeft = (ImageView) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(new OnLeftButtonClickListener(this));
		friendLevel = findViewById(R.id.friend_level);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		tvFRanking = (TextView) findViewById(R.id.tv_friend_ranking);
		tvCRanking = (TextView) findViewById(R.id.tv_campus_ranking);
		tv_level_name = (TextView)findViewById(R.id.tv_level_name);
		friendLevel.setOnClickListener(this);
	}

	// 发送请求
	private void sendRequest() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("md5LevelRanking", CampusEncoder.encoder(accountId));

		// Passing this as the tag lets onDestroy drop the request if the screen closes before the
		// reply arrives.
		VolleyUtils.sendPostRequest(this,
				"https://m.campus-server.example/campus/AccountEvent/getLevelRanking", map, watcher);
	}

	/**
	 * 这是一个监听器，用于监听网络请求的返回
	 */
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

		// Parses the reply into Result<LevelImpl>. On success, a rank of 3 among 12 friends shows
		// as "3/12". A failed result passes the server message to onErrorResponse, and a parse
		// exception passes a fixed text instead.
		@Override
		public void onResponse(String response) {
			try {
				Result<LevelImpl> result = JsonUtils.getObject(
						response, new TypeToken<Result<LevelImpl>>() {
						}.getType());

				if (result.isSuccess()) {
					LevelImpl levelImpl = result.getData();
					tvFRanking.setText(levelImpl.getFriendranknum()+"/" +levelImpl.getFriendnum());
					tvCRanking.setText(levelImpl.getAllranknum());
				} else {
					onErrorResponse(result.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			ToastUtils.showMessage(CenterUserLevelActivity.this, errorMsg);
		}

	};

	/**
	 * Cancels pending requests before the base teardown, so no watcher later writes into views of
	 * a finished activity.
	 */
	@Override
	public void onDestroy() {
		// 取消网络请求
		VolleyUtils.cancelByTag(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friend_level:// 跳转到好友列表
			Intent intent = new Intent(this,CenterUserFriendsActivity.class);
			// The friends screen receives type 1 as its only extra.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Registers this screen on the ScreenManager stack.
	 */
	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}
	
}
