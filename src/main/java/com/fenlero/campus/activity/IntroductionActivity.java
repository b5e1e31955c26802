/*
 * Shows a paged, pull-to-refresh list of Syllabus entries, and tapping one opens
 * IntroductionItemActivity with its description. Pulling down reloads the first page, pulling up
 * requests the next one; loadType records which, so the watcher knows whether to replace or append
 * and whether to roll pageNum back on failure. Every request encodes the fixed values 1 and 7 plus
 * a page number into one parameter.
 */
package com.fenlero.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.R;
import com.fenlero.campus.adapter.SyllabusAdapter;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.Syllabus;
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

public class IntroductionActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private ImageView btn_left;
	private PullToRefreshListView listview;
	private TextView top_title;
	/**
	 * Page last asked for by a pull-up; "dow" requests ignore it and always ask for page 1.
	 */
	private int pageNum = 1;
	/**
	 * "dow" replaces the list with the first page, "up" appends the next page.
	 */
	private String loadType = "dow";
	private List<Syllabus> data = new ArrayList<>();
	private SyllabusAdapter adapter;
	private ImageButton ib_key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);
		init();
		setListeners();
	}

	private void setListeners() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are shifted by one because the pull-to-refresh list puts its loading
				// header at position 0.
				String imageUrls[] = { data.get(position - 1).getImage() };
				Intent intent_head = new Intent(getApplicationContext(), IntroductionItemActivity.class);
				intent_head.putExtra("des", data.get(position - 1).getDescriptions());
				startActivity(intent_head);

			}
		});

	}

	private void init() {
		listview = (PullToRefreshListView) findViewById(R.id.lv);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("考试介绍");
		adapter = new SyllabusAdapter(this, data);
		btn_left.setOnClickListener(this);
		// BOTH enables pull-down refresh and pull-up loading.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(this);
		// First load runs in "dow" mode and fetches page 1.
		sendQuest();
	}

	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		load();
	}

	@Override
	protected void onDestroy() {
		VolleyUtils.cancelByTag(this);
		super.onDestroy();
	}

	private void refresh() {
		// 下拉刷新
		if (loadType.equals("up")) {
			// After pull-ups, resetting to 1 makes the next pull-up ask for page 2; pages 1 to 3
			// loaded, pull down, then pull up requests page 2.
			pageNum = 1;
		}
		loadType = "dow";
		sendQuest();
	}

	private void load() {
		loadType = "up";
		// Incremented before sending; onErrorResponse decrements it on failure so a retry asks for
		// the same page.
		pageNum++;
		sendQuest();
	}

	private void sendQuest() {
		Map<String, String> map = new HashMap<>();
		if (loadType.equals("dow")) {
			Log.i("myTest", "pageNum=1");
			map.put("md5GetAllSchoolInfo", CampusEncoder.encoder(1 + "", 7 + "", 1 + ""));
		} else {
			Log.i("myTest", "pageNum=" + pageNum);
			map.put("md5GetAllSchoolInfo", CampusEncoder.encoder(1 + "", 7 + "", pageNum + ""));
		}
		VolleyUtils.sendPostRequest(this, "https://m.campus.example/campus/SchoolEvent/getAllSchoolInfo", map,
				watcher);

	}

	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
		@Override
		public void onResponse(String response) {
			try {
				Result<List<Syllabus>> r = JsonUtils.getObject(response,
						new TypeToken<Result<List<Syllabus>>>() {
						}.getType());
				if (r.isSuccess()) {
					// Nothing is cleared, so the new page is appended to the rows already shown.
					if (loadType.equals("up")) {
						// 页码已在load()中递增
					} else if (loadType.equals("key")) {
						data.clear();
					} else {
						data.clear();
					}
					data.addAll(r.getData());
					adapter.setData(data);
					// Stops the refresh indicator for either direction.
					listview.onRefreshComplete();

					adapter.notifyDataSetChanged();
				} else
					onErrorResponse(r.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			ToastUtils.showMessage(IntroductionActivity.this, errorMsg);
			// Undoes the increment from load() so the failed page is requested again next time.
			if (loadType.equals("up")) {
				pageNum--;
			}
			adapter.notifyDataSetChanged();
			listview.onRefreshComplete();
		}
	};
}
