/*
 * Starts the non-fragment unit detail with type, title, HTML description and unit id extras. It
 * checks the title, both tab labels, and that the description is loaded into the WebView. It then
 * switches to the member tab: the WebView container is removed from layout, and the list loads two
 * members whose rows show name, role and a number. Finally, a member click must open a web page
 * with that member's title and description.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** A unit's detail: its introduction and its members. */
public class ImageListViewInfoActivity2Test extends AppTest {

  /**
   * Builds a fresh row for item i with no convertView and reads one TextView from it.
   */
  private static String text(PullToRefreshListView lv, int i, int id) {
    return ((TextView) adapter(lv).getView(i, null, lv.getRefreshableView()).findViewById(id)).getText().toString();
  }

  private static String text(ImageListViewInfoActivity2 a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void showsTheIntroductionThenTheMembersAndAMembersPage() throws Exception {
    Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageListViewInfoActivity2.class).putExtra("type", 2)
        .putExtra("title", "学生会").putExtra("des", "<p>学生会是学生自我管理的组织。</p>").putExtra("unit_id", 4);
    ImageListViewInfoActivity2 a = start(i, ImageListViewInfoActivity2.class);
    assertEquals("学生会", text(a, R.id.top_title));
    // The tab labels are checked for a unit of type 2.
    assertEquals("组织介绍", text(a, R.id.tv_1));
    assertEquals("组织成员", text(a, R.id.tv_2));
    // The description must reach the WebView through loadDataWithBaseURL, whose recorded data is
    // searched here.
    assertTrue(shadowOf((WebView) a.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data
        .contains("<p>学生会是学生自我管理的组织。</p>"));

    click(a, R.id.ly2);
    // The introduction container must become GONE, taking no space, once the member tab is chosen.
    assertEquals(View.GONE, a.findViewById(R.id.ly_webView).getVisibility());
    PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv);
    waitUntil(() -> adapter(lv).getCount() == 2);
    assertEquals("林晓", text(lv, 0, R.id.tv_title));
    assertEquals("学生会主席", text(lv, 0, R.id.tv_des));
    assertEquals("3", text(lv, 0, R.id.tv_top));

    // Position 2 counts the list's header views; the member opened must be a different one from
    // row 0, with its own title and description.
    lv.getRefreshableView().performItemClick(null, 2, 0);
    Intent member = waitForStarted();
    assertEquals(WebActivity.class.getName(), member.getComponent().getClassName());
    assertEquals("何雨", member.getStringExtra("title"));
    assertEquals("<p>何雨，会计2班，学习部部长。</p>", member.getStringExtra("des"));
  }
}
