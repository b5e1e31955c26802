/*
 * Lists the signed-in account's campus-currency records for one direction, spending or income,
 * chosen by the "status" extra, and fetches the next page when scrolling stops at the bottom.
 * onCreate reads status, sets the title, requests page 1 and then installs the scroll listener.
 * Each reply reaches watcher, which stores or appends the records in campusCurrencyData and posts
 * OK, so the handler builds the adapter once and only notifies it afterwards. A stop at the bottom
 * raises pageNum and posts REFRESH, whose handler calls setData again.
 */
package com.fenlero.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.CampusCurrencyList;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 1-支出 2-收入
 */
public class ExpenditureAndEarningCurrencyActivity extends BaseActivity {

	private ImageView btnLeft;
	private ListView lv_expenditure;
	private ExpenditurCurrencyAdapter adapter;

	private Intent intent;

	private List<CampusCurrencyList> campusCurrencyData;
	
	int startIndex = 1;
	/**
	 * "1" or "2" from the starting intent; it feeds the title, every request and the label in
	 * front of each amount.
	 */
	private String status;
	/**
	 * Page that setData asks for; it starts at 1 and rises by one each time the bottom is reached.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expenditure_currency);
		
		intent = getIntent();
		status = intent.getStringExtra("status");

		initView();
		setData();
		onScroll();
	}

	/**
	 * Packs account id, status and pageNum into one encoded value under a single form key and
	 * posts it; the reply arrives in watcher. The activity passed first is the same object
	 * onDestroy later hands to cancelByTag.
	 */
	private void setData() {
		Map<String,String> map=new HashMap<String, String>();
		String accountId=CampusApp.getUserAccount().getAccount_id();
		map.put("md5CampusCurrency",CampusEncoder.encoder(accountId, status, pageNum+""));
		VolleyUtils.sendPostRequest(ExpenditureAndEarningCurrencyActivity.this, "https://m.campusapp.example/campus/AccountEvent/getCampusCurrencyList", map, watcher);
	}
	
	private void onScroll() {
		
		lv_expenditure.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Loading more needs the list to stop on the last loaded record with at least
					// six rows present: with 10 records, a stop at position 9 loads the next page,
					// while with 4 records position 3 fails the first test.
					int lastVisiblePosition = lv_expenditure.getLastVisiblePosition();
					// 此时服务器端还有新的数据
					if(lastVisiblePosition >= 5 && lastVisiblePosition == campusCurrencyData.size()-1) {
						startIndex++;
						pageNum++;
						// 实现自动加载
						Message message = Message.obtain();
						// The request goes out from the handler's REFRESH case, after pageNum has
						// already been raised.
						message.what = REFRESH;
						handler.sendMessage(message);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	private void initView() {
		btnLeft = (ImageView) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(new OnLeftButtonClickListener(this));
		
		lv_expenditure = (ListView) findViewById(R.id.lv_expenditure);
		
		TextView top_title=(TextView) findViewById(R.id.top_title);
		
		// Any other status keeps the title the layout declares.
		if(status.equals("1")){
			top_title.setText("支出明细");
		}else if(status.equals("2")){
			top_title.setText("收入明细");
		}
	}

	/**
	 * Keeps the list it is given by reference, so records appended to the activity's list show
	 * after notifyDataSetChanged with no setter call.
	 */
	class ExpenditurCurrencyAdapter extends BaseAdapter {

		private Context context;
		private List<CampusCurrencyList> campusCurrencyData;
		
		public ExpenditurCurrencyAdapter(Context context, List<CampusCurrencyList> data) {
			this.context = context;
			this.campusCurrencyData = data;
		}

		@Override
		public int getCount() {
			return campusCurrencyData.size();
		}

		@Override
		public Object getItem(int position) {
			return campusCurrencyData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			CampusCurrencyList campusCurrency = campusCurrencyData.get(position);
			
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.item_in_out_particulars, null);
				
				holder.tv_in_out = (TextView) convertView.findViewById(R.id.tv_in_out);
				holder.time_in_out = (TextView) convertView.findViewById(R.id.tv_time_in_out);
				holder.in_out_consumption = (TextView) convertView.findViewById(R.id.tv_consumption_in_out_msg);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.in_out_consumption.setText(campusCurrency.getDescription());
			
			String text = "";
			// Status 1 puts the spending label before the amount; every other number gets the
			// income label.
			if(Integer.parseInt(status) == 1) {
				text="支出";
			}
			else text="收入";
			holder.tv_in_out.setText(text+campusCurrency.getAmount());
			
			// Drops the first five characters of pay_time, so a 16-character time shows its last
			// 11.
			holder.time_in_out.setText(campusCurrency.getPay_time().substring(5, campusCurrency.getPay_time().length()));
			return convertView;
		}

		class ViewHolder {
			TextView in_out_consumption;
			TextView time_in_out;
			TextView tv_in_out;
		}
		
	}
	
	private static final int OK = 0;
	private static final int REFRESH = 1;
	private static final int ERROR = 2;
	/**
	 * Bound to the looper of the thread that creates the activity, so the adapter is built and
	 * notified there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case OK:
					// The first page creates and attaches the adapter; later pages only notify it,
					// because it already holds the grown list.
					if (adapter == null) {
						adapter = new ExpenditurCurrencyAdapter(getApplicationContext(), campusCurrencyData);
						lv_expenditure.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					break;
				case REFRESH:
					setData();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * A reply whose "success" field is not the string "true" is taken as the end of the pages and
	 * shown as a toast; a parse failure goes to onErrorResponse with a format message. A success
	 * with no data changes nothing.
	 */
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

		@Override
		public void onResponse(String response) {
			try {
				JSONObject json=new JSONObject(response);
				String success=json.optString("success");
				
				if(success.equals("true")){
				
					Result<List<CampusCurrencyList>> result = JsonUtils
							.getObject(response,
									new TypeToken<Result<List<CampusCurrencyList>>>() {
									}.getType());
					if(result.isSuccess()&&result.getData()!=null){
						// The first page's list is adopted as is; later pages are appended to it
						// in place.
						if (campusCurrencyData == null) {
							campusCurrencyData = result.getData();
						} else {
							campusCurrencyData.addAll(result.getData());
						}
						Message msg = Message.obtain();
						msg.what = OK;
						handler.sendMessage(msg);
					}
				}else{
					ToastUtils.showMessage(getApplicationContext(), "数据加载完毕!");
				}
			} catch (Exception e){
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
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Requests tagged with this activity are cancelled before the shared list is emptied and
		// dropped.
		VolleyUtils.cancelByTag(ExpenditureAndEarningCurrencyActivity.this);
		if (campusCurrencyData != null) {
			campusCurrencyData.clear();
			campusCurrencyData = null;
		}
		super.onDestroy();
	}
}
