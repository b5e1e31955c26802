/*
 * Shows a merchant's detail screen: a header with name, phone and address, a banner of background
 * images and a list of the merchant's products. In onCreate the merchant comes either straight
 * from the "homeMall" extra or, when that extra reads as a number, from a detail request whose
 * callback builds a HomeGridItem. Both paths post message 1 to the handler, which runs initView,
 * initData and initViewPager in that order. initView must come first because it looks up the views
 * and fills splits, which the other two read. home_item, splits, data and adapter are the state
 * these steps share.
 */
package com.fenlero.campus.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.R;
import com.fenlero.campus.adapter.MallDetailsAdapter;
import com.fenlero.campus.config.LocinalXY;
import com.fenlero.campus.entity.BusinessDetail;
import com.fenlero.campus.entity.HomeCommdityRecommendList;
import com.fenlero.campus.entity.HomeGridItem;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.myImageView.ImageViewActivity;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.L;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ScreenUtils;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.widget.AbOnItemClickListener;
import com.fenlero.campus.widget.AbSlidingPlayView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家详情
 * 
 */
public class HomeMallDetailsActivty extends BaseActivity {
	private ListView listView;
	private TextView tv_sjname;
	private TextView tv_sjphone;
	private TextView tv_sjadress;
	private AbSlidingPlayView viewPager;
	private MallDetailsAdapter adapter;
	private Button btn_back;
	private ArrayList<View> allListView;
	private List<HomeCommdityRecommendList> data;
	private HomeGridItem home_item;
	/**
	 * Reference to this activity, used by click listeners to start other screens.
	 */
	private HomeMallDetailsActivty instance;
	private TextView tv_sjjieshao;
	/**
	 * Background image URLs cut from the merchant's background string; they feed the banner pages
	 * and are also passed to the full-screen image viewer.
	 */
	private String[] splits;
	private Intent intent;
	private ProgressDialog progressDialog;

	/**
	 * Message 1 builds the whole screen; every message first hides the loading dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.hide();
			switch (msg.what) {
			case 1:
				initView();
				initData();
				initViewPager();
				break;

			default:
				break;
			}
		};

	};

	/**
	 * Callback for the detail request. Only the first element of the returned list is copied into
	 * home_item. An empty list throws at get(0), and the catch block turns that into the
	 * format-error toast. A failed result toasts the server message, and either error path hides
	 * the dialog.
	 */
	VolleyUtils.ResultWatcher result = new VolleyUtils.ResultWatcher() {
		@Override
		public void onResponse(String response) {
			try {
				Result<List<BusinessDetail>> result = JsonUtils.getObject(response, new TypeToken<Result<List<BusinessDetail>>>() {
				}.getType());
				if (result.isSuccess() && result.getData()!=null) {				// 获取数据成功
					home_item = new HomeGridItem();
					home_item.setAddress(result.getData().get(0).getAddress());
					home_item.setBackground(result.getData().get(0).getBackground());
					home_item.setBusiness_id(result.getData().get(0).getBusiness_id());
					home_item.setCategory(result.getData().get(0).getCategory());
					home_item.setDescriptions(result.getData().get(0).getDescriptions());
					home_item.setDistance("未显示");
					home_item.setHead(result.getData().get(0).getHead());
					home_item.setMobile(result.getData().get(0).getMobile());
					home_item.setName(result.getData().get(0).getName());
					home_item.setOwner(result.getData().get(0).getOwner());
					Thread.sleep(500);
					Message obtain = Message.obtain();
					obtain.what = 1;
					handler.sendMessage(obtain);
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
			progressDialog.hide();
			ToastUtils.showMessage(HomeMallDetailsActivty.this, errorMsg);
		}
	};
	/**
	 * Callback for the product request; a successful result is appended to the adapter, anything
	 * else shows a toast. It does not touch the dialog, which the handler has already hidden.
	 */
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
		@Override
		public void onResponse(String response) {
			try {
				Result<List<HomeCommdityRecommendList>> result = JsonUtils.getObject(response,
						new TypeToken<Result<List<HomeCommdityRecommendList>>>() {
						}.getType());
				if (result.isSuccess()) { // 获取数据成功
					adapter.addData(result.getData());
				}else{
					onErrorResponse("暂无评论");
				}
			} catch (Exception e) {
				e.printStackTrace();
				onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			ToastUtils.showMessage(getApplicationContext(), errorMsg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_mall_details);
		instance = HomeMallDetailsActivty.this;
		intent = getIntent();
		// The dialog is created and hidden at once, so it exists for the later show and hide calls
		// and for dismiss in onDestroy.
		progressDialog = ProgressDialog.show(this, "请稍后", "正在加载数据", true, false);
		progressDialog.hide();
		// String concatenation turns a missing extra into "null", which isNumber rejects, so that
		// case takes the else branch. An Integer 42 becomes "42" and triggers the network load.
		if (isNumber("" + intent.getSerializableExtra("homeMall"))) {
			progressDialog.show();
			Map<String, String> map = new HashMap<String, String>();
			String businessId = "" + getIntent().getExtras().get("homeMall");
			// The merchant id is sent only in encoded form under this key.
			map.put("md5GetBusinessDetail", CampusEncoder.encoder(businessId));
			VolleyUtils.sendPostRequest(this, "https://m.campusmall.example/campus/BusinessEvent/getBusinessDetail", map,
					result);
		} else {
			// In the non-numeric case the extra must be a HomeGridItem, or the cast throws.
			home_item = (HomeGridItem) intent.getSerializableExtra("homeMall");
			Message obtain = Message.obtain();
			obtain.what = 1;
			handler.sendMessage(obtain);
		}

	}

	/**
	 * bannner
	 */
	private void initViewPager() {
		// 清除
		if (allListView != null) {
			// Clears pages from any earlier call before new ones are built.
			allListView.clear();
			allListView = null;
		}

		allListView = new ArrayList<View>();

		// 初始化数据
		for (int i = 0; i < splits.length; i++) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pic_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.pic_item);
			Glide.with(getApplicationContext()).load(splits[i]).diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.image_default).into(imageView);
			allListView.add(view);
		}
		viewPager.addViews(allListView);
		viewPager.startPlay();
		// A tapped page opens the image viewer with all URLs and the tapped index, so it starts on
		// the same picture.
		viewPager.setOnItemClickListener(new AbOnItemClickListener() {
			@Override
			public void onClick(final int position) {
				Intent intent_head = new Intent(HomeMallDetailsActivty.this, ImageViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArray("data", splits);
				intent_head.putExtras(bundle);
				intent_head.putExtra("extra_image", position);
				startActivity(intent_head);
			}
		});

	}

	/**
	 * 初始化讯息
	 */
	private void initData() {
		// Starts with an empty list for the adapter; products arrive through the watcher callback.
		data = new ArrayList<HomeCommdityRecommendList>();
		Map<String, String> map = new HashMap<String, String>();
		// The products are requested by the merchant's business id, encoded the same way as in the
		// detail request.
		map.put("md5GetBusinessProduct", CampusEncoder.encoder(home_item.getBusiness_id()));
		VolleyUtils.sendPostRequest(this, "https://m.campusmall.example/campus/BusinessEvent/getBusinessProduct", map, watcher);
		adapter = new MallDetailsAdapter(this, data);
		listView.setAdapter(adapter);

	}

	/**
	 * 初始化布局
	 */
	private void initView() {

		listView = (ListView) findViewById(R.id.listView_malldetails);
		View listHeadView = View.inflate(this, R.layout.headview_itemhead_malldeails, null);
		// The header is added as non-selectable, so list positions are shifted by one relative to
		// the product data.
		listView.addHeaderView(listHeadView, null, false);
		btn_back = (Button) findViewById(R.id.btn_malldetails_back);
		tv_sjname = (TextView) listHeadView.findViewById(R.id.tv_malldetails_sjname);
		tv_sjphone = (TextView) listHeadView.findViewById(R.id.tv_malldetails_sjphone);
		tv_sjadress = (TextView) listHeadView.findViewById(R.id.tv_malldetails_sjadress);
		tv_sjadress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendXy();
			}
		});
		tv_sjjieshao = (TextView) listHeadView.findViewById(R.id.text_malldetails_sjjs);
		viewPager = (AbSlidingPlayView) findViewById(R.id.slideshowView);
		int w = ScreenUtils.getScreenWidth(this);
		ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// The banner is half the screen width tall; a 1080 px wide screen gives a 540 px banner.
		layoutParams.height = w / 2;
		viewPager.setLayoutParams(layoutParams);
		// 将轮播的类型的图片，设置为默认的
		viewPager.setPlayType(1);
		// 设置轮播的时间间隔
		viewPager.setSleepTime(5000);

		if (home_item != null) {
			tv_sjname.setText(home_item.getName() + "");
			tv_sjadress.setText(home_item.getAddress() + "");
			tv_sjphone.setText(home_item.getMobile() + "");
			// Splitting on ";" gives the banner image URLs that initViewPager and the image viewer
			// use.
			splits = home_item.getBackground().split(";");
		}

		tv_sjname.setText(home_item.getName() + "");
		tv_sjadress.setText(home_item.getAddress() + "");
		tv_sjphone.setText(home_item.getMobile() + "");
		home_item.getBackground().split(";");

		tv_sjjieshao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Bundle bundle = new Bundle();
				// The merchant description is handed to the web screen under "des", with a title
				// for the page.
				bundle.putString("des", home_item.getDescriptions());
				bundle.putString("title", "商家介绍");
				instance.startActivity(new Intent(instance, WebActivity.class).putExtras(bundle));

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HomeMallDetailsActivty.this, HomeCommodityDetailsActivty.class);
				// Position 0 is the header, so the first product at position 1 maps to data index
				// 0.
				intent.putExtra("Intent_HomeCommdityRecommendList", data.get(position - 1));
				startActivity(intent);
			}
		});

		tv_sjphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				intent.setData(Uri.parse("tel:" + tv_sjphone.getText()));
				startActivity(intent);
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	// 发送给定位坐标
	private void sendXy() {
		// Uses the coordinates held by LocinalXY. If either is null or empty, both are taken from
		// the merchant instead.
		String x = LocinalXY.getX();
		String y = LocinalXY.getY();
		if (x == null || x.equals("") || y == null || y.equals("")) {
			x = home_item.getX();
			y = home_item.getY();
		}
		L.v(x + "::" + y);
		// The displayed address goes through Uri.encode so spaces and non-ASCII text survive as a
		// query parameter.
		String data = "https://admin.campusmall.example/ditu.html?x=" + x + "&y=" + y + "&posName="
				+ Uri.encode(tv_sjadress.getText().toString());
		Bundle bundle = new Bundle();
		bundle.putString("title", "地图详情");
		bundle.putString("data", data);
		instance.startActivity(new Intent(instance, WebActivity3.class).putExtras(bundle));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with this activity before the fields their callbacks use are
		// cleared.
		VolleyUtils.cancelByTag(this);
		listView = null;
		tv_sjname = null;
		tv_sjphone = null;
		tv_sjadress = null;
		adapter = null;
		btn_back = null;
		if (data != null) {
			data.clear();
		}
		data = null;
		home_item = null;
		// dismiss, not hide, releases the dialog window, which is needed once the activity ends.
		progressDialog.dismiss();
		progressDialog = null;
		handler = null;
		if (allListView != null) {
			allListView.clear();
		}
		allListView = null;
		splits = null;
		intent = null;
		result = null;
		watcher = null;
		System.gc();
	}

	@Override
	public void addActvity() {
		// Registers this screen on the ScreenManager activity stack.
		ScreenManager.getScreenManager().pushActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// ---------------检查是否是 数字
	public static boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// 检查是否是 小数
	public static boolean isDouble(String value) {
		// Requires both a successful parse and a dot: "4.2" is true, "42" is false here (isInteger
		// covers it) and "1e3" is false.
		try {
			Double.parseDouble(value);
			if (value.contains("."))
				return true;
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// 是否是数字
	public static boolean isNumber(String value) {
		// Accepts either an integer or a decimal with a dot; this decides whether the intent extra
		// is treated as an id.
		return isInteger(value) || isDouble(value);
	}
}
