/*
 * Checks the buyer's order list screen against orders saved on the stub server. buyer logs an
 * account in, saves one order per product id and returns the account id. The first test opens the
 * review screen from one row and deletes another through a confirm dialog, then reads the server's
 * order list. The second saves eight orders and checks that pulling up loads the rest after the
 * first page.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.MallMarkMan;
import com.fenlero.campus.secret.CampusEncoder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MallMarkManActivityTest extends AppTest {

  private static String buyer(String tel, String... productIds) throws Exception {
    String me = (String) loggedIn(tel, "买家").get("account_id");
    for (String id : productIds) post(MALL + "saveOrder", "md5SaveOrder", CampusEncoder.encoder(me, id, "0"));
    return me;
  }

  @Test
  public void ordersListOpenReviewAndDelete() throws Exception {
    String me = buyer("13550000501", "101", "104");
    MallMarkManActivity a = start(MallMarkManActivity.class);
    ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_mark_man_mall)).getRefreshableView();
    // The adapter is null until the first reply is bound, hence the null check before counting.
    waitUntil(() -> adapter(lv) != null && adapter(lv).getCount() == 2);
    assertEquals("水煮鱼", ((TextView) row(lv, 0).findViewById(R.id.tv_indent_name)).getText().toString());
    assertEquals("交易成功", ((TextView) row(lv, 0).findViewById(R.id.tv_indent_status)).getText().toString());

    row(lv, 0).findViewById(R.id.tv_indent_comment).performClick();
    Intent next = waitForStarted();
    assertEquals(ImmediatelyCommentActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("水煮鱼", ((MallMarkMan) next.getSerializableExtra("MallMarkMan")).getName());

    row(lv, 1).findViewById(R.id.tv_indent_delete).performClick();
    // The delete goes through the dialog's positive button. The toast and the count of 1 show the
    // row left the adapter, and the server query that follows shows it left the store as well.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertEquals("操作成功!", waitForToast());
    assertEquals(1, adapter(lv).getCount());
    String stored = post(MALL + "getOrderList", "md5OrderList", CampusEncoder.encoder(me, "1"));
    assertTrue(stored.contains("水煮鱼"));
    assertFalse(stored.contains("牛肉面"));
  }

  @Test
  public void pullUpAddsTheNextPage() throws Exception {
    // Eight orders against a first page of six, so one pull-up must append the remaining two.
    buyer("13550000502", "101", "102", "103", "104", "105", "106", "107", "108");
    MallMarkManActivity a = start(MallMarkManActivity.class);
    PullToRefreshListView ptr = a.findViewById(R.id.lv_mark_man_mall);
    waitUntil(() -> adapter(ptr.getRefreshableView()) != null && adapter(ptr.getRefreshableView()).getCount() == 6);
    pullUp(ptr);
    waitUntil(() -> adapter(ptr.getRefreshableView()).getCount() == 8);
  }
}
