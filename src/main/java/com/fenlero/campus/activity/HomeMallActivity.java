/*
 * Mall home screen: a category grid, a pull-to-refresh list of recommended goods loaded page by
 * page, and buttons for the cart and orders. Pull-down reloads page 1 and replaces the list, while
 * pull-up asks for the next page and appends it. loadType and pageNum are set before each
 * sendQuest and tell the shared watcher which of the two to do. When started with extra id 3, it
 * opens MallMarkManActivity on top straight away.
 */
package com.fenlero.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.fenlero.campus.R;
import com.fenlero.campus.adapter.GridHmoeAdapter;
import com.fenlero.campus.adapter.ListHomeAadapter;
import com.fenlero.campus.entity.HomeCommdityRecommendList;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城首页：商家分类、推荐商品，购物车和订单入口；id为3时打开我的订单
 */
public class HomeMallActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView listview;
	private ListHomeAadapter adapter;
	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<HomeCommdityRecommendList> data = new ArrayList<HomeCommdityRecommendList>();
	/**
	 * One-based page number, sent with every request.
	 */
	private int pageNum = 1;
	/**
	 * "up" means append. Any other value replaces, so the first load in onCreate replaces too.
	 */
	private String loadType = "dow";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_mall);
		init();
		sendQuest();
		// A missing extra reads as 1, so only an explicit 3 opens the orders screen.
		if (getIntent().getIntExtra("id", 1) == 3) {
			startActivity(new Intent(this, MallMarkManActivity.class));
		}
	}

	private void init() {
		findViewById(R.id.btn_left).setOnClickListener(this);
		// The first tab is only marked selected and gets no click listener.
		findViewById(R.id.btn_home_01).setSelected(true);
		findViewById(R.id.btn_home_02).setOnClickListener(this);
		findViewById(R.id.btn_home_03).setOnClickListener(this);

		GridView gridView = (GridView) findViewById(R.id.gv_home_grid);
		gridView.setAdapter(new GridHmoeAdapter(this, getSharedPreferences("yizheyan", Context.MODE_PRIVATE)));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is passed as "id" to the category screen.
				startActivity(new Intent(HomeMallActivity.this, HomeMallGridViewActivity.class).putExtra("id", position));
			}
		});

		listview = (PullToRefreshListView) findViewById(R.id.lv_home_mall);
		adapter = new ListHomeAadapter(this, data);
		// BOTH enables pull-down and pull-up.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HomeMallActivity.this, HomeCommodityDetailsActivty.class);
				// The pull-to-refresh header takes list position 0, so the first goods row is
				// position 1 and maps to data.get(0).
				intent.putExtra("Intent_HomeCommdityRecommendList", data.get(position - 1));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_home_02:
			startActivity(new Intent(this, HomeShopCartActivty.class));
			break;
		case R.id.btn_home_03:
			startActivity(new Intent(this, MallMarkManActivity.class));
			break;
		}
	}

	private void sendQuest() {
		Map<String, String> map = new HashMap<String, String>();
		// The page number is sent only as the CampusEncoder output.
		map.put("md5RecommendHome", CampusEncoder.encoder(pageNum + ""));
		VolleyUtils.sendPostRequest(this, "https://m.campus-app.example/campus/BusinessEvent/getRecommendHome", map,
				watcher);
	}

	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
		@Override
		public void onResponse(String response) {
			try {
				Result<List<HomeCommdityRecommendList>> result = (Result) JsonUtils.getObject(response,
						new TypeToken<Result<List<HomeCommdityRecommendList>>>() {
						}.getType());
				if (result.isSuccess()) {
					// A pull-up keeps the loaded pages, and a pull-down or the first load clears
					// them first.
					if (!loadType.equals("up")) {
						data.clear();
					}
					// A null data list throws here and is reported through the catch as a format
					// error.
					data.addAll(result.getData());
					adapter.notifyDataSetChanged();
					// Stops the refresh indicator for either pull direction.
					listview.onRefreshComplete();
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
			ToastUtils.showMessage(HomeMallActivity.this, errorMsg);
			if (loadType.equals("up")) {
				// A failed pull-up undoes its increment: page 3 fails, pageNum goes back to 2, and
				// the next pull-up asks for 3 again.
				pageNum--;
			}
			listview.onRefreshComplete();
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadType = "dow";
		// A pull-down always restarts from page 1.
		pageNum = 1;
		sendQuest();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadType = "up";
		// Incremented before sending, so the request asks for the next page.
		pageNum++;
		sendQuest();
	}

	@Override
	protected void onDestroy() {
		VolleyUtils.cancelByTag(this);
		super.onDestroy();
	}

	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}
}
