/*
 * Lists the user's friends ranking page by page and lets a swipe menu unfollow a friend. initView
 * sends the first page request. pageWatcher parses each answer into Result<List<UserAccount>>,
 * keeps the first page as data and appends later pages through the adapter, then posts OK so the
 * handler creates or refreshes the adapter. Scrolling to the last loaded row asks for the next
 * page, and the loading flag keeps a second request from going out meanwhile. Unfollowing
 * remembers the friend in unfollowed and posts the relation id; on success MSG_CANCEL_DONE removes
 * that friend from data.
 */
package com.fenlero.campus.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlero.campus.view.SwipeMenu;
import com.fenlero.campus.view.SwipeMenuCreator;
import com.fenlero.campus.view.SwipeMenuItem;
import com.fenlero.campus.view.SwipeMenuListView;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.adapter.FriendAdapter;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.UserAccount;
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
 * 我的好友界面
 * 
 */
public class CenterUserFriendsActivity extends BaseActivity {
	private ImageView btnLeft;
	private List<UserAccount> data;
	/**
	 * Starts at 1 and is incremented before each further request, then encoded with the account
	 * id.
	 */
	private int page = 1;
	private boolean loading; // a page is asked and not yet answered
	private UserAccount unfollowed; // the friend whose unfollowing awaits the server's answer
	private SwipeMenuListView listView;
	private FriendAdapter adapter;
	private final static int OK = 1;
	private final static int MSG_CANCEL_DONE = 2;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OK:
				// The first OK builds the adapter over data; later pages were already handed to
				// adapter.addData, so a refresh is enough.
				if (adapter == null) {
					adapter = new FriendAdapter(CenterUserFriendsActivity.this,
							data);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case MSG_CANCEL_DONE:
				// The answer does not say which friend was removed, so the friend stored before
				// sending is taken out of the list.
				data.remove(unfollowed);
				adapter.notifyDataSetChanged();
				ToastUtils
						.showMessage(getApplicationContext(), "取消成功");
				break;
			default:
				break;
			}
		};
	};

	VolleyUtils.ResultWatcher cancelWatcher = new VolleyUtils.ResultWatcher() {
		@Override
		public void onResponse(String response) {
			try {
				JSONObject object = new JSONObject(response);
				// optString gives an empty string when the key is absent, so a missing "success"
				// counts as failure instead of throwing.
				if (object.optString("success").equals("true")) {
					Message msg = Message.obtain();
					msg.what = MSG_CANCEL_DONE;
					handler.sendMessage(msg);
				} else {
					ToastUtils.showMessage(
							getApplicationContext(), "数据加载完毕");
				}
			} catch (Exception e) {
				e.printStackTrace();
				onErrorResponse("数据格式异常");
			}

		}

		@Override
		public void onErrorResponse(String errorMsg) {
			ToastUtils.showMessage(CenterUserFriendsActivity.this,
					errorMsg);

		}
	};
	/*
	 * 好友排名列表回调
	 */
	VolleyUtils.ResultWatcher pageWatcher = new VolleyUtils.ResultWatcher() {

		@Override
		public void onResponse(String response) {
			// Cleared first, so that even a failed or malformed answer lets the next scroll retry.
			loading = false;
			try {
				Result<List<UserAccount>> result = JsonUtils.getObject(
						response,
						new TypeToken<Result<List<UserAccount>>>() {
						}.getType());
				if (result.isSuccess()) {
					// A null list means this is the first page, so it becomes the backing list for
					// the adapter.
					if (data == null) {
						data = result.getData();
					} else {
						adapter.addData(result.getData());
					}
					Message msg = Message.obtain();
					msg.what = OK;
					handler.sendMessage(msg);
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
			loading = false;
			ToastUtils.showMessage(CenterUserFriendsActivity.this,
					errorMsg);

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_user_friends);
		initView();
		createItem();
		onScroll();
	}

	private void onScroll() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int last = listView.getLastVisiblePosition();
				// With 20 rows loaded, a last visible index of 19 equals size - 1 and asks for
				// page 2; needing last > 5 means a list of six rows or fewer never pages.
				if (last > 5 && last == data.size() - 1 && !loading) {
					page++;
					System.out.println("第几页-> " + page);
					sendRequest();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 滑动删除
	 */
	private void createItem() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// Each row gets a single gray "取消关注" item 90dp wide, converted with dp2px.
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("取消关注");
				// 标题字体大小
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				openItem.setIcon(R.drawable.info01_content_icon09);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};
		listView.setMenuCreator(creator);

		// step 2. listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// position indexes data directly; index 0 is the only item the creator adds.
				UserAccount item = data.get(position);
				switch (index) {
				case 0:
					// Stored because cancelWatcher's answer does not identify the friend.
					unfollowed = item;
					sendCancelRequest(item.getRelation_id());
					break;
				}
			}
		});

	}

	/*
	 * 取消关注发送
	 */
	private void sendCancelRequest(String relationId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("md5RelationId", CampusEncoder.encoder(relationId));
		VolleyUtils
				.sendPostRequest(this,
						"https://m.campus.example/campus/TopicEvent/cancelAttentionOrBlack",
						map, cancelWatcher);
	}

	private void initView() {
		btnLeft = (ImageView) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(new OnLeftButtonClickListener(this));
		listView = (SwipeMenuListView) findViewById(R.id.listView);
		Bundle bundle = getIntent().getExtras();
		// Both branches send the same request; the "type" extra only changes the title.
		if (bundle != null && bundle.containsKey("type")) {
			TextView topTitle = (TextView) findViewById(R.id.top_title);
			topTitle.setText("好友等级排名");
			sendRequest();
		} else {
			sendRequest();

		}
	}

	/**
	 * 请求
	 */
	private void sendRequest() {
		Map<String, String> map = new HashMap<String, String>();
		// The page number is passed as a string, e.g. page 2 becomes "2".
		map.put("md5Randking", CampusEncoder.encoder(CampusApp.getUserAccount()
				.getAccount_id(), page + ""));
		// Set before sending so that a scroll during the request does not ask for the same page
		// twice.
		loading = true;
		VolleyUtils
				.sendPostRequest(
						CenterUserFriendsActivity.this,
						"https://m.campus.example/campus/AccountEvent/getMyfriendRanking",
						map, pageWatcher);

	}

	/**
	 * Converts dp to pixels with the display density, e.g. 90dp at density 2.0 gives 180px; the
	 * cast truncates any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}

}
