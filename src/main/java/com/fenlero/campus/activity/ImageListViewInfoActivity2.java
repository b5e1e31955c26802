/*
 * Shows one unit's description as HTML in a WebView and, under a second tab, a paged list of
 * TeachInfo entries fetched with a POST request. onCreate wires the title bar, reads the launch
 * extras (which load the HTML and pick the tab labels), builds the list, then requests the first
 * page. Each pull-up asks for the page held in pageNum, and a successful reply appends to the data
 * list that the adapter shares by reference, then advances pageNum. Tapping either tab only
 * changes which tab looks selected and whether the web view container is shown.
 */
package com.fenlero.campus.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.TeachInfo;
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

public class ImageListViewInfoActivity2 extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Picks the tab label pair in setName: 1 to 4 are handled, and any other value leaves the
	 * labels from the layout.
	 */
	private int type = 1;
	private String title = "";
	private String des = "";
	/**
	 * Sent with pageNum in every request; it stays 0 when the launch extras are incomplete.
	 */
	private int unit_id = 0;
	private String encoding = "UTF-8";
	private String mimeType = "text/html";

	private TextView tv_title;
	private ImageView iv_back;
	private LinearLayout ly1, ly2, ly_webView;
	private PullToRefreshListView listview;
	private WebView webView;
	private ProgressBar progress;

	private MyAdapter adapter;
	/**
	 * The same list object is handed to the adapter, so appending here and notifying is enough to
	 * show new rows.
	 */
	private List<TeachInfo> data = new ArrayList<TeachInfo>();

	private Bundle b;
	private TextView tv1, tv2;
	/**
	 * Starts at 1 and only advances after a successful reply, so a failed pull-up asks for the
	 * same page again.
	 */
	private int pageNum = 1;

	// 自己的简单html, 用于拼接
	private String start = "<html><head><meta charset=\"UTF-8\"><meta content=\"width=device-width,"
			+ "initial-scale=1.0,minimum-scale=1.0, maximum-scale=1.0, user-scalable=0\""
			+ "name=\"viewport\"><meta name=\"apple-mobile-web-app-capable\" content=\"yes\">"
			+ "<meta name=\"format-detection\"content=\"telephone=no, email=no\"><style>"
			+ ".img-list img {" + " display:block; width:100%;"
			+ " margin-bottom:20px;}" + ".img-list img:last-child{"
			+ " margin-bottom:0;" + "}" + "</style></head><body>"
			+ "<div class=\"img-list\" id=\"imgsid\">";
	/**
	 * Closes the div, body and html opened by start; des is placed between them, so the images it
	 * contains get the full-width styling.
	 */
	private String end = "</div></body></html>";

	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_listview_info2);
		// initTitle must run first because getBundle, called from initView, writes to tv_title,
		// tv1 and tv2.
		initTitle();
		initView();
		initListView();
		sendQuest();
	}

	private void initTitle() {
		tv1 = (TextView) findViewById(R.id.tv_1);
		tv2 = (TextView) findViewById(R.id.tv_2);
		tv_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.btn_left);
		iv_back.setOnClickListener(new OnLeftButtonClickListener(this));
	}

	/**
	 * 根据类型设置两个标签的文字
	 */
	private void setName() {
		switch (type) {
		case 1:
			tv1.setText("专业介绍");
			tv2.setText("专业老师");
			break;
		case 2:
			tv1.setText("组织介绍");
			tv2.setText("组织成员");
			break;
		case 3:
			tv1.setText("协会介绍");
			tv2.setText("协会成员");
			break;
		case 4:
			tv1.setText("单位介绍");
			tv2.setText("招聘详情");
			break;
		}
	}

	private void initView() {
		ly1 = (LinearLayout) findViewById(R.id.ly1);
		ly1.setSelected(true);

		ly2 = (LinearLayout) findViewById(R.id.ly2);
		// Must come before getBundle, which loads the HTML into webView.
		initWebView();
		getBundle();

		ly1.setOnClickListener(this);
		ly2.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		progress = (ProgressBar) findViewById(R.id.progress);

		ly_webView = (LinearLayout) findViewById(R.id.ly_webView);
		webView = (WebView) findViewById(R.id.wv);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDefaultTextEncodingName(encoding);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());

	}

	/**
	 * Loads every link in this same WebView and returns true, so navigation stays inside the
	 * activity.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progress.setProgress(newProgress);
			// At 100 the bar is hidden 200 ms later through handler message 1, so the full bar
			// shows briefly.
			if (newProgress == 100) {
				handler.sendEmptyMessageDelayed(1, 200);
			}
		}
	}

	private void initListView() {
		listview = (PullToRefreshListView) findViewById(R.id.lv);
		adapter = new MyAdapter(this, data);
		listview.setAdapter(adapter);
		// With this mode only onPullUpToRefresh fires; the pull-down callback below stays empty.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);//只能向上拉
		adapter.notifyDataSetChanged();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions from this list count one leading row ahead of the data, so tapping the
				// first entry gives position 1 and reads data[0].
				TeachInfo info = data.get(position - 1);
				Bundle b = new Bundle();
				b.putString("des", info.getDescriptions());
				b.putString("title", info.getName());
				Intent intent = new Intent(ImageListViewInfoActivity2.this,
						WebActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //头部刷新，内容区下拉刷新

			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				sendQuest();
			}
		});
	}

	private void getBundle() {
		Bundle bundle = getIntent().getExtras();
		// All four keys are required; if any is missing, nothing is loaded into the web view,
		// setName is skipped and the title is set to the empty default.
		if (bundle != null && bundle.containsKey("type") && bundle.containsKey("title")
				&& bundle.containsKey("des") && bundle.containsKey("unit_id")) {
			type = bundle.getInt("type");
			title = bundle.getString("title");
			des = bundle.getString("des");
			unit_id = bundle.getInt("unit_id");
			webView.loadDataWithBaseURL(null, start + des + end, mimeType,
					encoding, null);
			setName();
			System.out.println(type);
		}
		tv_title.setText(title);
		b = new Bundle();
		b.putInt("type", type);
		b.putString("title", "成员介绍");
		b.putString("des", des);
	}

	/**
	 * 发送请求, 分页获取成员列表
	 */
	private void sendQuest() {
		Map<String, String> param = new HashMap<String, String>();
		// Both values are turned into strings before encoding, e.g. unit_id 5 on page 2 passes "5"
		// and "2".
		param.put("md5GetTeachers", CampusEncoder.encoder(unit_id + "", pageNum
				+ ""));
		param.put("teaName", "");
		VolleyUtils.sendPostRequest(ImageListViewInfoActivity2.this,
				"https://m.campus-app.example/campus/SchoolEvent/getTeachers", param, watcher);
	}

	// 申请成员的监听
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

		@Override
		public void onResponse(String response) {
			Log.i("myTest", "md5GetTeachers=" + response);
			Result<List<TeachInfo>> result;
			try {
				result = JsonUtils.getObject(response,
                        new TypeToken<Result<List<TeachInfo>>>() {
                        }.getType());
                // A null result or null data throws here and is caught below, so it is reported
                // like a malformed reply.
                if (result.isSuccess()) {
					data.addAll(result.getData());
					adapter.setData(data);
					// Ends the pull-up indicator before the list redraws; onErrorResponse does the
					// same so a failed request does not leave it spinning.
					listview.onRefreshComplete();
					adapter.notifyDataSetChanged();
					pageNum++;
				} else {
					// The server's message is reused as the toast text, and pageNum is not
					// advanced.
					onErrorResponse(result.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while parsing or handling the reply ends up here with a fixed
				// message.
				onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			ToastUtils.showMessage(ImageListViewInfoActivity2.this, errorMsg);
			listview.onRefreshComplete();
		}
	};

	// 内部类, Adapter
	class MyAdapter extends BaseAdapter {
		private Context ctx;
		private List<TeachInfo> data;
		private LayoutInflater inflater;

		public MyAdapter(Context ctx, List<TeachInfo> data) {
			this.ctx = ctx;
			this.data = data;
			inflater = LayoutInflater.from(ctx);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Replaces the list reference and redraws; the activity passes the list it already shares,
		 * so the reference does not change.
		 */
		public void setData(List<TeachInfo> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		/**
		 * Reuses a recycled row and its Holder when one is given, so findViewById runs only when a
		 * row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TeachInfo info = data.get(position);
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(
						R.layout.item_image_listview_teach, null);

				holder.iv_logo = (ImageView) convertView
						.findViewById(R.id.iv_logo);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
				holder.tv_top = (TextView) convertView.findViewById(R.id.tv_top);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String url = info.getHeader();
			// With an empty header URL no image load is started for this row.
			if (!TextUtils.isEmpty(url)) {
				Glide.with(ctx).load(url).centerCrop()
						.placeholder(R.drawable.school08_content_img_bg).into(
								holder.iv_logo);
			}
			holder.tv_title.setText(info.getName());
			holder.tv_des.setText(info.getTitle());
			// An empty favour count is shown as "0".
			holder.tv_top.setText(info.getFavourNum().equals("") ? "0" : info
					.getFavourNum());
			return convertView;
		}
	}

	class Holder {
		ImageView iv_logo;
		TextView tv_title;
		TextView tv_des;
		TextView tv_top;
	}

	/**
	 * ly1 shows the web view container and ly2 hides it; the intent and bundle built here are not
	 * started or sent.
	 */
	public void onClick(View v) {
		Intent intent = new Intent(ImageListViewInfoActivity2.this,
				ImageListViewInfoActivity2.class);
		switch (v.getId()) {
		case R.id.ly1:
			ly1.setSelected(true);
			ly2.setSelected(false);
			b = new Bundle();
			b.putString("title", "成员介绍");
			b.putString("des", des);
			intent.putExtras(b);
			ly_webView.setVisibility(View.VISIBLE);
			break;
		case R.id.ly2:
			ly1.setSelected(false);
			ly2.setSelected(true);
			ly_webView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Message 1 comes from MyWebChromeClient when loading finishes and hides the progress bar;
	 * returning false lets the Handler's own handling run as well.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progress.setVisibility(View.INVISIBLE);
				break;
			}
			return false;
		}
	});

	/**
	 * Passes this activity to the shared ScreenManager's pushActivity.
	 */
	public void addActvity() {
        ScreenManager.getScreenManager().pushActivity(this);
	}

}
