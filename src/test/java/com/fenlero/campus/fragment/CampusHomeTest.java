/*
 * Checks the campus home screen. This covers the news list and its paging, the weather and date
 * header, the stored school info, news rows opening their page, and each school menu entry
 * starting its screen. news starts CampusActivity and waits for a non-empty news list, keeping the
 * activity in a so tests can read its other views.
 */
package com.fenlero.campus.fragment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.content.Intent;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.activity.CampusActivity;
import com.fenlero.campus.activity.ImageListViewActivity;
import com.fenlero.campus.activity.IntroductionActivity;
import com.fenlero.campus.activity.SyllabusActivity;
import com.fenlero.campus.activity.TeachActivity;
import com.fenlero.campus.activity.WebActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The campus home: SlidingMenuFragment with LeftFragment (school menu) and CenterFragment (news). */
public class CampusHomeTest extends AppTest {

  private static String title(PullToRefreshListView lv, int i) {
    // Builds a fresh row view for position i from the adapter and reads its title.
    return ((TextView) adapter(lv).getView(i, null, lv.getRefreshableView()).findViewById(R.id.tv_title)).getText()
        .toString();
  }

  private CampusActivity a;

  private PullToRefreshListView news() throws Exception {
    a = start(CampusActivity.class);
    waitUntil(() -> a.findViewById(R.id.lv) != null
        && adapter((PullToRefreshListView) a.findViewById(R.id.lv)).getCount() > 0);
    return (PullToRefreshListView) a.findViewById(R.id.lv);
  }

  @Test
  public void showsNewsWeatherAndDateAndKeepsTheSchool() throws Exception {
    PullToRefreshListView lv = news();
    // The first page holds 10 news items.
    assertEquals(10, adapter(lv).getCount());
    assertEquals("我校举行2024年秋季开学典礼", title(lv, 0));
    waitUntil(() -> ((TextView) a.findViewById(R.id.tv_wheather_status1)).getText().length() > 0);
    assertEquals("多云", ((TextView) a.findViewById(R.id.tv_wheather_status1)).getText().toString());
    assertEquals("23°C ", ((TextView) a.findViewById(R.id.tv_wheather_temperature1)).getText().toString());
    // Whatever today's date is, it must read as year, month and day, each followed by its Chinese
    // unit sign.
    assertEquals(true, ((TextView) a.findViewById(R.id.tv_date_show)).getText().toString().matches("\\d{4}年\\d+月\\d+日"));
    // schoolInfo is static and filled asynchronously, so it is polled.
    waitUntil(() -> CampusApp.schoolInfo != null);
    assertEquals("示例大学", CampusApp.schoolInfo.getName());
  }

  @Test
  public void pullUpShowsTheNextPageAndPullDownReloadsIt() throws Exception {
    PullToRefreshListView lv = news();
    listener(lv).onPullUpToRefresh(lv);
    // The next page holds two items and replaces the first page rather than extending it.
    waitUntil(() -> adapter(lv).getCount() == 2);
    assertEquals("校园歌手大赛决赛举行", title(lv, 0));
    listener(lv).onPullUpToRefresh(lv); // past the last page: refused, and the shown page stays
    assertEquals("没有更多了", waitForToast());
    assertEquals(2, adapter(lv).getCount());
    listener(lv).onPullDownToRefresh(lv);
    // A pull-down reloads the page being shown, so the second page's first title stays.
    waitForReplies();
    assertEquals("校园歌手大赛决赛举行", title(lv, 0));
  }

  @Test
  public void newsRowOpensItsPage() throws Exception {
    PullToRefreshListView lv = news();
    // The clicked row's title and HTML are passed on as "title" and "des".
    lv.getRefreshableView().performItemClick(null, 2, 0);
    Intent web = waitForStarted();
    assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
    assertEquals("新生军训圆满结束", web.getStringExtra("title"));
    assertEquals("<p>为期两周的新生军训于今日圆满结束。</p>", web.getStringExtra("des"));
  }

  @Test
  public void schoolMenuOpensTheSchoolPages() throws Exception {
    a = start(CampusActivity.class);
    waitUntil(() -> a.findViewById(R.id.sliding_left_ly1) != null);
    click(a, R.id.sliding_left_ly1);
    Intent intro = waitForStarted();
    assertEquals(WebActivity.class.getName(), intro.getComponent().getClassName());
    // Entry 1 opens the school introduction with type -1 and stays selected.
    assertEquals(-1, intro.getIntExtra("type", 0));
    assertEquals(true, a.findViewById(R.id.sliding_left_ly1).isSelected());
    click(a, R.id.sliding_left_ly2);
    assertEquals(SyllabusActivity.class.getName(), waitForStarted().getComponent().getClassName());
    int[] units = {R.id.sliding_left_ly3, R.id.sliding_left_ly4, R.id.sliding_left_ly5, R.id.sliding_left_ly8};
    // Entries 3, 4, 5 and 8 each open the image list, with Bundle type 1, 2, 3 and 4 in that
    // order.
    for (int i = 0; i < units.length; i++) {
      click(a, units[i]);
      Intent list = waitForStarted();
      assertEquals(ImageListViewActivity.class.getName(), list.getComponent().getClassName());
      assertEquals(i + 1, list.getBundleExtra("type").getInt("type"));
    }
    click(a, R.id.sliding_left_ly6);
    assertEquals(TeachActivity.class.getName(), waitForStarted().getComponent().getClassName());
    click(a, R.id.sliding_left_ly7);
    assertEquals(IntroductionActivity.class.getName(), waitForStarted().getComponent().getClassName());
  }
}
