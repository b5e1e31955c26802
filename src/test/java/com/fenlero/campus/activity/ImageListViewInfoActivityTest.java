/*
 * Drives the fragment-based unit detail, where tabs switch between a web fragment showing the HTML
 * description and a list fragment showing the unit's members. The first test checks the
 * description, the tab selection, the single member row and that member's web page. The second
 * test recreates the activity: restoration must leave one fragment in the main container, and the
 * member tab must still load after a second recreate.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The fragment version of a unit's detail: WebFragment and ImageListViewInfoFragment in tabs. */
public class ImageListViewInfoActivityTest extends AppTest {

  /**
   * Intent for the club unit, type 3 and unit id 6, shared by both tests.
   */
  private static Intent basketball() {
    return new Intent(RuntimeEnvironment.getApplication(), ImageListViewInfoActivity.class).putExtra("type", 3)
        .putExtra("title", "篮球社").putExtra("des", "<p>篮球社每周三训练。</p>").putExtra("unit_id", 6);
  }

  @Test
  public void tabsShowTheIntroductionAndTheMembers() throws Exception {
    ImageListViewInfoActivity a = start(basketball(), ImageListViewInfoActivity.class);
    assertEquals("篮球社", ((TextView) a.findViewById(R.id.top_title)).getText().toString());
    // The fragment loads its HTML only after it is attached, so the test waits for a recorded load
    // instead of asserting at once.
    waitUntil(() -> shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
    assertTrue(shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
        .contains("<p>篮球社每周三训练。</p>"));

    click(a, R.id.ly2);
    // Clicking the tab must also mark it selected.
    assertTrue(a.findViewById(R.id.ly2).isSelected());
    PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv);
    waitUntil(() -> adapter(lv).getCount() == 1);
    TextView name = (TextView) adapter(lv).getView(0, null, lv.getRefreshableView()).findViewById(R.id.tv_title);
    assertEquals("马超", name.getText().toString());
    // Position 1 is the only member once the header view is counted.
    lv.getRefreshableView().performItemClick(null, 1, 0);
    Intent member = waitForStarted();
    assertEquals(WebActivity.class.getName(), member.getComponent().getClassName());
    assertEquals("<p>马超，机械2班，篮球社社长。</p>", member.getStringExtra("des"));
  }

  @Test
  public void aRecreatedScreenKeepsOneTabAndItsMembers() throws Exception {
    ActivityController<ImageListViewInfoActivity> c = Robolectric.buildActivity(ImageListViewInfoActivity.class, basketball()).setup();
    // Recreating restores fragments from saved state. If the activity also added fresh ones in
    // onCreate, the container would hold two, which the count of one rules out.
    c.recreate();
    assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.ly_main)).getChildCount());
    click(c.get(), R.id.ly2);
    // A second recreate with the member tab chosen; the member list must still load and still open
    // a member's page.
    c.recreate();
    PullToRefreshListView lv = (PullToRefreshListView) c.get().findViewById(R.id.lv);
    waitUntil(() -> adapter(lv).getCount() == 1);
    lv.getRefreshableView().performItemClick(null, 1, 0);
    assertEquals(WebActivity.class.getName(), waitForStarted().getComponent().getClassName());
  }
}
