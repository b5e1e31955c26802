/*
 * Shows the current user's blocked people in a swipe list, loads them page by page from the server
 * and lets each be unblocked. The first page arrives through pageWatcher, which stores the list
 * and posts OK so the handler builds the adapter. Later pages are requested from the scroll
 * listener when the last row shows; they are passed to the adapter, and OK refreshes it. Swiping a
 * row and tapping its menu item stores that person in unblocked and sends the cancel request, and
 * a success answer posts MSG_CANCEL_DONE, which removes them from data. The loading flag keeps a
 * second page request from going out while one is pending.
 */
package com.fenlero.campus.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.fenlero.campus.view.SwipeMenu;
import com.fenlero.campus.view.SwipeMenuCreator;
import com.fenlero.campus.view.SwipeMenuItem;
import com.fenlero.campus.view.SwipeMenuListView;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.adapter.BlackListAdapter;
import com.fenlero.campus.entity.BlackPerson;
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
 * 拉黑名单
 *
 */
public class BlackListActivity extends BaseActivity {

    private ImageView btnLeft;
    private static final int OK = 0;
    private static final int MSG_CANCEL_DONE = 1;
    private BlackListAdapter blackAdapter;
    private SwipeMenuListView listView;
    /**
     * Page number sent to the server; starts at 1 and only grows, by one per scroll-triggered
     * request.
     */
    private int page = 1;
    private boolean loading; // a page is asked and not yet answered
    private BlackPerson unblocked; // the person whose unblocking awaits the server's answer
    /**
     * Null until the first page answer, then the list object given to the adapter when it is
     * created.
     */
    private List<BlackPerson> data;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // OK creates the adapter once, on the first page, and only refreshes it afterwards;
            // MSG_CANCEL_DONE removes the stored person and refreshes.
            switch (msg.what) {
	    		case OK:
	    		    if (blackAdapter == null) {
			    		blackAdapter = new BlackListAdapter(getApplicationContext(), data);
			    		listView.setAdapter(blackAdapter);
					} else {
					    blackAdapter.notifyDataSetChanged();
					}
				    break;
                case MSG_CANCEL_DONE:
                    data.remove(unblocked);
                    blackAdapter.notifyDataSetChanged();
                    ToastUtils.showMessage(getApplicationContext(), "取消成功");
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        init();
        sendRequest();
        createItem();
        onScroll();
    }

    /**
     * 滚动监听
     */
    private void onScroll() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Runs on every scroll-state change. Example: with 12 rows loaded, a last visible
                // position of 11 equals data.size() - 1 and asks for the next page; the >= 4 check
                // means at least five rows exist, so data is already set.
                int visiblePosition = listView.getLastVisiblePosition();

                if (visiblePosition >= 4) {
                    // 判断等于数据的长度时
                    if (visiblePosition == data.size() - 1 && !loading) {
                        // The page is raised before sendRequest so the request carries the new
                        // number.
                        page++;
                        sendRequest();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void createItem() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle("取消拉黑");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                openItem.setIcon(R.drawable.info01_content_icon09);
                // add to menu
                menu.addMenuItem(openItem);

            }
        };

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes data directly, so the menu rows and the data list must stay in
                // the same order.
                BlackPerson person = data.get(position);
                switch (index) {
                // Index 0 is the single item the creator adds.
                case 0:
                    // 取消拉黑
                    unblocked = person;
                    sendCancelRequest(person.getRelation_id());
                    break;
                }
            }
        });
    }

    /**
     * 控件初始化
     */
    private void init() {
        btnLeft = (ImageView) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(new OnLeftButtonClickListener(this));

        // 获取控件
        listView = (SwipeMenuListView) findViewById(R.id.lv_black);
    }

    /**
     * 发送请求数据
     */
    private void sendRequest() {
        Map<String, String> map = new HashMap<String, String>();
        // Requires a logged-in user; getUserAccount() returns null before setUser is called.
        String accountId = CampusApp.getUserAccount().getAccount_id();
        // Account id and page number are encoded together into a single form field.
        map.put("md5BlackPerson", CampusEncoder.encoder(accountId, page + ""));
        // Set before sending and cleared by both callbacks of pageWatcher, so the scroll listener
        // sends no second page request meanwhile.
        loading = true;
        VolleyUtils.sendPostRequest(this, "https://m.campus-app.example/campus/AccountEvent/getBlackPerson", map, pageWatcher);
    }

    /**
     * 发送取消拉黑请求
     */
    private void sendCancelRequest(String relationId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("md5RelationId", CampusEncoder.encoder(relationId));
        VolleyUtils.sendPostRequest(this, "https://m.campus-app.example/campus/TopicEvent/cancelAttentionOrBlack", map, cancelWatcher);
    }

    /**
     * 依据手机分辨率把dp转成px
     *
     */
    private int dp2px(int dp) {
        // applyDimension multiplies by the display density; e.g. 90 dp at density 2.0 gives 180
        // px, and the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    VolleyUtils.ResultWatcher cancelWatcher = new VolleyUtils.ResultWatcher() {
        @Override
        public void onResponse(String response) {
            // 取消成功
            try {
                JSONObject json = new JSONObject(response);
                // optString turns a boolean true into the string "true", so both a JSON boolean
                // and a string value pass.
                if (json.optString("success").equals("true")) {
                    Message msg = Message.obtain();
                    msg.what = MSG_CANCEL_DONE;
                    handler.sendMessage(msg);
                } else {
                    // A non-success answer leaves data and the list unchanged.
                    ToastUtils.showMessage(getApplicationContext(), "数据刷新完毕");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A body that is not a JSON object lands here and is shown as a toast.
                onErrorResponse("数据格式异常");
            }
        }

        @Override
        public void onErrorResponse(String errorMsg) {
            ToastUtils.showMessage(BlackListActivity.this, errorMsg);
        }
    };

    VolleyUtils.ResultWatcher pageWatcher = new VolleyUtils.ResultWatcher() {

        @Override
        public void onResponse(String response) {
            // Cleared first so a parse failure below still lets scrolling request pages again.
            loading = false;
            try {
                Result<List<BlackPerson>> result = JsonUtils.getObject(response, new TypeToken<Result<List<BlackPerson>>>() {
                }.getType());

                if (result.getData() == null || result == null) {
                    onErrorResponse(result.getMessage());
                } else {
                    // The first answer becomes data itself; later pages are added through the
                    // adapter, which OK built on the first page.
                    if (data == null) {
                        data = result.getData();
                    } else {
                        blackAdapter.addData(result.getData());
                    }

                    Message msg = Message.obtain();
                    msg.what = OK;
                    handler.sendMessage(msg);

                }
            } catch (Exception e) {
                e.printStackTrace();
                onErrorResponse("数据格式异常");
            }

        }

        @Override
        public void onErrorResponse(String errorMsg) {
            loading = false;
            ToastUtils.showMessage(BlackListActivity.this, errorMsg);
        }
    };

    @Override
    public void addActvity() {
        ScreenManager.getScreenManager().pushActivity(BlackListActivity.this);
    }

    @Override
    protected void onDestroy() {
        // Pending requests made with this activity are cancelled before data is cleared, and data
        // is nulled after clearing.
        VolleyUtils.cancelByTag(this);
        if (data != null) {
            data.clear();
            data = null;
        }
        super.onDestroy();
    }
}
