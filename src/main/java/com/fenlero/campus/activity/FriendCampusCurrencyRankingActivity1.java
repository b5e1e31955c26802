/*
 * Shows a savings ranking in two tabs, friends (category 1) and campus (category 0), one page at a
 * time as the user pulls up at the end. init sets the form key and URL, marks the friends tab
 * selected and requests page 1. Switching tabs resets pageNum to 1, empties the shared list,
 * cancels any request still pending and requests the first page of the other category. Each
 * successful reply is appended to data, raises pageNum and posts OK, so the handler creates the
 * adapter once and later only refreshes it.
 */
package com.fenlero.campus.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.adapter.FriendCampusCurrencyRankingAdatpter1;
import com.fenlero.campus.entity.FriendCampusCurrencyRanking;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendCampusCurrencyRankingActivity1 extends BaseActivity implements
View.OnClickListener {

	private List<FriendCampusCurrencyRanking> data;
	private ImageView iv_back;
	private FriendCampusCurrencyRankingAdatpter1 adapter;
	private PullToRefreshListView listview;
	private TextView tv1;
	private TextView tv2;
	private LinearLayout ly1;
	private LinearLayout ly2;
	private TextView title;
	/**
	 * Static, so all instances of this class share the values init last stored; sendQuest receives
	 * them unchanged.
	 */
	private static String URL;
	private static String Md5;

	private int pageNum = 1;
	// 1 表示好友，0 表示校园
	private int category = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_campus_currency_ranking);
		init();
		onRefresh();
	}

	/**
	 * Only the pull-up callback sends a request; pulling down does nothing.
	 */
	private void onRefresh() {
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				sendQuest(category, URL, Md5);
			}
		});
	}

	private void init() {
		iv_back = (ImageView) findViewById(R.id.btn_left);
		iv_back.setOnClickListener(new OnLeftButtonClickListener(this));

		tv1 = (TextView) findViewById(R.id.tv_1_friend);
		tv2 = (TextView) findViewById(R.id.tv_2_friend);
		title = (TextView) findViewById(R.id.top_title_friend);
		Md5 = "md5SavemoneyRanking";
		URL = "https://m.campusapp.example/campus/AccountEvent/getSavemoneyRanking";
		category = 1;
		tv1.setText("好友省钱排名");
		tv2.setText("校园省钱排名");
		title.setText("省钱排名");
		ly1 = (LinearLayout) findViewById(R.id.ly1);
		ly1.setSelected(true);
		ly2 = (LinearLayout) findViewById(R.id.ly2);

		ly1.setOnClickListener(this);
		ly2.setOnClickListener(this);

		listview = (PullToRefreshListView) findViewById(R.id.lv);
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		sendQuest(category, URL, Md5);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly1:
			ly1.setSelected(true);
			ly2.setSelected(false);
			// While data is still null, before the first page arrives, a click changes only the
			// highlight. pageNum must be reset before sendQuest, which reads it when building the
			// request.
			if (data != null) {
				pageNum = 1;
				data.clear();
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				adapter.setIndex(-1);
				category = 1;
				VolleyUtils.cancelByTag(this); // a page of the other tab still on its way is dropped
				sendQuest(category, URL, Md5);
			}
			break;
		case R.id.ly2:
			ly1.setSelected(false);
			ly2.setSelected(true);
			if (data != null) {
				pageNum = 1;
				data.clear();
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				adapter.setIndex(20);
				category = 0;
				VolleyUtils.cancelByTag(this); // a page of the other tab still on its way is dropped
				sendQuest(category, URL, Md5);
			}
			break;
		}
	}

	/**
	 * Account id, page and category are encoded in that order; after page 1 of the campus tab
	 * arrives, a pull-up sends page "2" with category "0".
	 */
	private void sendQuest(int category, String URL, String md5) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(md5, CampusEncoder.encoder(CampusApp.getUserAccount()
				.getAccount_id(), pageNum + "", category + ""));
		VolleyUtils.sendPostRequest(FriendCampusCurrencyRankingActivity1.this,
				URL, map, watcher);
	}

	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

		@Override
		public void onResponse(String response) {
			try {
				Result<List<FriendCampusCurrencyRanking>> result = JsonUtils
						.getObject(
								response,
								new TypeToken<Result<List<FriendCampusCurrencyRanking>>>() {
								}.getType());

				// pageNum advances only on success, so a failed load is retried at the same page
				// on the next pull-up. Both paths close the refresh indicator.
				if (result.isSuccess()) {
					// The first page's list is kept as data and handed to the adapter's
					// constructor by the handler; later pages are appended, then the current
					// category and list are passed to the adapter.
					if (data == null) {
						data = result.getData();
					} else {
						data.addAll(result.getData());
						adapter.setType(category);
						adapter.setData(data);
					}
					listview.onRefreshComplete();
					pageNum++;
					Message msg = Message.obtain();
					msg.what = OK;
					handler.sendMessage(msg);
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
			ToastUtils.showMessage(FriendCampusCurrencyRankingActivity1.this,
					errorMsg);
			listview.onRefreshComplete();
		}
	};
	private static final int OK = 1;
	private static final int REFRESH = 2;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OK:
				if (adapter == null) {
					adapter = new FriendCampusCurrencyRankingAdatpter1(
							FriendCampusCurrencyRankingActivity1.this, data);
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		VolleyUtils
				.cancelByTag(FriendCampusCurrencyRankingActivity1.this);
		// Requests tagged with this activity are cancelled before the list is cleared and
		// released.
		if (data != null) {
			data.clear();
			data = null;
		}
		super.onDestroy();
	}
}
