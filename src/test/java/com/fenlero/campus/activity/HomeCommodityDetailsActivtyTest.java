/*
 * Checks the goods detail screen, built from the goods record the stub mall returns for a product
 * id. It shows the reviews count and the buyer's details, adds the goods to the cart, and buy-now
 * leads through the mall screen to the orders list. Without a login it opens the login screen
 * instead.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.HomeCommdityRecommendList;
import com.fenlero.campus.secret.CampusEncoder;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class HomeCommodityDetailsActivtyTest extends AppTest {

  /** Goods as the shop's goods list hands it over. */
  private static ActivityController<HomeCommodityDetailsActivty> open(String productId) throws Exception {
    // Asks the mall route for the product detail and turns the first element of its data array
    // into the goods object the screen expects as an extra; setup carries the activity through
    // create, start and resume.
    String json = post(MALL + "getProductDetail", "md5GetProductDetail", CampusEncoder.encoder(productId));
    HomeCommdityRecommendList goods = new Gson().fromJson(
        JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("data").get(0), HomeCommdityRecommendList.class);
    return Robolectric.buildActivity(HomeCommodityDetailsActivty.class, new Intent(RuntimeEnvironment.getApplication(),
        HomeCommodityDetailsActivty.class).putExtra("Intent_HomeCommdityRecommendList", goods)).setup();
  }

  private static String text(HomeCommodityDetailsActivty a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void goodsShowsReviewsAddsToCartAndBuys() throws Exception {
    Map<String, Object> me = loggedIn("13550000401", "买家");
    ActivityController<HomeCommodityDetailsActivty> goods = open("101");
    HomeCommodityDetailsActivty a = goods.get();
    // The reviews label fills only after its request is answered, so the other fields are read
    // once it shows two reviews.
    waitUntil(() -> "评论：(2)".equals(text(a, R.id.tv_commodity_plnum)));
    assertEquals("牛肉面", text(a, R.id.tv_commodity_name));
    assertEquals("13550000401", text(a, R.id.et_aommodity_mobile));
    assertEquals("15.0", text(a, R.id.et_aommodity_xiaoyuanbi));

    click(a, R.id.tv_commodity_addcat);
    assertEquals("加入购物车成功", waitForToast());
    // The cart is checked on the server side by asking for the first page of this account's
    // shopping list.
    assertTrue(post(MALL + "getShoppingList", "md5GetShoppingList", CampusEncoder.encoder((String) me.get("account_id"), "1")).contains("牛肉面"));

    click(a, R.id.buy_now);
    Intent next = waitForStarted();
    assertEquals(HomeMallActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(3, next.getIntExtra("id", 0));
    // Starting the mall screen with the id extra 3 places the order, which shows the booking toast
    // and leaves the account balance at 85.0.
    start(next, HomeMallActivity.class);
    assertEquals("预定成功", ShadowToast.getTextOfLatestToast());
    assertEquals(85.0, (Double) me.get("balance"), 0.001);

    MallMarkManActivity orders = start(waitForStarted(), MallMarkManActivity.class); // opened by the mall
    goods.destroy(); // the finished goods screen goes after the orders screen has asked for its list
    ListView lv = ((PullToRefreshListView) orders.findViewById(R.id.lv_mark_man_mall)).getRefreshableView();
    waitUntil(() -> adapter(lv) != null && adapter(lv).getCount() == 1);
  }

  @Test
  public void withoutLoginOpensTheLoginScreen() throws Exception {
    open("102");
    assertEquals(HomeLoginActivty.class.getName(), waitForStarted().getComponent().getClassName());
  }
}
