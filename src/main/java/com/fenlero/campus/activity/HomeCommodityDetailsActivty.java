/*
 * Builds a product detail screen from the object passed in the launching Intent: a sliding image
 * banner, a list header with name, prices, sales count, rating and an HTML description, and a
 * paged review list below it. onCreate needs that object before anything else runs. It then calls
 * initView to fill the views and wire the buy, add-to-cart, shop and back handlers, initData to
 * start the detail request and the first review page, and initViewPager to build the banner from
 * the image URLs that initView split out. Server replies arrive through VolleyUtils.ResultWatcher
 * callbacks held in fields. The review page number and the shared review request map persist
 * across load-more calls, and onDestroy cancels the requests tagged with this activity.
 */
package com.fenlero.campus.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.adapter.CommodityDetailsAdapter;
import com.fenlero.campus.entity.CommodityReview;
import com.fenlero.campus.entity.HomeCommdityRecommendList;
import com.fenlero.campus.entity.Product;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.myImageView.ImageViewActivity;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.DateFormat;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ScreenUtils;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.view.XListView;
import com.fenlero.campus.widget.AbOnItemClickListener;
import com.fenlero.campus.widget.AbSlidingPlayView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：商品详情
 */
public class HomeCommodityDetailsActivty extends BaseActivity implements
        XListView.IXListViewListener {
    /**
     * Views in the list header and the activity layout; tv_price2 shows the original price with a
     * strike-through line, next to the current prices.
     */
    private TextView tv_spname, tv_spprice, tv_bi, tv_spys, tv_plnum, tv_price2,
            tv_detail;
    private AbSlidingPlayView viewPager;
    private Button btn_back, btn_buy;
    private EditText et_moblie, et_xiaoyuanbi;
    private XListView listView_plDetails;
    private View listHeadView;

    /**
     * Review rows reach the list through adapter.addData in the review watcher, which appends each
     * loaded page.
     */
    private List<CommodityReview> data;
    private CommodityDetailsAdapter adapter;
    private HomeCommdityRecommendList commodity;
    /**
     * Image URLs from commodity.getImage() split on ';'; they feed the banner pages and are handed
     * as a whole array to ImageViewActivity.
     */
    private String[] splits;
    /**
     * Review page to request; it starts at 1 and onLoadMore increments it before each further
     * request.
     */
    private int pageNum = 1;
    /**
     * Parameters for review requests only; onLoadMore clears it before the next page so that only
     * the current page's encoded value is sent.
     */
    private Map<String, String> map = new HashMap<String, String>();
    /**
     * Assigned only when a booking request is sent; watcher_yd dismisses it on every reply path.
     */
    private ProgressDialog myDialog = null;
    private ArrayList<View> allListView;
    private RatingBar rating_level;
    private WebView wv_commodity_xq;

    /**
     * 编码方式UTF-8
     */
    private String encoding = "UTF-8";
    /**
     * 设置mimetype为text/html
     */
    private String mimeType = "text/html";
    private TextView tv_addCat;
    /**
     * HTML prefix for the description: the viewport meta fixes the scale at 1.0, and the style
     * makes each img inside .img-list a full-width block with a 20px gap, except the last.
     */
    private String start = "<html><head><meta charset=\"UTF-8\"><meta content=\"width=device-width,initial-scale=1.0,minimum-scale=1.0, maximum-scale=1.0, user-scalable=0\""
            + "name=\"viewport\">"
            + "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">"
            + "<meta name=\"format-detection\"content=\"telephone=no, email=no\">"
            + "<style>.img-list img { display:block; width:100%; margin-bottom:20px;}"
            + ".img-list img:last-child{ margin-bottom:0;}"
            + "</style></head><body><div class=\"img-list\" id=\"imgsid\">";
    /**
     * Closes the div, body and html opened by start, so start + description + end forms one
     * document.
     */
    private String end = "</div></body></html>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activty_commodity_details);
        // 获取上一个界面传递过来的对象
        commodity = (HomeCommdityRecommendList) getIntent()
                .getExtras().get("Intent_HomeCommdityRecommendList");
        try {
            // Without a product there is nothing to show, so the user goes back to the mall screen
            // and the return skips all view setup.
            if (commodity == null) {
                startActivity(new Intent(this, HomeMallActivity.class));
                finish();
                return;
            }

        } catch (Exception e) {
            finish();
        }

        initView();
        initData();
        initViewPager();
    }

    /**
     * Finds the views, fills them from commodity, pre-fills the booking inputs and attaches all
     * click handlers.
     */
    private void initView() {

        // The header is inflated without a parent and added before initData sets the adapter,
        // which is the order older ListView versions require.
        listHeadView = View.inflate(this, R.layout.headview_commdity_details,
                null);
        tv_plnum = (TextView) listHeadView.findViewById(R.id.tv_commodity_plnum);
        tv_spname = (TextView) listHeadView.findViewById(R.id.tv_commodity_name);
        tv_spprice = (TextView) listHeadView.findViewById(R.id.tv_commodity_campus_currency);
        tv_bi = (TextView) listHeadView.findViewById(R.id.tv_commodity_bi);
        wv_commodity_xq = (WebView) listHeadView.findViewById(R.id.wv_commodity_xq);
        tv_spys = (TextView) listHeadView.findViewById(R.id.tv_commodity_yiis);
        tv_price2 = (TextView) listHeadView.findViewById(R.id.tv_price2);
        tv_price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 添加中间横线
        rating_level = (RatingBar) listHeadView.findViewById(R.id.rating_level);
        // From here on the views come from the activity layout, not the header.
        tv_addCat = (TextView) findViewById(R.id.tv_commodity_addcat);

        listView_plDetails = (XListView) findViewById(R.id.listView_commodity_pinglun);
        listView_plDetails.addHeaderView(listHeadView);
        btn_back = (Button) findViewById(R.id.btn_commodity_back);
        btn_buy = (Button) findViewById(R.id.buy_now);
        et_moblie = (EditText) findViewById(R.id.et_aommodity_mobile);
        et_xiaoyuanbi = (EditText) findViewById(R.id.et_aommodity_xiaoyuanbi);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        viewPager = (AbSlidingPlayView) findViewById(R.id.commodityDetailsView);
        // 设置viewPager图片宽高
        int screenWidth = ScreenUtils.getScreenWidth(this);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The banner is half as tall as the screen is wide, a 2:1 ratio; for example, a 1080 px
        // wide screen gives a 540 px tall banner.
        layoutParams.height = screenWidth / 2;
        viewPager.setLayoutParams(layoutParams);
        // 设置播放方式
        viewPager.setPlayType(1);
        // 设置播放间隔时间
        viewPager.setSleepTime(5000);

        tv_spname.setText(commodity.getName() + "");
        // A null base URL means the description is loaded as inline HTML between start and end,
        // using the UTF-8 and text/html fields.
        wv_commodity_xq.loadDataWithBaseURL(null, start
                + commodity.getDescriptions() + end,
                mimeType, encoding, null);
        tv_spprice.setText(commodity.getPrice() + "");
        tv_bi.setText(commodity.getCampus_currency() + "");

        tv_spys.setText("已售" + commodity.getNum());

        // 给EditText设置默认值
        String campus_currency = commodity.getCampus_currency();
        // Price in campus coins, used below to cap the pre-filled coin amount.
        double priceInCoins = Double.parseDouble(campus_currency);
        try {
            // The phone field is pre-filled only when the stored number passes isMobileNO. Any
            // exception in this block, such as a missing account, sends the user to login and
            // closes this screen.
            if (DateFormat.isMobileNO(CampusApp.getUserAccount().getTel())) {
                et_moblie.setText(CampusApp.getUserAccount().getTel());
            } else {
                et_moblie.setText("");
            }
            double balance = CampusApp.getUserAccount().getBalance();
            // Pre-fill rule: a balance under 10 gives "0"; otherwise the smaller of balance and
            // price. Balance 50 with price 30 gives "30.0"; balance 20 gives "20.0"; balance 8
            // gives "0".
            if (balance < 10) {
                et_xiaoyuanbi.setText("0");
            } else {
                et_xiaoyuanbi
                        .setText(balance >= priceInCoins ? (priceInCoins
                                + "")
                                : (balance + ""));
            }

        } catch (Exception e1) {
            startActivity(new Intent(this, HomeLoginActivty.class));
            finish();
        }

        // Splitting on ';' turns one stored string into separate image URLs; a string with no ';'
        // yields a single entry.
        splits = commodity.getImage().split(";");

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 立即预定
        btn_buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both inputs are read when the button is pressed, so any edits to the pre-filled
                // values are used.
                String phoneNum = et_moblie.getText().toString();
                String xiaoyuanbi = et_xiaoyuanbi.getText().toString();
                Map<String, String> map_yd = new HashMap<>();
                // The phone format check runs first, so a blank phone number fails here; the
                // emptiness check below can then only catch a blank coin amount.
                if (!DateFormat.isMobileNO(phoneNum)) {
                    ToastUtils.showMessage(getApplicationContext(), "请输入正确的手机号");
                } else if (!checkEditText(xiaoyuanbi)
                        || !checkEditText(phoneNum)) {
                    ToastUtils.showMessage(getApplicationContext(), "手机号码或者校园币不能为空");
                } else {
                    // The account id, product id and entered coin amount are combined by
                    // CampusEncoder into one parameter; the phone number is sent separately as
                    // plain text.
                    map_yd.put("md5SaveOrder", CampusEncoder.encoder(CampusApp
                            .getUserAccount().getAccount_id(),
                            commodity.getProduct_id(),
                            xiaoyuanbi));
                    map_yd.put("tel", phoneNum);
                    VolleyUtils
                            .sendPostRequest(
                                    HomeCommodityDetailsActivty.this,
                                    "https://m.shop.example/campus/BusinessEvent/saveOrder",
                                    map_yd, watcher_yd);
                    // The indeterminate dialog blocks the screen until watcher_yd dismisses it on
                    // success, server failure, parse failure or network error.
                    myDialog = ProgressDialog.show(
                            HomeCommodityDetailsActivty.this, "商品预定",
                            "预定中，请稍候...", true);
                }

            }
        });
        // Adding to the cart takes no input: only the encoded account and product ids are sent,
        // and watcher_add reports the outcome.
        tv_addCat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, String> map_add = new HashMap<>();
                map_add.put("md5GetShppping",
                        CampusEncoder.encoder(CampusApp.getUserAccount()
                                        .getAccount_id(),
                                commodity.getProduct_id()));
                VolleyUtils
                        .sendPostRequest(
                                HomeCommodityDetailsActivty.this,
                                "https://m.shop.example/campus/BusinessEvent/joinShopping",
                                map_add, watcher_add);

            }
        });

        // Opens the shop page, passing the product's business_id under the key "homeMall".
        tv_detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_head = new Intent(
                        HomeCommodityDetailsActivty.this,
                        HomeMallDetailsActivty.class);
                Bundle bundle = new Bundle();
                bundle.putString("homeMall",
                        commodity.getBusiness_id());
                // 将Bundle对象赋给intent
                intent_head.putExtras(bundle);
                startActivity(intent_head);
            }
        });

        // Both scroll callbacks are empty, so scrolling triggers nothing here; paging is driven by
        // onLoadMore instead.
        listView_plDetails
                .setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        switch (scrollState) {
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {

                    }
                });

    }

    /**
     * Writes a debug message under the tag "TT".
     */
    public void logUtil(String msg) {
        Log.d("TT", msg);

    }

    /**
     * Sends the detail request, attaches an empty adapter, disables pull-to-refresh, enables
     * load-more and then requests review page 1.
     */
    private void initData() {
        // 获得详情的信息，校园币，评分等
        getInfo();
        data = new ArrayList<CommodityReview>();
        adapter = new CommodityDetailsAdapter(this, data);
        listView_plDetails.setAdapter(adapter);
        // 设置监听
        listView_plDetails.setXListViewListener(this);
        listView_plDetails.setPullRefreshEnable(false);

        listView_plDetails.setPullLoadEnable(true);
        data = new ArrayList<CommodityReview>();
        sendPingLun();// 发送评论请求
    }

    /**
     * Encodes the product id with the current pageNum into the shared map and posts it; the reply
     * goes to watcher, which appends the rows.
     */
    private void sendPingLun() {
        map.put("md5GetBusinessComment",
                CampusEncoder.encoder(
                        commodity.getProduct_id(),
                        pageNum + ""));

        VolleyUtils.sendPostRequest(this,
                "https://m.shop.example/campus/BusinessEvent/getBusinessComment",
                map, watcher);
    }

    /**
     * Any previous page list is cleared and replaced, so a repeat call does not reuse old pages.
     */
    private void initViewPager() {
        if (allListView != null) {
            allListView.clear();
            allListView = null;
        }
        allListView = new ArrayList<View>();

        for (int i = 0; i < splits.length; i++) {
            // One pic_item view per URL; Glide caches on disk, shows image_default while loading
            // and cross-fades the result in.
            View view = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.pic_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.pic_item);
            Glide.with(getApplicationContext()).load(splits[i])
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.image_default).crossFade()
                    .into(imageView);
            allListView.add(view);
        }
        // 添加图片
        viewPager.addViews(allListView);
        viewPager.startPlay();
        // A banner click opens the full-screen viewer with every URL and the clicked position, so
        // it starts at that image.
        viewPager.setOnItemClickListener(new AbOnItemClickListener() {

            @Override
            public void onClick(int position) {
                Intent intent_head = new Intent(
                        HomeCommodityDetailsActivty.this,
                        ImageViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArray("data", splits);
                // 将Bundle对象赋给intent
                intent_head.putExtras(bundle);
                intent_head.putExtra("extra_image", position);
                startActivity(intent_head);
            }
        });

    }

    /**
     * Handles the add-to-cart reply: "success" is compared as text to "true", otherwise the
     * server's message is shown; malformed JSON is only logged.
     */
    VolleyUtils.ResultWatcher watcher_add = new VolleyUtils.ResultWatcher() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject object = new JSONObject(response);
                String success = object.get("success").toString();
                String message = object.get("message").toString();
                if (success.equals("true")) {
                    ToastUtils.showMessage(getApplicationContext(), "加入购物车成功");
                } else {
                    ToastUtils.showMessage(getApplicationContext(), message);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onErrorResponse(String errorMsg) {
            ToastUtils.showMessage(getApplicationContext(), errorMsg);
        }

    };
    /**
     * Handles the booking reply; on success the locally cached balance is reduced by the amount
     * still in the coin field, then the mall screen opens with id 3 and this screen closes.
     */
    VolleyUtils.ResultWatcher watcher_yd = new VolleyUtils.ResultWatcher() {

        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("success").equals("true")) {
                    myDialog.dismiss();

                    ToastUtils.showMessage(getApplicationContext(),
                            jsonObject.getString("message"));
                    // Example: a cached balance of 50 and an entered amount of 30 leave 20.
                    double balance = CampusApp.getUserAccount().getBalance();
                    String xiaoyuanbi = et_xiaoyuanbi.getText().toString();
                    CampusApp.getUserAccount().setBalance(
                            balance - Double.parseDouble(xiaoyuanbi));

                    startActivity(new Intent(HomeCommodityDetailsActivty.this,HomeMallActivity.class).putExtra("id", 3));
                    finish();
                } else {
                    myDialog.dismiss();
                    ToastUtils.showMessage(getApplicationContext(),
                            jsonObject.getString("message"));
                }
            } catch (Exception e) {
                myDialog.dismiss();
                e.printStackTrace();
                // A parse failure is reported through onErrorResponse with a format-error message.
                onErrorResponse("数据格式异常");
            }
        }

        @Override
        public void onErrorResponse(String errorMsg) {
            myDialog.dismiss();
            ToastUtils.showMessage(getApplicationContext(), errorMsg);
        }
    };

    /**
     * 详情界面发送请求获取详情界面的信息
     */
    private void getInfo() {
        // Detail reply handler: only the first Product in the data list is used, and it overwrites
        // the coin price, sets the original price and sets the rating.
        VolleyUtils.ResultWatcher result = new VolleyUtils.ResultWatcher() {
            @Override
            public void onResponse(String response) {
                try {
                    Result<List<Product>> result = JsonUtils.getObject(
                            response,
                            new TypeToken<Result<List<Product>>>() {
                            }.getType());
                    // An empty data list throws from get(0) and ends in the catch, which reports a
                    // format error.
                    if (result.isSuccess() && result.getData() != null) {
                        Product item = result.getData().get(0);

                        tv_bi.setText(item.getCampus_currency() + "");
                        tv_price2.setText(item.getOriginal_price());
                        rating_level.setRating(item.getFraction());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onErrorResponse("数据格式异常");
                }
            }

            @Override
            public void onErrorResponse(String errorMsg) {
                ToastUtils.showMessage(HomeCommodityDetailsActivty.this,
                        errorMsg);
            }
        };

        Map<String, String> map = new HashMap<String, String>();
        // The request carries only the encoded product id.
        map.put("md5GetProductDetail", CampusEncoder.encoder(commodity.getProduct_id()));
        VolleyUtils.sendPostRequest(HomeCommodityDetailsActivty.this,
                "https://m.shop.example/campus/BusinessEvent/getProductDetail",
                map, result);
    }

    /**
     * 取消请求队列
     */
    @Override
    protected void onDestroy() {
        // Requests tagged with this activity are cancelled before super.onDestroy, so no watcher
        // updates views after the screen is gone.
        VolleyUtils.cancelByTag(this);
        super.onDestroy();
    }

    /**
     * 判断字符串是否为空
     */
    private boolean checkEditText(String str) {
        // True only for a non-null string that is not blank after trimming; for example, "  "
        // gives false.
        return str != null && !str.trim().equals("") ? true : false;
    }

    /**
     * Pull-to-refresh is disabled in initData, so this is never meant to load anything.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page and resends; for example, the first load-more asks for page 2.
        map.clear();
        pageNum++;
        sendPingLun();
    }

    /**
     * Review page handler: on success it stops the list's loading indicators, appends the page and
     * shows the adapter's running count.
     */
    VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

        @Override
        public void onResponse(String response) {
            try {
                Result<List<CommodityReview>> result = JsonUtils.getObject(
                        response,
                        new TypeToken<Result<List<CommodityReview>>>() {
                        }.getType());
                if (result.isSuccess()) {
                    onLoad();
                    adapter.addData(result.getData());
                    // The count covers every page loaded so far; for example, two pages of 10 rows
                    // show 20.
                    tv_plnum.setText("评论：(" + adapter.getCount() + ")");

                } else {
                    // A reply whose success flag is false is shown as "no reviews", which also
                    // stops the loading indicators.
                    onErrorResponse("暂无评论");
                }
            } catch (Exception e) {
                onLoad();
                e.printStackTrace();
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
     * Stops both the refresh and the load-more indicators of the XListView, whichever one is
     * active.
     */
    private void onLoad() {
        listView_plDetails.stopRefresh();
        listView_plDetails.stopLoadMore();
    }

    @Override
    public void addActvity() {
        // Registers this screen on the ScreenManager activity stack.
        ScreenManager.getScreenManager().pushActivity(this);
    }
}
