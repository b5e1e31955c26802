/*
 * Shows the signed-in user's message lists in three tabs and lets the user page through, read,
 * reply to and swipe-delete entries. The type 2 and type 1 tabs share the list data,
 * MessageAdapter and the paged getAllMessage request, whose watcher appends each page and advances
 * pageNum. The type 3 tab loads data1 in one request and swaps in MessageAdapter1 through the
 * handler. The field type decides which list the click, swipe and paging handlers act on, so each
 * tab switch changes it, clears data and cancels pending requests. messageNum counts down on each
 * confirmed read and goes back to the caller with result code 112 when the screen closes.
 */
package com.fenlero.campus.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlero.campus.view.SwipeMenu;
import com.fenlero.campus.view.SwipeMenuCreator;
import com.fenlero.campus.view.SwipeMenuItem;
import com.fenlero.campus.view.SwipeMenuListView;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.adapter.MessageAdapter;
import com.fenlero.campus.adapter.MessageAdapter1;
import com.fenlero.campus.entity.Message1;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.widget.LoadingDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Page the next getAllMessage request asks for. It starts at 1, is reset to 1 when ly1 or ly2
	 * is clicked, and is raised by one only after a successful page.
	 */
	private int pageNum = 1;
	/**
	 * Set in sendQuest and cleared in both callbacks of watcher, so reaching the bottom again
	 * while a page is pending sends nothing.
	 */
	private boolean loading; // a page is asked and not yet answered
	/**
	 * 2 for the ly1 tab, 1 for ly2 and 3 for ly3. It is sent to the server by sendQuest and read
	 * by the click and swipe handlers.
	 */
	private int type = 2;
	private SwipeMenuListView listview;
	private MessageAdapter adapter;
	/**
	 * Rows of the type 2 and type 1 tabs, shared with adapter and grown one page at a time.
	 */
	private List<com.fenlero.campus.entity.Message> data = new ArrayList<>();
	private LinearLayout ly1,ly2,ly3;
	private TextView tv_title;
	private ImageView iv_back;
	private EditText et_comment;
	private TextView tv_send;
	private LinearLayout ly_message;
	private String accountId;
	/**
	 * Rows of the type 3 tab, replaced by the server list on each successful informationWatcher
	 * response.
	 */
	private List<Message1> data1=new ArrayList<>();
	/**
	 * Unread count taken from the "num" extra and handed back on close.
	 */
	private int messageNum =0;
	private LoadingDialog dialog;
	private MessageAdapter1 adapter1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_listview_info3);
		initTitle();
		initView();
		sendQuest(type);
		// The swipe menu and scroll listener attach to listview, so initView must have found it
		// first.
		createItem();
		onScroll();
	}
	
	/** 列表展示的滑动监听事件 */
	private void onScroll() {
		this.listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int position = listview.getLastVisiblePosition();
				// Paging needs the last row to be visible, at least five rows, and no page
				// pending. With 10 rows, position 9 equals data.size() - 1 and the next page is
				// asked. In the type 3 tab data is cleared, so the size check cannot match.
				if(position >= 4 && position == data.size() - 1 && !loading) {
					// pageNum already points at the next page after each successful load
					sendQuest(type);
					Log.d(TAG, pageNum + "--" + type);
				}
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
			
		});
	}

	/** 侧滑删除 */
	private void createItem() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
						0xC9, 0xCE)));
				// set width of an item (px)
				deleteItem.setWidth(dp2px(90));
				// set a title to it
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listview.setMenuCreator(creator);

		// listener item click event
		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				// The creator adds a single item, so index is not checked here. The row leaves
				// data1 only when deleteInformation gets a success reply.
				if (type == 3) {
					final Message1 person1=data1.get(position);
						adapter1.notifyDataSetChanged();
						deleteInformation(person1.getInfor_id()+"", position);
				}else {
					final com.fenlero.campus.entity.Message person = data.get(position);
					switch (index) {
					case 0:// 侧滑菜单中的删除按钮事件
						// Index 0 is the single delete item. The row is removed through adapter
						// before the server answers, and the reply only shows a toast.
						adapter.removeItem(position);
						sendDeleteRequest(person.getMessage_id());
						break;
					}
				}
			}
		});
	}

	/** 网络请求 侧滑菜单中的删除按钮事件*/
	protected void sendDeleteRequest(int message_id) {
		Map<String, String> map = new HashMap<>();
		// Only the encoded form of the id's decimal text is posted.
		map.put("md5deletMessage", CampusEncoder.encoder(message_id+""));
		VolleyUtils.ResultWatcher deleteWatcher = new VolleyUtils.ResultWatcher() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.optBoolean("success")) {
						// Both outcomes are routed through onErrorResponse because it does nothing
						// but show a toast.
						onErrorResponse("删除成功");
					} else {
						onErrorResponse("删除失败,请重新操作");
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
		VolleyUtils.sendPostRequest(this, "https://campus.example/campus/AccountEvent/deletMessage", map, deleteWatcher);
	}

	private void initTitle() {
		tv_title = (TextView) findViewById(R.id.top_title);
		tv_title.setText(R.string.friend_message_list);

		iv_back = (ImageView) findViewById(R.id.btn_left);
		iv_back.setOnClickListener(this);
		TextView tv1=(TextView) findViewById(R.id.tv_1);
		TextView tv2=(TextView) findViewById(R.id.tv_2);
		TextView tv3=(TextView) findViewById(R.id.tv_3);
		tv1.setText(R.string.friend_you_message);
		tv2.setText(R.string.friend_my_message);
		tv3.setText("我的消息");
	}
	
	/**
	 * Finds the views, hides the reply bar and web view, marks the first tab selected, binds
	 * MessageAdapter to data, and reads the unread count passed in by the caller.
	 */
	private void initView(){
		/** 联系人 发消息 */
		ly_message =(LinearLayout) findViewById(R.id.ly_message);
		ly_message.setVisibility(View.GONE);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(this);
		et_comment = (EditText) findViewById(R.id.et_comment);
		
		ly1 = (LinearLayout) findViewById(R.id.ly1);
		ly1.setSelected(true);
		ly2 = (LinearLayout) findViewById(R.id.ly2);
		ly1.setOnClickListener(this);
		ly2.setOnClickListener(this);
		ly3 = (LinearLayout) findViewById(R.id.ly3);
		ly3.setVisibility(View.VISIBLE);
		ly3.setOnClickListener(this);
		WebView wv = (WebView) findViewById(R.id.wv);
		wv.setVisibility(View.GONE);
		

		/** 列表 */
		listview = (SwipeMenuListView) findViewById(R.id.lv);
		adapter = new MessageAdapter(this, data);
		listview.setAdapter(adapter);
		// Rows are looked up by the id the adapter reports. For types 1 and 2, a click marks the
		// message read, highlights the row, stores its sender and opens OpenMessage. For type 3 it
		// opens TopicDetailActivity and returns early.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				com.fenlero.campus.entity.Message item =null;
				if (type == 2) {
					item = data.get((int) id);
					sendReadStatus(item.getMessage_id());
					adapter.setIndex((int) id);
				}else if (type==1) {
					item = data.get((int) id);
					sendReadStatus(item.getMessage_id());
					adapter.setIndex((int) id);
				}else if (type==3) {
					Message1 item2 = data1.get((int) id);
					Intent intent=new Intent(MessageActivity.this, TopicDetailActivity.class);
					intent.putExtra("type", item2.getCategory());
					intent.putExtra("topicId", item2.getJson());
					intent.putExtra("deletId", item2.getInfor_id());
					startActivity(intent);
					return;
				}

				// The recipient that sendMessage uses for a reply.
				accountId = item.getAccount_id() + "";
				// Each row click toggles the reply bar, so a second click hides it again.
				if (ly_message.isShown()) {
					ly_message.setVisibility(View.GONE);
				} else {
					ly_message.setVisibility(View.VISIBLE);
				}
				
				Intent intent = new Intent(MessageActivity.this,OpenMessage.class);
				Bundle bundle = new Bundle();
				bundle.putString("des", item.getContent());
				bundle.putString("title", item.getName());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		Bundle bundle = getIntent().getExtras();
		if (bundle!=null) {
			if (bundle.containsKey("num")) {
				// The count arrives as text: "3" gives 3. Integer.parseInt throws
				// NumberFormatException on anything that is not a whole number.
				messageNum = Integer.parseInt(bundle.getString("num"));
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// Hands back the remaining unread count as text under "num" with result code 112, the
			// same as onBackPressed.
			setResult(112, getIntent().putExtra("num", messageNum+""));
			finish();
			break;
		case R.id.ly1:
			ly1.setSelected(true);
			ly2.setSelected(false);
			ly3.setSelected(false);
			VolleyUtils.cancelByTag(this); // a page of another tab still on its way is dropped
			if(data1 != null) {
				data1.clear();
			}
			// The lists are cleared and pageNum is reset before sendQuest, so the new tab's first
			// page is asked as page 1 and lands in an empty list.
			data.clear();
			pageNum = 1;
			type = 2;
			sendQuest(type);
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			adapter.setIndex(-1);
			// Puts MessageAdapter back on listview in case the type 3 tab replaced it with
			// adapter1.
			listview.setAdapter(adapter);
			break;
		case R.id.ly2:
			ly1.setSelected(false);
			ly3.setSelected(false);
			ly2.setSelected(true);
			VolleyUtils.cancelByTag(this);
			if(data1 != null) {
				data1.clear();
			}
			pageNum = 1;
			type = 1;
			data.clear();
			sendQuest(type);
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			adapter.setIndex(-1);
			listview.setAdapter(adapter);
			break;
		case R.id.ly3:
			Log.d("我的消息 ", "的的点点滴滴");
	        type=3;
			VolleyUtils.cancelByTag(this);
			data.clear(); // the other tab's rows go at once: swipes and clicks now index data1
			adapter.notifyDataSetChanged();
			// pageNum is left alone here because the type 3 list arrives in a single unpaged
			// request.
			sendInformationRequest();
			ly1.setSelected(false);
			ly2.setSelected(false);
			ly3.setSelected(true);
			break;
			
		case R.id.tv_send:
			String content = et_comment.getText().toString();
			// Empty text only shows a toast. Any other text is posted to accountId, the sender of
			// the last row clicked.
			if (TextUtils.isEmpty(content)) {
				ToastUtils.showMessage(this, "请输入内容");
				return;
			} else {
				sendMessage(content);
			}
			break;
		}
	}

	
	/**
	 * Posts the account id, page number and type encoded together, and marks a page as pending.
	 * The shared watcher appends the result.
	 */
	private void sendQuest(int type) {
		Map<String, String> map = new HashMap<>();
		map.put("md5GetAllMessage",
				CampusEncoder.encoder(CampusApp.getUserAccount().getAccount_id(), pageNum + "", type + ""));
		loading = true;
		VolleyUtils.sendPostRequest(this, "https://campus.example/campus/AccountEvent/getAllMessage", map, watcher);
	}

	/**
	 * 网络解析回调函数
	 */
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

		@Override
		public void onResponse(String response) {
			Log.i("myTest", "md5GetAllMessage="+response);
			loading = false;
	  		try {
	  			// The TypeToken keeps the generic list type so that Gson builds Message entities.
	  			Result<List<com.fenlero.campus.entity.Message>> result = JsonUtils.getObject(response, new TypeToken<Result<List<com.fenlero.campus.entity.Message>>>() {}.getType());
	  			if(result.isSuccess()){
	  				// New rows are appended in arrival order. pageNum moves on only here, so a
	  				// failed page is asked again at the next bottom reach. After pages 1 and 2
	  				// load, pageNum is 3.
	  				data.addAll(result.getData());
					adapter.setType(type);
					adapter.setData(data);
					adapter.notifyDataSetChanged();
					pageNum = pageNum + 1;
	  			}else{
	  				onErrorResponse(result.getMessage());
	  			}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while parsing or applying the page is shown as a format error.
				// loading was already cleared above.
				onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			// Clearing loading lets a later scroll retry the same page.
			loading = false;
			ToastUtils.showMessage(MessageActivity.this, errorMsg);
		}
	};
	
	
	
	/**
	 * Tells the server the message was read. readStatusWatcher lowers messageNum on success.
	 */
	private void sendReadStatus(int message_id) {
		Map<String, String> map = new HashMap<>();
		map.put("md5MessageStatus",
				CampusEncoder.encoder(CampusApp.getUserAccount().getAccount_id(), message_id + ""));
		VolleyUtils.sendPostRequest(this, "https://campus.example/campus/AccountEvent/editMessageStatus", map, readStatusWatcher);
	}

	/**
	 * 网络解析回调函数
	 */
	VolleyUtils.ResultWatcher readStatusWatcher = new VolleyUtils.ResultWatcher() {

		@Override
		public void onResponse(String response) {
			Log.i("myTest", "md5MessageStatus="+response);
	  		try {
	  			Result result = JsonUtils.getObject(response, new TypeToken<Result>() {}.getType());
	  			if(result.isSuccess()){
	  				Log.i("myTest", "记消息已读"+result.isSuccess());
	  			// messageNum stops at 0. With num "1", two confirmed reads leave it at 0.
	  			if (messageNum!=0) {
					messageNum=messageNum-1;
				}	
	  			}else{
	  				onErrorResponse(result.getMessage());
	  			}
			} catch (Exception e) {
				e.printStackTrace();
				onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			ToastUtils.showMessage(MessageActivity.this, errorMsg);
			Log.i("myTest", "记消息已读"+errorMsg);
		}
	};

	
	
	/**
	 * 发送服务器请求
	 * **/
	private void sendInformationRequest() {
		
		// On success data1 is replaced by the server list. The handler message is sent after a
		// failure reply too, so the list is rebuilt from whatever data1 then holds.
		VolleyUtils.ResultWatcher informationWatcher = new VolleyUtils.ResultWatcher() {

	  		@Override
	  		public void onResponse(String response) {
	  			try {
	  				Result<List<Message1>> result = JsonUtils.getObject(response, new TypeToken<Result<List<Message1>>>() {}.getType());
	  				if(result.isSuccess()){
	  					data1=result.getData();
	  				}else{
	  					onErrorResponse(result.getMessage());
	  				}
	  				Message msg = Message.obtain();
	  				msg.what = 0;
	  				// The handler was created with the activity, so the adapter swap runs on its
	  				// thread, the main thread.
	  				handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					onErrorResponse("数据格式异常");
				}
	  		}
	  		@Override
	  		public void onErrorResponse(String errorMsg) {
	  			ToastUtils.showMessage(MessageActivity.this, errorMsg);
	  		}
	  	};

		Map<String, String> map=new HashMap<>();
		map.put("md5getUserInformationList", CampusEncoder.encoder(CampusApp.getUserAccount().getAccount_id()));
		VolleyUtils.sendPostRequest(this, "https://campus.example/campus/TopicEvent/getUserInformationList", map, informationWatcher);
	}
	 	
	/**
	 * 处理handler消息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A new MessageAdapter1 is built on each load because data1 may be a different
				// list object after every response.
				adapter1= new MessageAdapter1(MessageActivity.this, data1);
				adapter1.setData(data1);
				adapter1.notifyDataSetChanged();
				listview.setAdapter(adapter1);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	@Override
	public void onBackPressed() {
		// Gives the same result as the header back button and skips super, which closes the screen
		// through finish instead.
		setResult(112, getIntent().putExtra("num", messageNum+""));
		finish();
	}

	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		// Drops requests sent with this activity as tag before its views go away.
		VolleyUtils.cancelByTag(this);
		super.onDestroy();
	}
	/***
	 * 发消息
	 * **/
	private void sendMessage(String content) {
		// The dialog stays up until messageWatcher dismisses it on either path.
		dialog = new LoadingDialog(this);
		dialog.setMessage("加载中...");
		dialog.show();
		Map<String, String> map = new HashMap<>();
		map.put("md5SaveMessage",
				CampusEncoder.encoder(CampusApp.getUserAccount().getAccount_id(), accountId));
		map.put("content", content);
		VolleyUtils.sendPostRequest(this, "https://campus.example/campus/AccountEvent/saveMessage", map, messageWatcher);
	}
	
	VolleyUtils.ResultWatcher messageWatcher = new VolleyUtils.ResultWatcher() {

		@Override
		public void onResponse(String response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				Result result = JsonUtils.getObject(response, new TypeToken<Result>() {
				}.getType());

				if (result.isSuccess()) {
					ToastUtils.showMessage(getApplicationContext(), "留言成功");
					et_comment.setText("");
					// Toggles the reply bar. After a send from the visible bar, this hides it.
					if (ly_message.isShown()) {
						ly_message.setVisibility(View.GONE);
					} else {
						ly_message.setVisibility(View.VISIBLE);
					}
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
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtils.showMessage(getApplicationContext(), errorMsg);
		}
	};

	/**
	 * Scales dp by the display density and truncates the result, so 90 dp at density 1.5 gives 135
	 * px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	/***
	 * 根据infor_id删除通知栏消息
	 * ***/
	private void deleteInformation(String deletId,final int position) {
		// Removes the row from data1 only after a success reply, using the position captured when
		// the row was swiped. Failures are only logged.
		VolleyUtils.ResultWatcher deleteInformationWatcher = new VolleyUtils.ResultWatcher() {

			@Override
			public void onResponse(String response) {
				try {
					Result result = JsonUtils.getObject(response, new TypeToken<Result>() {}.getType());
					if(result.isSuccess()){
						data1.remove(position);
						adapter1.notifyDataSetChanged();
						Log.i("myTest", "删除通知栏消息成功");
					}else{
						Log.i("myTest", "删除通知栏消息失败");
					}
				} catch (Exception e) {
					System.out.println(e.toString());
					e.printStackTrace();
				}
			}
			@Override
			public void onErrorResponse(String errorMsg) {
				System.out.println(errorMsg);
			}
		};
		Map<String, String> params = new HashMap<>();
		params.put("md5deleteInformation", CampusEncoder.encoder(deletId));
		VolleyUtils.sendPostRequest(this, "https://campus.example/campus/TopicEvent/deleteInformation", params, deleteInformationWatcher);
	}
	
	
}
