package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.HomeCommdityRecommendList;
import com.fenlero.campus.secret.CampusEncoder;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

public class HomeCommodityDetailsActivtyTest extends AppTest {

  private static String post(String method, String key, String... parts) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://m.shop.example/campus/BusinessEvent/" + method).openConnection();
    c.setDoOutput(true);
    c.getOutputStream().write((key + "=" + CampusEncoder.encoder(parts)).getBytes(StandardCharsets.UTF_8));
    try (InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /** Goods as the shop's goods list hands it over. */
  private static HomeCommodityDetailsActivty open(String productId) throws Exception {
    String json = post("getProductDetail", "md5GetProductDetail", productId);
    HomeCommdityRecommendList goods = new Gson().fromJson(
        JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("data").get(0), HomeCommdityRecommendList.class);
    return start(new Intent(RuntimeEnvironment.getApplication(), HomeCommodityDetailsActivty.class)
        .putExtra("Intent_HomeCommdityRecommendList", goods), HomeCommodityDetailsActivty.class);
  }

  private static String text(HomeCommodityDetailsActivty a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void goodsShowsReviewsAddsToCartAndBuys() throws Exception {
    Map<String, Object> me = loggedIn("13550000401", "买家");
    HomeCommodityDetailsActivty a = open("101");
    waitUntil(() -> "评论：(2)".equals(text(a, R.id.tv_commodity_plnum)));
    assertEquals("牛肉面", text(a, R.id.tv_commodity_name));
    assertEquals("13550000401", text(a, R.id.et_aommodity_mobile));
    assertEquals("15.0", text(a, R.id.et_aommodity_xiaoyuanbi));

    click(a, R.id.tv_commodity_addcat);
    assertEquals("加入购物车成功", waitForToast());
    assertTrue(post("getShoppingList", "md5GetShoppingList", (String) me.get("account_id"), "1").contains("牛肉面"));

    click(a, R.id.buy_now);
    Intent next = waitForStarted();
    assertEquals(HomeMallActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(3, next.getIntExtra("id", 0));
    assertEquals("预定成功", ShadowToast.getTextOfLatestToast());
    assertEquals(85.0, (Double) me.get("balance"), 0.001);
  }

  @Test
  public void withoutLoginOpensTheLoginScreen() throws Exception {
    open("102");
    assertEquals(HomeLoginActivty.class.getName(), waitForStarted().getComponent().getClassName());
  }
}
