/*
 * Fragment that shows today's date, the weather and one page of school items in a pull-to-refresh
 * list. onCreateView builds the views and sends two POST requests: one for the weather and one for
 * the page chosen by pageNum and category. Pulling down resends the current page; pulling up first
 * raises pageNum, and a failed pull-up lowers it again. A successful list response replaces the
 * adapter's data with that page, and tapping a row opens WebActivity with the row's description
 * and title. loadData is empty, so the base class's visibility hooks start nothing here.
 */
package com.fenlero.campus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.R;
import com.fenlero.campus.activity.WebActivity;
import com.fenlero.campus.adapter.CenterAdapter;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.School;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CenterFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private TextView tv_wheather_status1, tv_wheather_temperature1,
			tv_date_show;
	private PullToRefreshListView lv;
	private CenterAdapter adapter;
	/**
	 * Page to request; a pull-up raises it before sending, and its error path lowers it again.
	 */
	private int pageNum = 1;
	private List<School> data = new ArrayList<School>();
	/**
	 * Never changed in this class, so every list request sends the same category.
	 */
	private int category = 5;
	/**
	 * Holds the last pull direction, "dow" or "up"; only "up" undoes the page increment on error.
	 */
	private String refreshDirection = "dow";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sliding_center, null);
		initView(view);
		// Both requests start before the view is returned, and their callbacks write into views
		// that initView has already looked up.
		getWeather();
		sendQuest();
		return view;
	}

	private void initView(View view) {
		tv_wheather_status1 = (TextView) view.findViewById(R.id.tv_wheather_status1);
		tv_wheather_temperature1 = (TextView) view  .findViewById(R.id.tv_wheather_temperature1);
		tv_date_show = (TextView) view.findViewById(R.id.tv_date_show);
		lv = (PullToRefreshListView) view.findViewById(R.id.lv);
		tv_date_show.setText(getdate());
		adapter = new CenterAdapter(getActivity(), data);
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// Item i sits at position i+1 and position 0 is never mapped; position
				// data.size()+1 does nothing. With 3 items, position 2 opens data.get(1).
				if (position == data.size() + 1) {
				} else {
					School item = data.get(position - 1);
					Intent intent = new Intent(getActivity(), WebActivity.class);
					Bundle bundle = new Bundle();
					// The description travels in a Bundle under "des" and the title as a direct
					// extra; both end up in the same Intent extras.
					bundle.putString("des", item.getDescription());
					intent.putExtras(bundle);
					intent.putExtra("title", item.getTitle());
					startActivity(intent);
				}
			}
		});

		ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
		// The header image is half as tall as the screen is wide: 1080 px gives a 540 px minimum
		// height and a 1080x540 Glide target.
		int width = getResources().getDisplayMetrics().widthPixels;
		iv_head.setMinimumHeight(width / 2);
		Glide.with(getActivity())
				.load(R.drawable.xyjj_img)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.override(width, width / 2).into(iv_head);
		iv_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void loadData() {
	}

	private String getdate() {
		// The date fields are read in the zone named "GMT+8", not in the device's zone.
		Time t = new Time("GMT+8");
		t.setToNow();
		int year = t.year;
		int month = t.month;
		int date = t.monthDay;
		// Time.month counts from zero, so 1 is added: month 2 becomes "3月". The text reads year 年
		// month 月 day 日.
		return year + "年" + (month + 1) + "月" + date + "日";
	}

	private void refershData() {
		sendQuest();
	}

	private void sendQuest() {
		Log.i("myTest", "pageNum=" + pageNum);
		Map<String, String> map = new HashMap<String, String>();
		// One encoded parameter is built from "1", the category and the page number, in that
		// order.
		map.put("md5GetAllSchoolInfo",
				CampusEncoder.encoder("1", category + "", pageNum + ""));
		VolleyUtils
				.sendPostRequest(
						getActivity(),
						"https://m.campus.example/campus/SchoolEvent/getAllSchoolInfo",
						map, watcher);
	}

	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
		@Override
		public void onResponse(String response) {
			Log.i("myTest", "新闻md5GetAllSchoolInfo=" + response);
			try {
				Result<List<School>> result = JsonUtils
						.getObject(
								response,
								(new TypeToken<Result<List<School>>>() {
								}).getType());

				if (result.isSuccess()) {
					// The field is reassigned to the new page and is not appended to, and the
					// click handler reads this same field, so positions match the rows the adapter
					// now shows.
					data = result.getData();

					adapter.setData(data);
					// The refresh indicator is stopped on success here, and on failure in
					// onErrorResponse.
					lv.onRefreshComplete();
					adapter.notifyDataSetChanged();
				} else {
					onErrorResponse(result.getMessage());
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure, including a null result, uses the error path, which shows a
				// toast and stops the indicator.
				onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			ToastUtils.showMessage(getActivity(), errorMsg);
			// Only a failed pull-up undoes its increment, so the next pull-up asks for the same
			// page again.
			if (refreshDirection.equals("up")) {
				pageNum--;
			}
			lv.onRefreshComplete();
		}
	};

	@Override
	public void onDestroy() {
		// Cancels requests filed under this fragment as tag, before the base class clears Glide's
		// memory cache.
		VolleyUtils.cancelByTag(this);
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshDirection = "dow";
		refershData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshDirection = "up";
		pageNum++;
		refershData();
	}

	private void getWeather() {
		// The weather request is sent with no parameters (a null map).
		VolleyUtils.sendPostRequest(getActivity(),
				"https://m.campus.example/campus/SchoolEvent/getWeather", null,
				weatherWatcher);
	}

	VolleyUtils.ResultWatcher weatherWatcher = new VolleyUtils.ResultWatcher() {

		@Override
		public void onResponse(String response) {
			try {
				JSONObject json = new JSONObject(response);
				// A missing "data" object throws and ends in a toast; a missing status1 or
				// temperature1 key gives empty text. For example, "25" is shown as "25°C ".
				JSONObject weather = json.getJSONObject("data");
				String status1 = weather.optString("status1");
				String temperature1 = weather.optString("temperature1");
				tv_wheather_status1.setText(status1);
				tv_wheather_temperature1.setText(temperature1 + "°C ");
			} catch (Exception e) {
				e.printStackTrace();
				onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			// On failure only a toast is shown, and the weather views keep their previous text.
			ToastUtils.showMessage(getActivity(), errorMsg);
		}
	};
	
}
