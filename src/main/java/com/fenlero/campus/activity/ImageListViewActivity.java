/*
 * Shows one school section (home, groups, clubs or recruitment, chosen by the "type" extra) as a
 * header image over a pull-to-refresh list of items loaded page by page from the server. onCreate
 * wires the views, reads the type and sends the first page request; pull-down reloads page 1 and
 * pull-up asks for the next page. Every reply goes to the single watcher, which uses the shared
 * loadMode and pageNum fields to decide whether to replace or append rows and whether to roll back
 * the page. Tapping a row opens a detail screen with that item's title, description and unit id.
 */
package com.fenlero.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.School;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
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
 * 学校二级图文列表界面
 */
public class ImageListViewActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Section code 1–4; it stays 1 when the intent carries no "type" key.
	 */
	private int type = 1;
	private ImageView iv_back;
	private TextView tv_title;
	private PullToRefreshListView listview;
	private ImageView iv;
	private MyAdapter adapter;
	private int schoolId = 1;// 学校
	/**
	 * Overwritten with type on every sendQuest call, so it always matches the section being
	 * requested.
	 */
	private int category =1;// 类型
	/**
	 * 1-based page number sent with each request: pull-down resets it, pull-up raises it and a
	 * failed load-more lowers it again.
	 */
	private int pageNum=1;
	/**
	 * 0 replaces the list and 1 appends to it; set by the pull handlers just before sending.
	 */
	private int  loadMode=0;//是否刷新
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_listview);
		// initTitle must run first because initView ends with showTitle, which writes into
		// tv_title; initView also sets type before consoleQuest uses it.
		initTitle();
		initView();
		consoleQuest(type);
	}

	private void initTitle() {
		tv_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.btn_left);
		iv_back.setOnClickListener(new OnLeftButtonClickListener(this));
	}

	private void initView() {
		iv = (ImageView) findViewById(R.id.iv);
		listview = (PullToRefreshListView) findViewById(R.id.lv);
		// BOTH enables pull-down and pull-up, so both refresh callbacks below fire.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(this);

		Intent intent = getIntent();
		if (intent.getExtras().containsKey("type")) {
			// The "type" extra is itself a Bundle, and the int is read from it under the same key.
			type = intent.getBundleExtra("type").getInt("type");
		}
		Log.i("myTest", "type:" + type);

		// Starts with zero rows until the first reply arrives.
		adapter = new MyAdapter(this, new ArrayList<School>());
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header occupies position 0
				School item = adapter.getData_adapter().get(position - 1);
				Intent intent = new Intent(ImageListViewActivity.this,
						ImageListViewInfoActivity2.class);
				Bundle b = new Bundle();
				b.putInt("type", type);
				b.putString("des", item.getDescription());
				b.putString("title", item.getTitle());
				b.putInt("unit_id", item.getUnit_id());
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		// The header image comes from CampusApp.schoolInfo for sections 1–3; if that is null an
		// empty path is loaded and the placeholder shows, and section 4 loads nothing.
		switch (type) {
		case 1:// 主页
			// A tenth-size thumbnail shows first, and the original download is kept in the disk
			// cache.
			Glide.with(this)
					.load(CampusApp.schoolInfo != null ? CampusApp.schoolInfo
							.getProImg() : "")
					.thumbnail(0.1f)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.centerCrop()
					.placeholder(R.drawable.mall01_content_img06_bg)
					.crossFade().into(iv);
			break;
		case 2:// 组织
			Glide.with(this)
					.load(CampusApp.schoolInfo != null ? CampusApp.schoolInfo
							.getOrgImg() : "")
					.thumbnail(0.1f)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.centerCrop()
					.placeholder(R.drawable.mall01_content_img06_bg)
					.crossFade().into(iv);
			break;
		case 3:// 社团
			Glide.with(this)
					.load(CampusApp.schoolInfo != null ? CampusApp.schoolInfo
							.getAssImg() : "")
					.thumbnail(0.1f)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.centerCrop()
					.placeholder(R.drawable.mall01_content_img06_bg)
					.crossFade().into(iv);
			break;
		case 4:// 招聘

			break;
		}
		showTitle();

	}

	private void showTitle() {
		switch (type) {
		case 1:// 主页
			tv_title.setText(R.string.text_school_zy);
			break;
		case 2:// 组织
			tv_title.setText(R.string.text_school_group);
			break;
		case 3:// 社团
			tv_title.setText(R.string.text_school_association);
			break;
		case 4:// 招聘
			tv_title.setText(R.string.text_school_enterprise_recruitment);
			break;
		}
	}

	/**
	 * Drops any request still pending for this screen before sending; types outside 1–4 send
	 * nothing.
	 */
	private void consoleQuest(int type) {
		VolleyUtils.cancelByTag(this);
		switch (type) {
		case 1:// 主页
			sendQuest(type);
			break;
		case 2:// 组织
			sendQuest(type);
			break;
		case 3:// 社团
			sendQuest(type);
			break;
		case 4:// 招聘
			sendQuest(type);
			break;
		}
	}

	/**
	 * Packs school id, category and page as strings into the one encoded form field and posts it;
	 * the reply arrives later in watcher. For example, page 2 of section 3 encodes "1", "3", "2".
	 */
	private void sendQuest(int type) {
		this.category=type;
		Map<String, String> map = new HashMap<>();
		map.put("md5GetAllSchoolInfo",
				CampusEncoder.encoder(schoolId +"", category+"", pageNum+""));
		VolleyUtils.sendPostRequest(this,
				"https://m.host.example/campus/SchoolEvent/getAllSchoolInfo", map, watcher);

	}

	@Override
	public void onDestroy() {
		// Cancelling first keeps replies from reaching the watcher after the views are gone.
		VolleyUtils.cancelByTag(this);
		super.onDestroy();
	}

	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}

	/**
	 * Holds the School rows shown in the list; getView binds one row per item.
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<School> data_adapter;
		private Context ctx;

		MyAdapter(Context ctx, List<School> data) {
			this.ctx = ctx;
			this.data_adapter = data;
			this.inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return data_adapter.size();
		}

		@Override
		public Object getItem(int position) {
			return data_adapter.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setData(List<School> newData) {
			// Swaps in the new list itself, so later addData calls append into it.
			this.data_adapter = newData;
			notifyDataSetChanged();
		}
		
		public List<School> getData_adapter(){
			return data_adapter;
		}

		public void addData(List<School> moreData) {
			data_adapter.addAll(moreData);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			School item = data_adapter.get(position);
			Holder holder;
			// A recycled row keeps its Holder in the tag, so its views are looked up only once.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater
						.inflate(R.layout.item_image_listview, null);

				holder.iv_logo = (ImageView) convertView
						.findViewById(R.id.iv_logo);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tv_title.setText(item.getTitle());
			// The second line shows the item's name.
			holder.tv_des.setText(item.getName());
			String url = item.getImage();
			if (!TextUtils.isEmpty(url)) {
				Glide.with(ctx).load(url)
						.placeholder(R.drawable.school05_content_logo_bg)
						.error(R.drawable.school02_content_icon01_n)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(holder.iv_logo);
			} else {
				// Clearing the recycled row's pending load keeps an earlier item's image from
				// landing on it.
				Glide.clear(holder.iv_logo);
				holder.iv_logo.setImageResource(R.drawable.school05_content_logo_bg);
			}
			return convertView;
		}

		/**
		 * Empties the list without notifying, so the list view is not redrawn until the next
		 * change.
		 */
		public void clean() {
			data_adapter.clear();
		}
	}

	class Holder {
		TextView tv_title;
		TextView tv_des;
		ImageView iv_logo;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts at page 1 in replace mode.
		loadMode=0;
		pageNum =1;
		sendQuest(type);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up asks for the next page in append mode; after pages 1 and 2 are shown, pageNum
		// goes from 2 to 3.
		loadMode=1;
		pageNum ++;
		sendQuest(type);
	}

	/**
	 * Single handler shared by every page request. It reads loadMode at reply time, not at send
	 * time.
	 */
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

		@Override
		public void onResponse(String json) {
			Log.i("myTest", "school=" + json);
			Result<List<School>> result;
			try {
				result = JsonUtils.getObject(json,
						new TypeToken<Result<List<School>>>() {
						}.getType());
				// A reply that is not a success goes to onErrorResponse with the server's message,
				// which also ends the refresh.
				if (result.isSuccess()) {
					// loadMode 1 means load-more: append the page. Otherwise the first page
					// replaces the whole list.
					if(loadMode==1){
						adapter.addData(result.getData());
					}else{
						adapter.setData(result.getData());
					}				
					// Hides the refresh indicator started by either pull.
					listview.onRefreshComplete();

				} else {
					onErrorResponse(result.getMessage());
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while parsing or applying the reply is reported as a data format
				// error.
				onErrorResponse("数据格式异常");
			}

		}

		@Override
		public void onErrorResponse(String json) {
			ToastUtils.showMessage(ImageListViewActivity.this, json);
			listview.onRefreshComplete();
			// a failed load-more must not advance the page
			if(loadMode==1){
				// If the request for page 3 fails, pageNum drops back to 2, so the next pull-up
				// asks for page 3 again.
				pageNum--;
			}
		}
	};
}
