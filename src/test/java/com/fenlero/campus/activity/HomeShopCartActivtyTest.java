/*
 * Drives the shopping cart against the stub server, seeding the cart by posting straight to the
 * mall endpoints with an encoded account id and goods id. Each test opens the cart through
 * openCart, which waits for the first page after onCreate and again after onResume, since both
 * load it. The tests cover quantity changes, single and back-to-back deletes, and the phone check.
 * They also cover the empty-cart button, an order that charges the balance and forwards to the
 * orders screen, and a pair of goods that together use up the balance. The last test closes the
 * cart while the order reply is still being delivered.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.secret.CampusEncoder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class HomeShopCartActivtyTest extends AppTest {

  /** The cart as it stands after its first start (onCreate and onResume both load page 1). */
  private static ActivityController<HomeShopCartActivty> openCart(int count) throws Exception {
    // Only create() runs first, so the onCreate load can settle before start and resume trigger
    // the second load. A single wait after both could pass on the first reply while the second is
    // still pending.
    ActivityController<HomeShopCartActivty> c = Robolectric.buildActivity(HomeShopCartActivty.class).create();
    ListView lv = c.get().findViewById(R.id.listView_gouwuche);
    waitUntil(() -> adapter(lv).getCount() == count);
    // visible() attaches the window, so views report as shown; the empty-cart test's isShown check
    // relies on this.
    c.start().resume().visible();
    waitUntil(() -> adapter(lv).getCount() == count);
    return c;
  }

  @Test
  public void cartChangesQuantityDeletesAndSubmitsTheOrder() throws Exception {
    String me = (String) loggedIn("13550000101", "买家").get("account_id");
    // The goods are put into the server cart before the screen opens, so the cart's first load
    // already holds them.
    post(MALL + "joinShopping", "md5GetShppping", CampusEncoder.encoder(me, "102"));
    post(MALL + "joinShopping", "md5GetShppping", CampusEncoder.encoder(me, "101"));
    ActivityController<HomeShopCartActivty> cart = openCart(2);
    HomeShopCartActivty a = cart.get();
    ListView lv = a.findViewById(R.id.listView_gouwuche);
    assertEquals("牛肉面", ((TextView) row(lv, 0).findViewById(R.id.tv_item_taocan)).getText().toString());

    row(lv, 0).findViewById(R.id.btn_edittext_add).performClick();
    // The add button must update the row's quantity field at once, without waiting for the server.
    assertEquals("2", ((TextView) row(lv, 0).findViewById(R.id.et_edittext_num2)).getText().toString());
    row(lv, 1).findViewById(R.id.btn_item_del).performClick();
    assertEquals("删除成功", waitForToast());
    // The toast comes first; the row count is then awaited separately, because the list only
    // shrinks once the deletion is applied.
    waitUntil(() -> adapter(lv).getCount() == 1);

    row(lv, 0).findViewById(R.id.ck_item_shopcat).performClick();
    // Only checked rows count toward the total, which here is that row's price at quantity 2.
    assertEquals("36.0元", ((TextView) a.findViewById(R.id.tv_mallhome_total)).getText().toString());
    click(a, R.id.btn_mallhome_yuding);
    Intent next = waitForStarted();
    assertEquals(HomeMallActivity.class.getName(), next.getComponent().getClassName());
    // After an order the cart forwards to the mall with id 3, the value the mall test shows leads
    // to the orders screen.
    assertEquals(3, next.getIntExtra("id", 0));
    assertEquals("订单提交成功", waitForToast());
    // The balance is read from the client's account copy, so the order reply must update it
    // locally.
    assertEquals(70.0, CampusApp.getUserAccount().getBalance(), 0.001);
    // After submission the server's cart must be empty and its order list must hold the amount
    // "36".
    assertTrue(post(MALL + "getShoppingList", "md5GetShoppingList", CampusEncoder.encoder(me, "1")).contains("\"data\":[]"));
    assertTrue(post(MALL + "getOrderList", "md5OrderList", CampusEncoder.encoder(me, "1")).contains("\"amount\":\"36\""));
    start(next, HomeMallActivity.class);
    // The mall started with that intent forwards at once, so its next started intent opens the
    // orders screen.
    MallMarkManActivity orders = start(waitForStarted(), MallMarkManActivity.class);
    cart.destroy(); // the finished cart goes after the orders screen has asked for its list
    ListView list = ((PullToRefreshListView) orders.findViewById(R.id.lv_mark_man_mall)).getRefreshableView();
    waitUntil(() -> adapter(list) != null && adapter(list).getCount() == 1);
  }

  @Test
  public void mistypedPhoneIsRefused() throws Exception {
    String me = (String) loggedIn("13550000102", "买家").get("account_id");
    post(MALL + "joinShopping", "md5GetShppping", CampusEncoder.encoder(me, "101"));
    HomeShopCartActivty a = openCart(1).get();
    ListView lv = a.findViewById(R.id.listView_gouwuche);
    row(lv, 0).findViewById(R.id.ck_item_shopcat).performClick();
    // Ten digits, one short of an eleven-digit mobile number. showedToast checks synchronously, so
    // the refusal must happen without any server reply.
    type(a, R.id.editText1, "1355000010");
    click(a, R.id.btn_mallhome_yuding);
    assertTrue(ShadowToast.showedToast("请输入正确的手机号"));
  }

  @Test
  public void emptyCartLeadsBackToTheMall() throws Exception {
    loggedIn("13550000103", "买家");
    HomeShopCartActivty a = openCart(0).get();
    View button = a.findViewById(R.id.btn_listview_rmpty);
    assertTrue(button.isShown());
    button.performClick();
    Intent next = waitForStarted();
    assertEquals(HomeMallActivity.class.getName(), next.getComponent().getClassName());
    // The empty-cart button forwards with id 1, unlike the 3 sent after an order.
    assertEquals(1, next.getIntExtra("id", 0));
  }

  @Test
  public void rowsDeletedOneAfterTheOtherEachLeaveTheCart() throws Exception {
    String me = (String) loggedIn("13550000104", "买家").get("account_id");
    for (String id : new String[] {"101", "102", "103"}) post(MALL + "joinShopping", "md5GetShppping", CampusEncoder.encoder(me, id));
    HomeShopCartActivty a = openCart(3).get();
    ListView lv = a.findViewById(R.id.listView_gouwuche);
    // Both row views are captured before any click, so the second delete uses the view that was
    // row 1 while the list still held three. This checks that each row's delete still targets its
    // own goods after the list has shifted.
    View first = row(lv, 0), second = row(lv, 1);
    first.findViewById(R.id.btn_item_del).performClick();
    second.findViewById(R.id.btn_item_del).performClick();
    waitForReplies();
    // Two deletes on a cart of three must leave one row.
    assertEquals(1, adapter(lv).getCount());
    // The remaining row must be the one that was never clicked.
    assertEquals("牛肉面", ((TextView) row(lv, 0).findViewById(R.id.tv_item_taocan)).getText().toString());
  }

  @Test
  public void goodsDearerTogetherThanTheBalanceSpendItOnce() throws Exception {
    String me = (String) loggedIn("13550000105", "买家").get("account_id");
    // Adding the same goods twice gives two separate rows, not one row with quantity 2.
    for (int i = 0; i < 2; i++) post(MALL + "joinShopping", "md5GetShppping", CampusEncoder.encoder(me, "104"));
    HomeShopCartActivty a = openCart(2).get();
    ListView lv = a.findViewById(R.id.listView_gouwuche);
    for (int i = 0; i < 2; i++) {
      row(lv, i).findViewById(R.id.btn_edittext_add).performClick(); // two of them: 80 coins of the 100
      row(lv, i).findViewById(R.id.ck_item_shopcat).performClick();
    }
    click(a, R.id.btn_mallhome_yuding);
    waitForStarted();
    assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
    // Both the client copy and the server's stored balance must end at zero. The whole order is
    // charged once, and the two copies agree.
    assertEquals(0.0, CampusApp.getUserAccount().getBalance(), 0.001);
    // The stub store holds the balance as a Double, hence the cast.
    assertEquals(0.0, (Double) server.store.account(me).get("balance"), 0.001);
  }

  @Test
  public void cartClosedWhileItsOrderIsSentDoesNotCrash() throws Exception {
    String me = (String) loggedIn("13550000106", "买家").get("account_id");
    post(MALL + "joinShopping", "md5GetShppping", CampusEncoder.encoder(me, "101"));
    ActivityController<HomeShopCartActivty> cart = openCart(1);
    HomeShopCartActivty a = cart.get();
    row(a.findViewById(R.id.listView_gouwuche), 0).findViewById(R.id.ck_item_shopcat).performClick();
    click(a, R.id.btn_mallhome_yuding);
    // The reply is in (the balance is taken) but what it posts to the screen has not run yet.
    for (int i = 0; i < 750 && CampusApp.getUserAccount().getBalance() == 100.0; i++) Thread.sleep(20);
    // A short pause after the balance changes, then the cart is destroyed while the reply's screen
    // update has still not run.
    Thread.sleep(200);
    cart.destroy();
    waitUntil(() -> "订单提交成功".equals(ShadowToast.getTextOfLatestToast()));
    // Idling the main looper runs whatever the reply posted, now against a destroyed activity; the
    // test passes if that does not throw.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
