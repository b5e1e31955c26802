/*
 * Tests the timetable list screen and its detail screen against the stub server's school info.
 * Rows are read by asking the adapter for a fresh view and taking its des text, and lastRequest
 * scans the server log from the end for the newest request to a path. The tests cover paging from
 * 10 to 12 rows, a row opening a detail whose web view shows its text, a search whose paging
 * request keeps the term, and the toast for an empty search.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The timetable (SyllabusActivity) and its detail (IntroductionItemActivity). */
public class SyllabusActivityTest extends AppTest {

  private static String text(PullToRefreshListView lv, int i) {
    // A null convertView builds a new row, so the text does not depend on which rows are on
    // screen.
    return ((TextView) adapter(lv).getView(i, null, lv.getRefreshableView()).findViewById(R.id.tv_des)).getText()
        .toString();
  }

  private static String lastRequest(String path) {
    List<String> log = server.log();
    // Walking backwards returns the newest match; the method returns null if the path was never
    // requested.
    for (int i = log.size() - 1; i >= 0; i--) {
      if (log.get(i).contains(path)) return log.get(i);
    }
    return null;
  }

  @Test
  public void listsTheTimetableAndARowShowsItsDetail() throws Exception {
    SyllabusActivity a = start(SyllabusActivity.class);
    assertEquals("课程表", ((TextView) a.findViewById(R.id.top_title)).getText().toString());
    PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv);
    waitUntil(() -> adapter(lv).getCount() == 10);
    assertEquals("计算机1班：周一 高等数学，周二 C语言程序设计，周三 大学英语", text(lv, 0));
    // Pulling up adds the remaining two rows, for 12.
    pullUp(lv);
    waitUntil(() -> adapter(lv).getCount() == 12);

    lv.getRefreshableView().performItemClick(null, 1, 0);
    Intent detail = waitForStarted();
    assertEquals(IntroductionItemActivity.class.getName(), detail.getComponent().getClassName());
    IntroductionItemActivity d = start(detail, IntroductionItemActivity.class);
    // The detail screen loads its text into the web view with a base URL, and the check reads the
    // data of that last call.
    assertTrue(shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
        .contains("计算机1班：周一 高等数学"));
  }

  @Test
  public void searchShowsMatchesAndPagingKeepsTheTerm() throws Exception {
    SyllabusActivity a = start(SyllabusActivity.class);
    PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv);
    waitUntil(() -> adapter(lv).getCount() == 10);
    type(a, R.id.et_key, "会计");
    // Typing alone leaves ly_key hidden; the search runs only on the ib_key click.
    assertEquals(View.GONE, a.findViewById(R.id.ly_key).getVisibility());
    click(a, R.id.ib_key);
    waitUntil(() -> adapter(lv).getCount() == 2);
    assertTrue(text(lv, 1).startsWith("会计2班"));
    pullUp(lv);
    waitForReplies();
    // The paging request still carries name=会计, and no rows are added because both matches fit on
    // one page.
    assertTrue(lastRequest("getAllSchoolInfo").contains("name=会计"));
    assertEquals(2, adapter(lv).getCount());
  }

  @Test
  public void emptySearchAsksForText() throws Exception {
    SyllabusActivity a = start(SyllabusActivity.class);
    click(a, R.id.ib_key);
    assertEquals("请输入搜索的内容", waitForToast());
  }
}
