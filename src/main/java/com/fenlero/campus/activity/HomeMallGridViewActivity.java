/*
 * Shows a four-page pager of business lists for one category, taking the category id and the x and
 * y strings from the launching intent. Each page holds its own pull-to-refresh list, but all four
 * share one adapter and one data list, so whichever response arrives last fills every page.
 * Selecting a page switches the static URL and md5 key, resets startIndex to 1 and calls setData;
 * pulling up on any list calls setData again with the current URL and key. The response watcher
 * parses the reply, replaces the contents of data, posts OK to the handler to bind or refresh the
 * adapter, and advances startIndex.
 */
package com.fenlero.campus.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlero.campus.R;
import com.fenlero.campus.adapter.HomeGridItemAdapter;
import com.fenlero.campus.config.LocinalXY;
import com.fenlero.campus.entity.HomeGridItem;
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

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class HomeMallGridViewActivity extends BaseActivity {
	
	
	private ViewPager mTabPager;
	private LinearLayout mTab1;
	private LinearLayout mTab2;
	private LinearLayout mTab3;
	private LinearLayout mTab4;
	private TextView tv_layout_gridText01;
	private TextView tv_layout_gridText02;
	private TextView tv_layout_gridText03;
	private TextView tv_layout_gridText04;
	private Button btn_back_to_home_mall;
	/**
	 * Written on every page change but not read anywhere in this class.
	 */
	private int currIndex = 0;
	private int appcolor,textcolor;
	/**
	 * list sits on page 0, list1 on page 1, list2 on page 2 and list3 on page 3; all four get the
	 * same adapter.
	 */
	private PullToRefreshListView list,list1,list2,list3;
	/**
	 * Message codes for the handler: OK binds or refreshes the adapter, RE sends the request again
	 * with the current URL and md5.
	 */
	private static final int OK = 0x01,RE = 0x02;
	/**
	 * Page number sent with each request. It starts at 1, goes back to 1 on every page change and
	 * goes up by one after each response whose message is not "无数据".
	 */
	private int startIndex = 1;
	/**
	 * Static, so it is shared by all instances and keeps the last selected page's endpoint;
	 * pull-up requests read this field.
	 */
	private static String URL = "https://m.campus-app.example/campus/BusinessEvent/getAllBusiness";
	/**
	 * Also static; used as the request map key and to pick the encoder form in setData.
	 */
	private static String md5 = "md5GetAllBusiness";
	private HomeGridItemAdapter adapter;
	/**
	 * Assigned from the first response's list and cleared and refilled on later ones; item clicks
	 * index into it.
	 */
	private List<HomeGridItem> data;//获取数据源
	private TextView title;
	private Intent intent;
	private int category1;
	protected String TAG;
	boolean l1 = true;
	boolean l2 = true;
	boolean l3 = true;
	boolean l4 = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_grid);
		intent = getIntent();
		//获取id
		category1 = intent.getIntExtra("id", 0);
		// init has to run first: showCategoryTitle writes to title and the request callbacks use the
		// lists, and init assigns both.
		init();
		showCategoryTitle();
		// The static endpoint and key may still hold another page's values from an earlier
		// instance, so they are reset here to match page 0, which the pager shows first.
		URL = "https://m.campus-app.example/campus/BusinessEvent/getAllBusiness";
		md5 = "md5GetAllBusiness";
		setData("https://m.campus-app.example/campus/BusinessEvent/getAllBusiness", md5);
		
	}
	/**
	 * Built while the activity is being constructed on the main thread, so handleMessage runs on
	 * the UI thread and may touch the list views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:
				// The first OK creates the shared adapter over data and attaches it to all four
				// lists; later OKs only notify it, which works because data is refilled in place
				// rather than replaced.
				if(adapter ==null){
					adapter = new HomeGridItemAdapter(getApplicationContext(), data);
					list1.setAdapter(adapter);
					list2.setAdapter(adapter);
					list3.setAdapter(adapter);
					list.setAdapter(adapter);
				}else {
					adapter.notifyDataSetChanged();
				}
				break;
			// Requests the same endpoint and key again; startIndex is left unchanged, so it asks
			// for the page after the last one received.
			case RE:
				System.out.println(URL+"   "+"刷新");
				setData(URL, md5);
				break;
			default:
				break;
			}
		}
	};
	private void setData(String url,String md) {
		System.out.println("url= "+url+"---md5= "+md5+"----category1= "+category1+"----startIndex= "+startIndex);
		Map<String, String> map = new HashMap<String, String>();
		String sIndex = startIndex+"";
		String category = category1+"";
		// The coordinates are read from the intent on every call and also stored in LocinalXY's
		// static fields.
		String x = intent.getStringExtra("x");
		String y = intent.getStringExtra("y");
		
		LocinalXY.setX(x);
		LocinalXY.setY(y);
		// Compares references, not contents. Every assignment to md5 in this class uses a string
		// literal, and equal literals are interned, so the test holds whenever md5 was last set to
		// "md5GetAllBusiness".
		if(md5 == "md5GetAllBusiness"){//适应各个不同云接口
			// The all-business endpoint gets x, y, category and page encoded together; every other
			// endpoint gets only category and page. The encoded string goes into the map under the
			// key passed in as md, for example "md5RecommendList".
			map.put(md,CampusEncoder.encoder(x, y, category, sIndex));
		}else {
			map.put(md,CampusEncoder.encoder(category, sIndex));
		}
		// The activity is passed along with the request, which lets onDestroy cancel pending
		// requests through VolleyUtils.cancelByTag(this).
		VolleyUtils.sendPostRequest(this, url, map, watcher);
	}
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
		@Override
		public void onResponse(String response) {
			try {
				// The body is parsed twice: once into a typed Result for the list, once as a raw
				// JSONObject to read the "message" field.
				Result<List<HomeGridItem>> result;
				result = JsonUtils.getObject(response,
						new TypeToken<Result<List<HomeGridItem>>>() {
				}.getType());
				JSONObject obj = new JSONObject(response);
				String r_status = obj.optString("message");
				// A message of "无数据" means no more rows. In that case only a toast is shown and
				// the spinners stop; data and startIndex stay unchanged.
				if(!"无数据".equals(r_status)){		
					if(result.getData() != null){
						// The first non-null list is adopted as data itself. After that it is
						// cleared and refilled, so the adapter keeps the same list object and each
						// response replaces the rows shown instead of adding to them.
						if(data == null){
							data = result.getData();
						}else if (data != null) {
							data.clear();
							data.addAll(result.getData());
						}
						Message msg = Message.obtain();
						msg.what = OK;
						handler.sendMessage(msg);
					}
					// Advanced even when getData() is null. For example, a tab opens with 1, the
					// reply moves it to 2, and the next pull-up asks for page 2.
					startIndex++;
					// All four lists are stopped because any one of them may have started the
					// pull-up.
					list.onRefreshComplete();
					list1.onRefreshComplete();
					list2.onRefreshComplete();
					list3.onRefreshComplete();
				}else {
					ToastUtils.showMessage(getApplicationContext(), "数据加载完毕");
					list.onRefreshComplete();
					list1.onRefreshComplete();
					list2.onRefreshComplete();
					list3.onRefreshComplete();
				}	
			} catch (Exception e) {
				// Any parse failure, including a null result, lands here; the spinners are stopped
				// and the user sees "数据格式异常" through onErrorResponse.
				e.printStackTrace();
				list.onRefreshComplete();
				list1.onRefreshComplete();
				list2.onRefreshComplete();
				list3.onRefreshComplete();
				onErrorResponse("数据格式异常");
			}
		
		}
		
		@Override
		public void onErrorResponse(String errorMsg) {
			ToastUtils.showMessage(getApplicationContext(), errorMsg);
			list.onRefreshComplete();
			list1.onRefreshComplete();
			list2.onRefreshComplete();
			list3.onRefreshComplete();
		}
	};

	/**
	 * 根据分类id显示中心的文本标题
	 */
	private void showCategoryTitle() {
		// Ids 0 to 7 map to fixed category names; any other id leaves the title at its layout
		// default.
		int id = intent.getIntExtra("id", 0);
		switch (id) {
		case 0:
			title.setText("美食");
			break;
		case 1:
			title.setText("休闲服务");
			break;
		case 2:
			title.setText("生活服务");
			break;
		case 3:
			title.setText("酒店");
			break;
		case 4:
			title.setText("外卖");
			break;
		case 5:
			title.setText("女生");
			break;
		case 6:
			title.setText("男生");
			break;
		case 7:
			title.setText("优惠");
			break;

		default:
			break;
		}
	}

	private void init() {
		appcolor = getResources().getColor(R.color.app_color);
		textcolor = getResources().getColor(R.color.black);
		// The listener is added before the adapter, so only later page changes trigger requests;
		// the first load comes from onCreate.
		mTabPager = (ViewPager) findViewById(R.id.vp_tabpager);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mTab1 = (LinearLayout) findViewById(R.id.layout_grid01);
		mTab2 = (LinearLayout) findViewById(R.id.layout_grid02);
		mTab3 = (LinearLayout) findViewById(R.id.layout_grid03);
		mTab4 = (LinearLayout) findViewById(R.id.layout_grid04);
		// Tabs and pages are not in the same order: tab layout 1 opens page 1 and tab layout 2
		// opens page 0. Page 0 matches the highlight of tv_layout_gridText02, both here and in
		// onPageSelected.
		mTab1.setOnClickListener(new MyOnClickListener(1));
		mTab2.setOnClickListener(new MyOnClickListener(0));
		mTab3.setOnClickListener(new MyOnClickListener(2));
		mTab4.setOnClickListener(new MyOnClickListener(3));
		LayoutInflater mLi = LayoutInflater.from(this);
		// The four pages inflate the same layout, so each list is looked up inside its own page
		// view; a lookup on the activity would not find them.
		View view1 = mLi.inflate(R.layout.item_listview_home_grid_list, null);
		View view2 = mLi.inflate(R.layout.item_listview_home_grid_list, null);
		View view3 = mLi.inflate(R.layout.item_listview_home_grid_list, null);
		View view4 = mLi.inflate(R.layout.item_listview_home_grid_list, null);
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		// Pages are kept in views for the pager's lifetime; instantiateItem re-adds the stored
		// view and destroyItem removes it without inflating again.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			@Override
			public int getCount() {
				return views.size();
			}
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		mTabPager.setAdapter(mPagerAdapter);
		tv_layout_gridText01 = (TextView) findViewById(R.id.tv_layout_gridText01);
		tv_layout_gridText02 = (TextView) findViewById(R.id.tv_layout_gridText02);
		tv_layout_gridText03 = (TextView) findViewById(R.id.tv_layout_gridText03);
		tv_layout_gridText04 = (TextView) findViewById(R.id.tv_layout_gridText04);
		title =  (TextView) findViewById(R.id.tv_grid_title_show);
		btn_back_to_home_mall = (Button) findViewById(R.id.btn_back_to_home_mall);
		// list is looked up last but is the page-0 list; list1 to list3 belong to pages 1 to 3.
		list1 = (PullToRefreshListView) view2.findViewById(R.id.lv_home_grid_list);
		list2 = (PullToRefreshListView) view3.findViewById(R.id.lv_home_grid_list);
		list3 = (PullToRefreshListView) view4.findViewById(R.id.lv_home_grid_list);
		list = (PullToRefreshListView) view1.findViewById(R.id.lv_home_grid_list);
		// PULL_FROM_END makes only pull-up available, which loads the next page.
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list1.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list2.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list3.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		btn_back_to_home_mall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		list3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HomeMallGridViewActivity.this,HomeMallDetailsActivty.class);
				// The row id, not the position, is used as the index into data, so the adapter's
				// getItemId must line up with data's indexes.
				intent.putExtra("homeMall", data.get((int)id));
				startActivity(intent);
			}
		});
		
		
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HomeMallGridViewActivity.this,HomeMallDetailsActivty.class);
				intent.putExtra("homeMall", data.get((int)id));
				startActivity(intent);
			}
		});
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HomeMallGridViewActivity.this,HomeMallDetailsActivty.class);
				intent.putExtra("homeMall", data.get((int)id));
				startActivity(intent);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HomeMallGridViewActivity.this,HomeMallDetailsActivty.class);
				intent.putExtra("homeMall", data.get((int)id));
				startActivity(intent);
			}
		});
		
		// Page 0 is shown first, and its label is tv_layout_gridText02.
		tv_layout_gridText02.setTextColor(appcolor);
		setPullUpListeners();

		
	}
	
	/**
	 * 上拉加载更多
	 */
	private void setPullUpListeners() {
		// Pull-down does nothing on every list. Pull-up calls setData with the static URL and md5,
		// which are whatever the last selected page set.
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				setData(URL, md5);
			}
		});
		list1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				setData(URL, md5);
			}
		});
		list2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				setData(URL, md5);
			}
		});
		list3.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				setData(URL, md5);
			}
		});
	}
	
		public class MyOnClickListener implements View.OnClickListener {
			/**
			 * Pager page to show when the tab is clicked; see the mapping set in init.
			 */
			private int index = 0;
	
			public MyOnClickListener(int i) {
				index = i;
			}
	
			@Override
			public void onClick(View v) {
				mTabPager.setCurrentItem(index);
			}
		};
	/**
	 * viewpage的监听
	 */
		public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
	
			@Override
			public void onPageSelected(int index) {
				// Resetting before the request makes a new tab start at page 1 rather than
				// continue the previous tab's count.
				startIndex = 1;
				switch (index) {
				case 0:
					System.out.println(1);
					// URL and md5 are set before the request, so later pull-ups on this tab use the
					// same endpoint.
					URL = "https://m.campus-app.example/campus/BusinessEvent/getAllBusiness";
					md5 = "md5GetAllBusiness";
					if(adapter !=null){
						// Page 0 sets fig to 1 and the other pages set it to -1. The toast only
						// reports that no adapter exists yet, and the request is still sent.
						adapter.setFig(1);//动态修改适配器
					}else {
						ToastUtils.showMessage(getApplicationContext(), "加载失败\n原因无数据返回");
					}
					setData("https://m.campus-app.example/campus/BusinessEvent/getAllBusiness", md5);
					// One marker view per tab is made visible and the other three are hidden;
					// layout_grid01_b1 goes with page 0.
					findViewById(R.id.layout_grid01_b1).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_grid01_b2).setVisibility(View.INVISIBLE);
					findViewById(R.id.layout_grid01_b3).setVisibility(View.INVISIBLE);
					findViewById(R.id.layout_grid01_b4).setVisibility(View.INVISIBLE);
					tv_layout_gridText02.setTextColor(appcolor);
					tv_layout_gridText01.setTextColor(textcolor);
					tv_layout_gridText03.setTextColor(textcolor);
					tv_layout_gridText04.setTextColor(textcolor);
					break;
				case 1:
					tv_layout_gridText01.setTextColor(appcolor);
					tv_layout_gridText03.setTextColor(textcolor);
					tv_layout_gridText02.setTextColor(textcolor);
					tv_layout_gridText04.setTextColor(textcolor);
					System.out.println(2);
					// URL and md5 are stored before the request so later pull-ups on this page
					// reach the same endpoint.
					URL = "https://m.campus-app.example/campus/BusinessEvent/getRecommendList";
					md5 = "md5RecommendList";
					setData("https://m.campus-app.example/campus/BusinessEvent/getRecommendList", md5);
					if(adapter !=null){
						adapter.setFig(-1);//动态修改适配器
					}else {
						ToastUtils.showMessage(getApplicationContext(), "加载失败\n原因无数据返回");
					}
					findViewById(R.id.layout_grid01_b1).setVisibility(View.INVISIBLE);
					findViewById(R.id.layout_grid01_b3).setVisibility(View.INVISIBLE);
					findViewById(R.id.layout_grid01_b2).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_grid01_b4).setVisibility(View.INVISIBLE);
					break;
				case 2:
					tv_layout_gridText03.setTextColor(appcolor);
					tv_layout_gridText01.setTextColor(textcolor);
					tv_layout_gridText02.setTextColor(textcolor);
					tv_layout_gridText04.setTextColor(textcolor);
					System.out.println(3);
					URL = "https://m.campus-app.example/campus/BusinessEvent/getBestBusiness";
					md5 = "md5BestBusiness";
					setData("https://m.campus-app.example/campus/BusinessEvent/getBestBusiness", md5);
					if(adapter != null){
						adapter.setFig(-1);//动态修改适配器
					}else {
						ToastUtils.showMessage(getApplicationContext(), "加载失败\n原因无网络数据返回");
					}
					findViewById(R.id.layout_grid01_b1).setVisibility(View.INVISIBLE);
					findViewById(R.id.layout_grid01_b2).setVisibility(View.INVISIBLE);
					findViewById(R.id.layout_grid01_b4).setVisibility(View.INVISIBLE);
					findViewById(R.id.layout_grid01_b3).setVisibility(View.VISIBLE);
					break;
				case 3:
					tv_layout_gridText04.setTextColor(appcolor);
					tv_layout_gridText01.setTextColor(textcolor);
					tv_layout_gridText02.setTextColor(textcolor);
					tv_layout_gridText03.setTextColor(textcolor);
					System.out.println(4);
					URL = "https://m.campus-app.example/campus/BusinessEvent/getBiggestDiscount";
					md5 = "md5BiggestDiscount";
					setData("https://m.campus-app.example/campus/BusinessEvent/getBiggestDiscount", md5);
					if(adapter !=null){
						adapter.setFig(-1);//动态修改适配器
					}else {
						ToastUtils.showMessage(getApplicationContext(), "加载失败\n原因无数据返回");
					}
					findViewById(R.id.layout_grid01_b1).setVisibility(View.INVISIBLE);
					findViewById(R.id.layout_grid01_b4).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_grid01_b3).setVisibility(View.INVISIBLE);
					findViewById(R.id.layout_grid01_b2).setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}
				// currIndex holds the last selected page even when the index matches no case.
				currIndex = index;
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
	
		};
		@Override
		public void addActvity() {
			// Adds this activity to the shared ScreenManager stack.
			ScreenManager.getScreenManager().pushActivity(this);
		}
		@Override
		protected void onDestroy() {
			// Pending requests are cancelled first so that a late response does not call
			// onRefreshComplete on lists of a destroyed activity.
			VolleyUtils.cancelByTag(this);
			// Emptying data also empties the shared adapter's backing list before the reference is
			// dropped.
			if (data != null) {
				data.clear();
				data = null;
			}
			if (mTabPager != null) {
				mTabPager.removeAllViews();
				mTabPager.removeAllViewsInLayout();
			}
			super.onDestroy();
			// Frees Glide's in-memory image cache after the activity is torn down.
			Glide.get(this).clearMemory();
			
		}
	
}
