/*
 * Shows the signed-in account's orders in a pull-up-to-load list and lets the user delete an order
 * after confirming. On each resume, startIndex is reset to 1 and message 1 is posted to the
 * handler, which calls setData to POST the page request. The watcher merges the returned page into
 * markManData, advances startIndex and posts message 0, so the handler builds or refreshes the
 * adapter. Pulling up from the list end calls setData for the next page. Deletion arrives through
 * getMsg, sends a GET request and drops the row locally.
 */
package com.fenlero.campus.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.adapter.MallMarkManAdapter;
import com.fenlero.campus.entity.MallMarkMan;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.MallBtnDeleteData;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements MallBtnDeleteData so the adapter, which receives this activity, can call getMsg when
 * a row's delete is chosen.
 */
public class MallMarkManActivity extends BaseActivity implements MallBtnDeleteData{
	private static final String TAG = "生命周期:";
	private PullToRefreshListView list_mall_mark;//模拟ListView的控件
	private List<MallMarkMan> markManData;
	private MallMarkManAdapter markManAdapter;
	private ProgressDialog dialog;

	ImageView thumbnail;
	TextView name;
	TextView business_name;
	TextView amount;
	TextView campus_amount;
	TextView status;
	TextView delete;
	LinearLayout layout_mark_man_item_;
	LinearLayout layout_mark_man_business_name;

	/**
	 * Page number sent with the next request: 1 after onResume, then raised by one after each page
	 * that loads successfully.
	 */
	int startIndex=1;//请求的当前pageNum
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mark_man_mall);
		init();
	}

	private void Refresh() {
		list_mall_mark.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					int lastVisiblePosition = 0;
					if (lastVisiblePosition >= 5&&lastVisiblePosition==markManData.size()-1) {
						dialog.show();
						startIndex++;
						Message message = Message.obtain();
						message.what =1;
						handler.sendMessage(message);
					}
					break;
					
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}


	//设置数据
	public void setData(){
		//参数
		Map<String ,String> map = new HashMap<String,String>();
		String accountId=CampusApp.getUserAccount().getAccount_id();
		String pageNum = startIndex+"";
		// The account id and page number go out together as one encoded parameter rather than as
		// separate fields.
		map.put("md5OrderList",CampusEncoder.encoder(accountId,pageNum));
		VolleyUtils.sendPostRequest(this,"https://campus.example/campus/BusinessEvent/getOrderList", map, watcher);
	}

	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 starts a page request and message 0 means markManData has new content to
			// show.
			switch (msg.what) {
			case 0:
				try {
					// The first successful page creates the adapter over markManData, and later
					// pages only notify it.
					if (markManAdapter==null) {
						markManAdapter=new MallMarkManAdapter(MallMarkManActivity.this,markManData,MallMarkManActivity.this);
						list_mall_mark.setAdapter(markManAdapter);
					}else {
						markManAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
				break;
			case 1:
				setData();
				break;
			default:
				break;
			}
		}
	};


	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

		@Override
		public void onResponse(String info) {
			try {
				if(new JSONObject(info).optString("success").equals("true")){
					Result<List<MallMarkMan>> result= JsonUtils.getObject(info,new TypeToken<Result<List<MallMarkMan>>>() { }.getType());
					if(result.isSuccess()&&result.getData()!=null){
						// On the first load the returned list is used directly; later, a page-1
						// load clears old rows so a resume does not duplicate them, and other
						// pages are appended.
						if (markManData == null) {
							markManData = result.getData();
						} else {
							if (startIndex == 1) markManData.clear();
							markManData.addAll(result.getData());
						}
						// Example: onResume sets 1, page 1 arrives and this makes it 2, so the
						// next pull-up asks for page 2.
						startIndex++;
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
						list_mall_mark.onRefreshComplete();
					}
				}else {
					// A reply whose success field is not "true" is treated as having no more
					// pages, and the refresh spinner is stopped.
					ToastUtils.showMessage(getApplicationContext(), "数据加载完毕!");
					list_mall_mark.onRefreshComplete();
				}

			} catch (Exception e) {
				list_mall_mark.onRefreshComplete();
				e.printStackTrace();
				// A parse failure is passed to onErrorResponse, which stops the refresh again and
				// shows the message.
				onErrorResponse("数据格式异常");
			}		
		}

		@Override
		public void onErrorResponse(String result) {
			list_mall_mark.onRefreshComplete();
			ToastUtils.showMessage(getApplicationContext(), result);
		}
	};

	//初始化方法
	private void init() {
		// Created and hidden at once so the field is never null when later code calls show() or
		// hide().
		dialog = ProgressDialog.show(this, "请稍后", "数据正在处理...", true, false);
		dialog.hide();
		list_mall_mark=(PullToRefreshListView) findViewById(R.id.lv_mark_man_mall);
		// Only pulling from the bottom triggers a refresh, so the pull-down callback below is
		// never reached in this mode.
		list_mall_mark.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list_mall_mark.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Uses the current startIndex, which the last successful response has already
				// advanced to the next page.
				setData();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		list_mall_mark =null;
		markManData =null;
		markManAdapter =null;
		if(dialog!=null){
			dialog.hide();
			dialog.dismiss();

		}
		// Requests still pending would otherwise reach the watchers after the fields above have
		// been set to null.
		VolleyUtils.cancelByTag(this);
		Log.d(TAG, "MallMarkManActivity Destroy()");
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "MallMarkManActivity onResume()");
		// Every resume reloads from page 1 through the handler, not by calling setData() directly.
		startIndex = 1;
		Message message = Message.obtain();
		message.what = 1;
		handler.sendMessage(message);
		super.onResume();
	}

	//删除订单
	VolleyUtils.ResultWatcher watcherDelete=new VolleyUtils.ResultWatcher() {

		@Override
		public void onResponse(String info) {
			try{
				// The progress dialog is hidden first, so it closes on both success and failure
				// replies.
				dialog.hide();
				if(new JSONObject(info).optString("success").equals("true")){
					ToastUtils.showMessage(getApplicationContext(),"操作成功!");
				}else {
					ToastUtils.showMessage(getApplicationContext(),"操作失败请重新操作!");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		@Override
		public void onErrorResponse(String result) {
			dialog.hide();
			ToastUtils.showMessage(getApplicationContext(), result);
		}
	};

	@Override
	public void getMsg(int id, final String orderId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("此操作不可逆,请确认操作");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The qualified name is needed because the click parameter named dialog hides the
				// ProgressDialog field.
				MallMarkManActivity.this.dialog.show();
				Map<String,String> map=new HashMap<>();
				map.put("md5Order", CampusEncoder.encoder(orderId));
				VolleyUtils.sendGetRequest(getApplicationContext(),"https://campus.example/campus/BusinessEvent/deleteOrder",map,watcherDelete);
				// The row is removed as soon as the request is sent, without waiting for
				// watcherDelete's result.
				markManAdapter.removeItem(id);
				markManAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * These lifecycle overrides only log and delegate; the loading work happens in onResume.
	 */
	@Override
	protected void onStart() {
		Log.d(TAG, "MallMarkManActivity Start");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "MallMarkManActivity Stop");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		Log.d(TAG, "MallMarkManActivity Restart");
		super.onRestart();
	}

	@Override
	public void addActvity() {
		
	}

}
