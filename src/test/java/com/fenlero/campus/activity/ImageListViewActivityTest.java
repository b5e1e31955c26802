/*
 * Starts the unit list for a type and checks that rows show each unit's title and description. A
 * row click must open the unit detail carrying its type, id, title and HTML description. A
 * recycled row for a unit without a picture must fall back to the placeholder drawable instead of
 * keeping the previous unit's picture.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The school's units: majors, organisations, clubs and recruiting companies. */
public class ImageListViewActivityTest extends AppTest {

  /**
   * Builds a fresh row for item i with no convertView and reads one TextView from it, so the check
   * does not depend on which rows are laid out.
   */
  private static String text(PullToRefreshListView lv, int i, int id) {
    return ((TextView) adapter(lv).getView(i, null, lv.getRefreshableView()).findViewById(id)).getText().toString();
  }

  /** As the school menu starts it: a Bundle under "type". */
  private static ImageListViewActivity open(int type) {
    // The type goes inside a nested Bundle under "type" rather than as a plain int extra, so the
    // screen must read it from there.
    Bundle b = new Bundle();
    b.putInt("type", type);
    return start(new Intent(RuntimeEnvironment.getApplication(), ImageListViewActivity.class).putExtra("type", b),
        ImageListViewActivity.class);
  }

  @Test
  public void majorsAreListedAndARowOpensTheUnitsDetail() throws Exception {
    ImageListViewActivity a = open(1);
    PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv);
    waitUntil(() -> adapter(lv).getCount() == 3);
    assertEquals("专业介绍", ((TextView) a.findViewById(R.id.top_title)).getText().toString());
    assertEquals("计算机科学与技术", text(lv, 0, R.id.tv_title));
    assertEquals("信息工程学院", text(lv, 0, R.id.tv_des));
    // Position 3 counts the list's header views; the unit it lands on must be passed on with its
    // type, id, title and HTML description.
    lv.getRefreshableView().performItemClick(null, 3, 0);
    Intent detail = waitForStarted();
    assertEquals(ImageListViewInfoActivity2.class.getName(), detail.getComponent().getClassName());
    assertEquals(1, detail.getIntExtra("type", 0));
    assertEquals(3, detail.getIntExtra("unit_id", 0));
    assertEquals("会计学", detail.getStringExtra("title"));
    assertEquals("<p>会计学专业培养财务与审计方面的专门人才。</p>", detail.getStringExtra("des"));
  }

  @Test
  public void aRecycledRowOfAUnitWithoutAPictureShowsNoOtherUnitsPicture() throws Exception {
    PullToRefreshListView lv = (PullToRefreshListView) open(4).findViewById(R.id.lv);
    waitUntil(() -> adapter(lv).getCount() == 3);
    // The row built for item 0 is kept and reused below as the convertView for item 2.
    View row = adapter(lv).getView(0, null, lv.getRefreshableView());
    ImageView logo = (ImageView) row.findViewById(R.id.iv_logo);
    // Waits until item 0's own picture has loaded, meaning the logo is no longer drawn from the
    // placeholder resource.
    waitUntil(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.school05_content_logo_bg); // u8's picture
    adapter(lv).getView(2, row, lv.getRefreshableView()); // 示例物流 has no picture
    // Binding item 2 into that same view must reset the logo to the placeholder; otherwise the
    // recycled row would still show item 0's picture.
    assertEquals(R.drawable.school05_content_logo_bg, shadowOf(logo.getDrawable()).getCreatedFromResId());
  }
}
