/*
 * Shows the user's shopping cart as a paged list and submits the checked items as one order.
 * send() fetches a page and watcher fills the adapter. The adapter reports checkbox changes to
 * getChoiceData, which keeps running totals and the coin-savings label up to date. The order
 * button spends the cached coin balance across the checked items in list order, builds a form
 * body, and posts it on a background thread. A successful post lowers the cached balance and opens
 * the mall screen.
 */
package com.fenlero.campus.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.adapter.HomeShopCartAdapter;
import com.fenlero.campus.entity.HomeCommdityRecommendList;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.UserAccount;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.DateFormat;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.L;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.view.XListView;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class HomeShopCartActivty extends BaseActivity implements
		XListView.IXListViewListener, HomeShopCartAdapter.onCheckedChanged {
	private XListView listView;
	private int pageNum = 1;
	private HomeShopCartAdapter adapter;
	private List<HomeCommdityRecommendList> data;
	private TextView tv_total;
	private Button btn_yuding;

	/**
	 * Running sums of getTotal() and getTotalCurrency() for the checked items; only getChoiceData
	 * changes them, and onResume resets them to zero.
	 */
	private double totalAmount = 0.00;
	private double totalCurrency = 0.00;
	Map<String, String> map_submit;
	/**
	 * Holds the joined order string; it is cleared before each build so an earlier tap leaves no
	 * entries behind.
	 */
	private StringBuffer sb = new StringBuffer();
	private String tempStr;
	/**
	 * One entry per checked item, in the form "op_id,product_id,editNum,coinsUsed".
	 */
	private List<String> list = new ArrayList<String>();
	private int checkNum = 0;
	private ProgressDialog myDialog = null;
	private Button btn_empty;
	private HttpClient httpClient = new DefaultHttpClient();
	/**
	 * Form fields for the order post; the button handler clears and refills them on every tap.
	 */
	private List params = new LinkedList();
	private EditText et_phone;

	private HomeShopCartActivty instance;
	private TextView tv_totalBi;
	private TextView tv_totalCurr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_gouwuche);
		this.instance = this;
		initView();
		initData();
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.listView_gouwuche);
		tv_total = (TextView) findViewById(R.id.tv_mallhome_total);
		tv_totalBi = (TextView) findViewById(R.id.tv_mallhome_totalbi);
		tv_totalCurr = (TextView) findViewById(R.id.textView_curr_bi);
		String s = "当前校园币:<font color='red'>"
				+ CampusApp.getUserAccount().getBalance() + "</font>";
		tv_totalCurr.setText(Html.fromHtml(s), TextView.BufferType.SPANNABLE);
		et_phone = (EditText) findViewById(R.id.editText1);
		if (DateFormat.isMobileNO(CampusApp.getUserAccount().getTel())) {
			et_phone.setText(CampusApp.getUserAccount().getTel());
		} else {
			et_phone.setText("");
		}
		btn_yuding = (Button) findViewById(R.id.btn_mallhome_yuding);

		// The empty view is added on top of the content so the list can show it when it has no
		// rows; its button opens the mall with id 1.
		View emptyView = getLayoutInflater().inflate(
				R.layout.listview_empty, null);
		btn_empty = (Button) emptyView.findViewById(R.id.btn_listview_rmpty);
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setEmptyView(emptyView);
	}

	private void initData() {
		data = new ArrayList<HomeCommdityRecommendList>();
		map_submit = new HashMap<String, String>();
		adapter = new HomeShopCartAdapter(HomeShopCartActivty.this, data);
		adapter.clear();
		adapter.setOnCheckedChanged(HomeShopCartActivty.this);
		listView.setAdapter(adapter);
		// Only paging is used: loading more calls onLoadMore, and pull-to-refresh stays off, so
		// onRefresh does nothing.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

		btn_empty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeShopCartActivty.this,
						HomeMallActivity.class).putExtra("id", 1));
				finish();
			}
		});

		btn_yuding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tempStr = "";
				list.clear();
				checkNum = 0;
				sb.setLength(0);
				params.clear();
				// Refreshes the rows before the checked flags are read from adapter.getData().
				adapter.notifyDataSetChanged();
				if (DateFormat.isMobileNO(et_phone.getText().toString())) {
					// 各商品依次使用剩余的校园币
					double balanceLeft = CampusApp.getUserAccount().getBalance();
					for (HomeCommdityRecommendList newData : adapter.getData()) {

						if (newData.isCheckBox()) {
							checkNum++;
							// Example with a balance of 50 and checked items costing 30 and 40
							// coins: the first gets 30 and leaves 20, the second gets the
							// remaining 20, and any later item gets 0 unless it costs 0 coins.
							if (balanceLeft >= newData
									.getTotalCurrency()) {

								tempStr = newData.getOp_id() + ","
										+ newData.getProduct_id() + ","
										+ newData.getEditNum() + ","
										+ newData.getTotalCurrency();
								list.add(tempStr);
								balanceLeft -= newData.getTotalCurrency();
							} else {
								tempStr = newData.getOp_id() + ","
										+ newData.getProduct_id() + ","
										+ newData.getEditNum() + ","
										+ balanceLeft;
								list.add(tempStr);
								balanceLeft = 0;
							}

						}

					}
					if (checkNum < 1) {
						ToastUtils.showMessage(HomeShopCartActivty.this,
								"没有选中物品");
						sb.setLength(0);
						tempStr = "";
						checkNum = 0;
						list.clear();
						return;
					}
					for (String s : list) {
						sb.append(s).append(";");
					}
					String s = sb.toString();
					// Removes the trailing ";" so entries are only separated, as in "A;B".
					String tempString = s.substring(0, s.length() - 1);
					L.v(tempString);
					// The account id is encoded by CampusEncoder and sent as the form field
					// md5SaveShoppingOrder.
					params.add(new BasicNameValuePair("md5SaveShoppingOrder",
							CampusEncoder.encoder(CampusApp.getUserAccount()
									.getAccount_id())));
					params.add(new BasicNameValuePair("msg", tempString));
					if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
						ToastUtils.showMessage(instance, "手机号码不能为空");
						return;
					}
					params.add(new BasicNameValuePair("tel", et_phone.getText()
							.toString()));

					// The dialog is not cancelable; the finally block below dismisses it on every
					// path, including the early returns from the catch blocks.
					myDialog = ProgressDialog.show(HomeShopCartActivty.this,
							"提交订单", "提交订单中，请稍候...", true);
					// 开启线程发送请求
					new Thread(new Runnable() {

						@Override
						public void run() {

							HttpPost postMethod = new HttpPost(
									"https://shop.example/campus/BusinessEvent/saveShoppingOrder");

							try {
								postMethod.setEntity(new UrlEncodedFormEntity(
										params, "utf-8"));
								HttpResponse httpResponse = httpClient
										.execute(postMethod);
								if (httpResponse.getStatusLine()
										.getStatusCode() == 200) {
									String rs = EntityUtils.toString(
											httpResponse.getEntity(),
											"utf-8");
									JSONObject jsonobject = new JSONObject(rs);
									final String success = jsonobject.get(
											"success").toString();
									final String message = jsonobject.get(
											"message").toString();
									if (success.equals("true")) {
										sb.setLength(0);
										// This runs on the worker thread and changes only the
										// locally cached account. It subtracts the checked coin
										// total, capped at the balance: with a balance of 50 and a
										// total of 70, the balance becomes 0.
										UserAccount user = CampusApp.getUserAccount();
										user.setBalance(user.getBalance()
												- Math.min(totalCurrency, user.getBalance()));
										CampusApp.setUser(user);
										// Toasts and navigation must run on the UI thread; the
										// dismiss posted in finally is queued after this task.
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												ToastUtils.showMessage(
														getApplicationContext(),
														message);

												Intent intent = new Intent(
														HomeShopCartActivty.this,
														HomeMallActivity.class);
												intent.putExtra("id", 3);
												startActivity(intent);
												finish();

											}
										});

									} else {
										updateUIError(message);
									}

								} else {
									updateUIError("网络异常，请重试");
								}
							} catch (UnsupportedEncodingException e) {
								updateUIError("网络异常，请重试");
								e.printStackTrace();
								return;
							} catch (ClientProtocolException e) {
								updateUIError("网络异常，请重试");
								e.printStackTrace();
								return;
							} catch (IOException e) {
								updateUIError("网络异常，请重试");
								e.printStackTrace();
								return;
							} catch (JSONException e) {
								updateUIError("网络异常，请重试");
								e.printStackTrace();
								return;
							} finally {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (myDialog != null) {
											myDialog.dismiss();
										}
									}
								});
							}
						}
					}).start();

				} else {
					ToastUtils.showMessage(getApplicationContext(),
							"请输入正确的手机号");
				}
			}

		});
		send();
	}

	/**
	 * Lets the worker thread show a toast by posting it to the UI thread.
	 */
	private void updateUIError(final String errorMsg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToastUtils.showMessage(getApplicationContext(), errorMsg);
			}
		});
	}

	/**
	 * Requests page pageNum of the cart. The account id and page number are encoded together into
	 * the single md5GetShoppingList field, and the reply goes to watcher.
	 */
	private void send() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("md5GetShoppingList", CampusEncoder.encoder(CampusApp
				.getUserAccount().getAccount_id(), pageNum + ""));
		VolleyUtils
				.sendPostRequest(HomeShopCartActivty.this,
						"https://shop.example/campus/BusinessEvent/getShoppingList",
						map, watcher);
	}

	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

		@SuppressWarnings("unchecked")
		@Override
		public void onResponse(String response) {

			try {
				Result<List<HomeCommdityRecommendList>> result = JsonUtils
						.getObject(response,
								new TypeToken<Result<List<HomeCommdityRecommendList>>>() {
								}.getType());
				if (result.isSuccess()) {
					// Page 1 replaces the list, and later pages are appended, so onResume can
					// reset pageNum to 1 and reload from scratch.
					if (pageNum == 1) {
						adapter.clear();
					}
					// Stops the XListView loading indicators whether or not rows arrived;
					// onErrorResponse does the same.
					onLoad();
					data = result.getData();
					adapter.addData(data);
				} else {
					onErrorResponse(result.getMessage());
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure and a server-side failure end the same way: indicators stop and
				// a toast is shown.
				onErrorResponse("数据格式异常");
			}

		}

		@Override
		public void onErrorResponse(String errorMsg) {
			onLoad();
			ToastUtils.showMessage(getApplicationContext(), errorMsg);
		}
	};

	/**
	 * Handles a JSON reply with "success" and "message". On success it dismisses the dialog and
	 * opens MallMarkManActivity; otherwise it only dismisses the dialog and toasts the message.
	 */
	VolleyUtils.ResultWatcher watcher_submit = new VolleyUtils.ResultWatcher() {

		@Override
		public void onResponse(String response) {
			try {
				JSONObject jsonobject = new JSONObject(response);
				String success = jsonobject.get("success").toString();
				String message = jsonobject.get("message").toString();
				if (success.equals("true")) {
					sb.setLength(0);
					myDialog.dismiss();
					ToastUtils.showMessage(getApplicationContext(), message);
					startActivity(new Intent(HomeShopCartActivty.this,
							MallMarkManActivity.class));
					finish();
				} else {
					myDialog.dismiss();
					ToastUtils.showMessage(getApplicationContext(), message);
				}
			} catch (Exception e) {
				myDialog.dismiss();
				e.printStackTrace();
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			myDialog.dismiss();
			ToastUtils.showMessage(getApplicationContext(), errorMsg);
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels pending Volley requests tagged with this activity before fields are cleared, so
		// a late reply does not reach a callback.
		VolleyUtils.cancelByTag(this);
		listView = null;
		pageNum = 0;
		adapter = null;
		data.clear();
		data = null;
		tv_total = null;
		btn_yuding = null;
		totalAmount = 0;
		totalCurrency = 0.00;
		map_submit.clear();
		map_submit = null;
		sb.setLength(0);
		tempStr = null;
		list.clear();
		list = null;
		checkNum = 0;
		myDialog = null;
		btn_empty = null;
		httpClient = null;
		params.clear();
		params = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Every return to the screen clears the order state and totals and reloads from page 1, so
		// the totals start at zero with an empty cart.
		sb.setLength(0);
		pageNum = 1;
		totalAmount = 0;
		totalCurrency = 0.00;
		tempStr = "";
		checkNum = 0;
		list.clear();
		adapter.clear();
		send();
		super.onResume();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Moves to the next page; watcher appends it because pageNum is no longer 1.
		pageNum++;
		send();
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void getChoiceData(int position, boolean isChecked) {
		HomeCommdityRecommendList newData = adapter.getData().get(position);
		if (isChecked) {
			if (newData.isCheckBox()) {
				ToastUtils.showMessage(instance, "选中后不能更改数量");
				totalAmount = totalAmount + newData.getTotal();
				totalCurrency = totalCurrency + newData.getTotalCurrency();
			}
		}
		if (!isChecked) {
			if (!newData.isCheckBox()) {
				totalAmount = totalAmount - newData.getTotal();
				totalCurrency = totalCurrency - newData.getTotalCurrency();
			}
		}
		tv_total.setText(totalAmount + "元");
		double bi = 0.0;
		double balance = CampusApp.getUserAccount().getBalance();
		// Savings come from whole tens of coins, using the checked total or the balance, whichever
		// is smaller. For example, 137 coins gives (137 - 7) / 10 = 13 yuan, and a balance of 95.5
		// gives (95.5 - 5.5) / 10 = 9.
		if (balance >= totalCurrency) {
			bi = (totalCurrency - totalCurrency % 10) / 10. ;
			tv_totalBi
					.setText(totalCurrency + "币" + "(可节省"
							+ new DecimalFormat("0").format(bi) + "元)");
		} else {
			bi = (balance - balance % 10) / 10 ;
			tv_totalBi.setText(balance + "币" + "(可节省"
					+ new DecimalFormat("0").format(bi) + "元)");
		}
	}

	@Override
	public void addActvity() {
		// Pushes this activity onto the ScreenManager stack.
		ScreenManager.getScreenManager().pushActivity(this);
	}

}
