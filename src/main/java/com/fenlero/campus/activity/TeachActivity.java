/*
 * Shows a pull-to-refresh list of teachers loaded from the getTeachers endpoint, with a keyword
 * search box, a web detail page for each row and a favour button on each row. onCreate wires the
 * views and sends the first request. A pull down calls refresh(), a pull up calls load(), and the
 * search button posts directly; all three share one watcher that fills the shared data list. The
 * mode field ("dow", "up" or "key") and pageNum are the state that sendQuest and the watcher read
 * to choose the page, to decide between replacing and appending rows, and to roll back a failed
 * page. MyAdapter binds that same list and sends favour requests that update a row's count in
 * place.
 */
package com.fenlero.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.TeachInfo;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.widget.LoadingDialog;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeachActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private ImageView iv_back;
	private TextView tv_title;

	/**
	 * The single list instance that the watcher clears and fills. MyAdapter is given this same
	 * reference, so changes appear after notifyDataSetChanged.
	 */
	private List<TeachInfo> data = new ArrayList<TeachInfo>();
	private PullToRefreshListView listview;
	private MyAdapter adapter;
	private LoadingDialog dialog;

	/**
	 * Sent to the server only when mode is not "dow". load() increments it, refresh() resets it to
	 * 1 after paging, and a failed "up" request decrements it again.
	 */
	private int pageNum = 1;
	/**
	 * Stays 0 in this code and is passed as the first encoder argument of every teacher request.
	 */
	private int unitId = 0;
	/**
	 * Read by sendQuest and the watcher. "dow" always asks for page 1 and replaces the list, and
	 * "up" asks for pageNum and appends. The search button sets "key", which also replaces the
	 * list.
	 */
	private String mode = "dow";

	private LinearLayout ly_key;
	private EditText et_key;
	private ImageButton ib_key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teach_listview);
		// Keeps the keyboard closed when the screen opens, even though the search field can take
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initTitle();
		initView();
	}

	private void initTitle() {
		tv_title = (TextView) findViewById(R.id.top_title);
		tv_title.setText(R.string.text_school_teacher_introduction);

		iv_back = (ImageView) findViewById(R.id.btn_left);
		iv_back.setOnClickListener(new OnLeftButtonClickListener(this));

	}

	private void initView() {
		listview = (PullToRefreshListView) findViewById(R.id.lv);
		ly_key = (LinearLayout) findViewById(R.id.ly_key);
		et_key = (EditText) findViewById(R.id.et_key);
		ib_key = (ImageButton) findViewById(R.id.ib_key);
		
		adapter = new MyAdapter(this, data);
		// BOTH enables the pull-down and pull-up gestures, which reach onPullDownToRefresh and
		// onPullUpToRefresh once the listener is registered below.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list counts its header view in position, so the first row is
				// position 1 and data index 0. The row's descriptions text goes to WebActivity
				// under "des".
				TeachInfo item = data.get(position - 1);
				Intent intent = new Intent(TeachActivity.this,
						WebActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("des", item.getDescriptions());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		listview.setOnRefreshListener(this);

		et_key.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   
		imm.hideSoftInputFromWindow(et_key.getWindowToken(), 0);
		
		et_key.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// ly_key is visible only while the search field is empty and is hidden as soon as
				// any text is typed.
				if(et_key.getText().toString().equals("")){
					ly_key.setVisibility(View.VISIBLE);
				}else{
					ly_key.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		ib_key.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty keyword is ignored. pageNum is set to 1 and mode to "key" before
				// posting, so the watcher replaces the list and a later load() asks for page 2.
				// This request always encodes page "1" with unitId and sends the typed text as
				// teaName.
				if(!et_key.getText().toString().equals("")){
					pageNum = 1;
					mode = "key";
					Map<String, String> map = new HashMap<String, String>();
					map.put("md5GetTeachers",
							CampusEncoder.encoder(unitId + "", "1"));
					map.put("teaName", et_key.getText().toString());
					Log.i("myTest", "md5GetTeachers:" + map.get("md5GetTeachers"));
					VolleyUtils.sendPostRequest(TeachActivity.this,
							"https://m.campus.example/campus/SchoolEvent/getTeachers", map, watcher);
				}
			}
		});
		
		sendQuest();
	}

	/**
	 * Builds the getTeachers request from the current mode. The encoder receives unitId and the
	 * page as strings: for example, unitId 0 with pageNum 3 in "up" mode gives encoder("0", "3").
	 * In "dow" mode the page is "1" whatever pageNum holds. teaName always carries the current
	 * search text, so refreshing and paging keep any keyword filter, and an empty field sends an
	 * empty name.
	 */
	private void sendQuest() {
		
		Map<String, String> map = new HashMap<String, String>();
		if (mode.equals("dow")) {
			Log.i("myTest", "pageNum=" + 1);
			map.put("md5GetTeachers",
					CampusEncoder.encoder(unitId + "", "1"));
		} else {
			Log.i("myTest", "pageNum=" + pageNum);
			map.put("md5GetTeachers",
					CampusEncoder.encoder(unitId + "", pageNum + ""));
		}
		map.put("teaName", et_key.getText().toString());
		Log.i("myTest", "md5GetTeachers:" + map.get("md5GetTeachers"));
		VolleyUtils.sendPostRequest(this,
				"https://m.campus.example/campus/SchoolEvent/getTeachers", map, watcher);
	}

	/**
	 * Callback shared by all teacher-list requests. A parse exception and an unsuccessful Result
	 * both go through onErrorResponse, so the pull indicator is stopped on every failure path.
	 */
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

		@SuppressWarnings("unchecked")
		@Override
		public void onResponse(String response) {

			Log.i("myTest", "md5GetTeachers=" + response);
			try {
				Result<List<TeachInfo>> result = JsonUtils
						.getObject(
								response,
								new TypeToken<Result<List<TeachInfo>>>() {
								}.getType());
				if (result.isSuccess()) {
					// load() has already advanced pageNum; only non-paging requests replace the list
					if (!mode.equals("up"))
						data.clear();
					// Rows are appended after the optional clear. For example, a 10-row page 2
					// added to 10 existing rows gives 20 rows.
					data.addAll(result.getData());
					// Passes back the same list reference the adapter already holds.
					adapter.setData(data);
					listview.onRefreshComplete();
					adapter.notifyDataSetChanged();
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
			ToastUtils.showMessage(TeachActivity.this, errorMsg);
			// Undoes the increment made by load(), so the next pull up asks for the same page
			// again. For example, a failed page 3 returns pageNum to 2.
			if(mode.equals("up"))
				pageNum--;
			adapter.notifyDataSetChanged();
			// Releases the pull indicator whether or not any rows changed.
			listview.onRefreshComplete();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests were posted with this activity as their first argument; they are cancelled by
		// that tag when the screen is destroyed.
		VolleyUtils.cancelByTag(this);
	}

	/**
	 * pageNum is reset only when the previous mode was "up". Switching to "dow" makes sendQuest
	 * ask for page 1 and makes the watcher replace the list.
	 */
	private void refresh() {
		if (mode.equals("up"))
			pageNum = 1;
		mode = "dow";
		sendQuest();
	}

	/**
	 * Each pull up moves one page ahead, for example from 1 to 2, and the resulting rows are
	 * appended.
	 */
	private void load() {
		mode = "up";
		pageNum++;
		sendQuest();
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
	public void addActvity() {
		// Registers this screen with the ScreenManager stack.
		ScreenManager.getScreenManager().pushActivity(this);
	}

	/**
	 * Binds TeachInfo rows to item_image_listview_teach views, reusing inflated views through
	 * Holder, and sends the favour request for a row.
	 */
	class MyAdapter extends BaseAdapter {

		private Context ctx;
		private List<TeachInfo> data;
		private LayoutInflater inflater;

		public MyAdapter(Context ctx, List<TeachInfo> data) {
			this.ctx = ctx;
			this.data = data;
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void setData(List<TeachInfo> data) {
			this.data = data;
		}

		@Override
		public View getView(final int position, View container, ViewGroup parent) {
			final TeachInfo item = data.get(position);
			Holder holder = null;
			// A new view is inflated and its child views are cached in a Holder stored as the tag.
			// A recycled view reuses its Holder, and tv_top is reset before rebinding.
			if (container == null) {
				holder = new Holder();
				container = inflater.inflate(
						R.layout.item_image_listview_teach, null);

				holder.iv_logo = (ImageView) container
						.findViewById(R.id.iv_logo);
				holder.tv_title = (TextView) container
						.findViewById(R.id.tv_title);
				holder.tv_des = (TextView) container.findViewById(R.id.tv_des);
				holder.tv_top = (TextView) container.findViewById(R.id.tv_top);
				holder.ly_main = (LinearLayout) container
						.findViewById(R.id.ly_main);
				container.setTag(holder);
			} else {
				holder = (Holder) container.getTag();
				holder.tv_top.setText("0");
			}
			holder.tv_title.setText(item.getName());
			holder.tv_des.setText(item.getTitle());
			holder.tv_top.setText(item.getFavourNum().equals("") ? "0" : item.getFavourNum());
			
			// measure(0, 0) measures the text block with unspecified limits to get its natural
			// height. The logo is then given that height and 0.8 of it as width: for example, a
			// height of 100 px gives an 80×100 logo.
			holder.ly_main.measure(0, 0);
			int ly_height = holder.ly_main.getMeasuredHeight();
			holder.iv_logo.setMinimumHeight(ly_height);
			holder.iv_logo.setMaxHeight(ly_height);
			
			holder.iv_logo.setMaxWidth((int) (ly_height * 0.8));
			holder.iv_logo.setMinimumWidth((int) (ly_height * 0.8));
			
			holder.iv_logo.measure(0, 0);
			holder.iv_logo.getMeasuredWidth();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (ly_height * 0.8), ly_height);
		    holder.iv_logo.setLayoutParams(params);  
			
			// With no header URL, any Glide load still pending on this recycled ImageView is
			// cleared so an earlier row's image cannot land on it, and the placeholder is shown
			// instead.
			if (!item.getHeader().equals(""))
				Glide.with(ctx)
						.load(item.getHeader())
						.placeholder(R.drawable.school08_content_img_bg)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(holder.iv_logo);
			else {
				Glide.clear(holder.iv_logo);
				holder.iv_logo.setImageResource(R.drawable.school08_content_img_bg);
			}
			final TextView tv = holder.tv_top;
			// The row's item is kept as the tag so the click reads the item bound to this view.
			// Clicks do nothing while no user account is set.
			holder.tv_top.setTag(item);
			holder.tv_top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(CampusApp.getUserAccount() != null){
						TeachInfo item = (TeachInfo)v.getTag();
						sendRequest(1, item, tv, position);
					}
				}
			});

			return container;
		}
		
		/**
		 * Posts a favour of the given type (always 1 from getView), signed with the account id,
		 * the teacher id and the type. The loading dialog is kept in the activity's dialog field
		 * so either callback can dismiss it. On success the count is raised locally instead of
		 * reloading: for example, "5" becomes "6" and "" becomes "1".
		 */
		private void sendRequest(final int type, final TeachInfo item, final TextView view, final int position){
			dialog = new LoadingDialog(TeachActivity.this);
			dialog.setMessage("加载中...");
			dialog.show();
			Map<String, String> map = new HashMap<String, String>();
			map.put("md5TeacherFavour", CampusEncoder.encoder(CampusApp.getUserAccount()
					.getAccount_id(), item.getTeacher_id()+"", type+""));
			VolleyUtils.sendPostRequest(TeachActivity.this,
					"https://m.campus.example/campus/SchoolEvent/saveTeacherFavour", map,
					new VolleyUtils.ResultWatcher() {
 
						@SuppressWarnings("unchecked")
						@Override
						public void onResponse(String response) {
							if (dialog != null)
								dialog.dismiss();
							try {
								Result<String> result = JsonUtils
										.getObject(
												response,
												new TypeToken<Result<String>>() {
												}.getType());
								if (result.isSuccess()) {
									// an empty count is shown as "0"
									int num = item.getFavourNum().equals("") ? 0 : Integer.parseInt(item.getFavourNum());
									TeachInfo itemTemp = data.get(position);
									itemTemp.setFavourNum((num + 1) + "");
									// Removing and reinserting at the same index keeps the row
									// order unchanged.
									data.remove(position);
									data.add(position, itemTemp);
									adapter.notifyDataSetChanged();
									ToastUtils.showMessage(TeachActivity.this, "操作成功");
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
							ToastUtils.showMessage(TeachActivity.this, errorMsg);
							// The dialog is dismissed on the error path as well as on the success
							// path.
							if (dialog != null)
								dialog.dismiss();
						}
					});
		}

	}

	class Holder {
		ImageView iv_logo;
		TextView tv_title;
		TextView tv_des;
		TextView tv_top;
		LinearLayout ly_main;
	}

}
