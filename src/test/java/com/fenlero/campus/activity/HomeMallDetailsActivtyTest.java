/*
 * Opens a shop's detail screen by its "homeMall" id and checks what the stub server supplies: the
 * shop name, and a three-item goods list whose rows show names and ratings. It then checks each
 * action hanging off the screen: the introduction page, the map page, the dial intent and the
 * banner picture viewer. An id the server does not know must produce a toast and close the loading
 * dialog.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.HomeCommdityRecommendList;
import com.fenlero.campus.myImageView.ImageViewActivity;

public class HomeMallDetailsActivtyTest extends AppTest {

  private static String text(HomeMallDetailsActivty a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void shopShowsBannerGoodsWithRatingsIntroductionAndPhone() throws Exception {
    HomeMallDetailsActivty a = start(new Intent(RuntimeEnvironment.getApplication(), HomeMallDetailsActivty.class)
        .putExtra("homeMall", "1"), HomeMallDetailsActivty.class);
    ListView lv = a.findViewById(R.id.listView_malldetails);
    // The adapter stays null until the reply arrives, so it is null-checked before counting.
    waitUntil(() -> adapter(lv) != null && adapter(lv).getCount() == 3);
    assertEquals("老王面馆", text(a, R.id.tv_malldetails_sjname));
    // The first position of the list's own adapter, which counts any header views ahead of the
    // goods, must not take clicks.
    assertFalse(lv.getAdapter().isEnabled(0));
    assertEquals("牛肉面", ((TextView) row(lv, 0).findViewById(R.id.tv_item_taocan)).getText().toString());
    // Ratings are floats, so they are compared within 0.01.
    assertEquals(4.5f, ((RatingBar) row(lv, 0).findViewById(R.id.rating_level)).getRating(), 0.01f);

    // Clicking at the index equal to the header count hits the first goods item, which must be
    // passed on whole as a serializable extra.
    lv.performItemClick(row(lv, 0), lv.getHeaderViewsCount(), 0);
    Intent next = waitForStarted();
    assertEquals("牛肉面", ((HomeCommdityRecommendList) next.getSerializableExtra("Intent_HomeCommdityRecommendList")).getName());

    click(a, R.id.text_malldetails_sjjs);
    next = waitForStarted();
    assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("<p>老王面馆，欢迎光临。</p>", next.getStringExtra("des"));

    click(a, R.id.tv_malldetails_sjadress);
    next = waitForStarted();
    assertEquals(WebActivity3.class.getName(), next.getComponent().getClassName());
    // The map page receives a URL in "data"; fetching it and finding the displayed address in the
    // body shows the address was built into that page.
    try (InputStream in = new URL(next.getStringExtra("data")).openStream()) {
      assertTrue(new String(in.readAllBytes(), "UTF-8").contains(text(a, R.id.tv_malldetails_sjadress)));
    }

    click(a, R.id.tv_malldetails_sjphone);
    next = waitForStarted();
    assertEquals(Intent.ACTION_DIAL, next.getAction());
    // The phone opens with ACTION_DIAL and a tel: URI. This only prefills the dialer, so no call
    // permission is needed.
    assertEquals("tel:13500000001", next.getDataString());

    a.findViewById(R.id.slideshowView).findViewById(R.id.pic_item).performClick();
    next = waitForStarted();
    assertEquals(ImageViewActivity.class.getName(), next.getComponent().getClassName());
    // A banner click must hand over every banner picture URL as a string array, two for this shop.
    assertEquals(2, next.getStringArrayExtra("data").length);
  }

  @Test
  public void aShopTheServerDoesNotKnowIsReportedAndFreesTheScreen() throws Exception {
    start(new Intent(RuntimeEnvironment.getApplication(), HomeMallDetailsActivty.class).putExtra("homeMall", "999"),
        HomeMallDetailsActivty.class);
    assertEquals("商家不存在", waitForToast());
    // The loading dialog must be dismissed on the failure path too; otherwise it would stay
    // showing over the screen.
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }
}
