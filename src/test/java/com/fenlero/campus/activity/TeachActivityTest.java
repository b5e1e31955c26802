/*
 * Tests the teacher list screen against the stub server's teachers. teachers waits for the first
 * page of 10, cell builds a fresh row for one position and returns one of its text views, and
 * requests and lastRequest count or fetch logged requests to a path. The tests cover paging to 12,
 * a row opening its HTML description, a recycled row dropping an earlier photo, a search whose
 * paging request keeps the name, favouring once per user, and a favour tap with no login sending
 * nothing.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class TeachActivityTest extends AppTest {

  private static TextView cell(PullToRefreshListView lv, int i, int id) {
    // Each call builds a new row, so a read after a change shows the adapter's current data for
    // that position.
    return (TextView) adapter(lv).getView(i, null, lv.getRefreshableView()).findViewById(id);
  }

  private static long requests(String path) {
    // Counts the log lines containing path; a count that does not change shows a tap sent no
    // request.
    return server.log().stream().filter(l -> l.contains(path)).count();
  }

  private static String lastRequest(String path) {
    List<String> log = server.log();
    for (int i = log.size() - 1; i >= 0; i--) {
      if (log.get(i).contains(path)) return log.get(i);
    }
    return null;
  }

  private PullToRefreshListView teachers(TeachActivity a) throws Exception {
    PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv);
    waitUntil(() -> adapter(lv).getCount() == 10);
    return lv;
  }

  @Test
  public void listsTeachersPageByPageAndARowOpensTheDescription() throws Exception {
    TeachActivity a = start(TeachActivity.class);
    assertEquals("教师介绍", ((TextView) a.findViewById(R.id.top_title)).getText().toString());
    PullToRefreshListView lv = teachers(a);
    assertEquals("张伟", cell(lv, 0, R.id.tv_title).getText().toString());
    assertEquals("教授 计算机系主任", cell(lv, 0, R.id.tv_des).getText().toString());
    pullUp(lv);
    waitUntil(() -> adapter(lv).getCount() == 12);
    // 孙鹏, the 12th teacher, has a favour count of 0.
    assertEquals("0", cell(lv, 11, R.id.tv_top).getText().toString());

    // List position 2 must open 王芳's description.
    lv.getRefreshableView().performItemClick(null, 2, 0);
    Intent web = waitForStarted();
    assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
    assertEquals("<p>王芳，副教授，讲授数据结构。</p>", web.getStringExtra("des"));
  }

  @Test
  public void aRecycledRowOfATeacherWithoutAPhotoShowsNoOtherPhoto() throws Exception {
    PullToRefreshListView lv = teachers(start(TeachActivity.class));
    pullUp(lv);
    waitUntil(() -> adapter(lv).getCount() == 12);
    // The row is kept so the next getView can reuse it as convertView.
    View row = adapter(lv).getView(0, null, lv.getRefreshableView());
    ImageView photo = (ImageView) row.findViewById(R.id.iv_logo);
    waitUntil(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.school08_content_img_bg); // 张伟's photo
    adapter(lv).getView(11, row, lv.getRefreshableView()); // 孙鹏 has no photo
    // Reused for a teacher without a photo, the row must show the placeholder again rather than
    // 张伟's photo.
    assertEquals(R.drawable.school08_content_img_bg, shadowOf(photo.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void searchShowsMatchesAndPagingKeepsTheName() throws Exception {
    TeachActivity a = start(TeachActivity.class);
    PullToRefreshListView lv = teachers(a);
    type(a, R.id.et_key, "王");
    assertEquals(View.GONE, a.findViewById(R.id.ly_key).getVisibility());
    click(a, R.id.ib_key);
    waitUntil(() -> adapter(lv).getCount() == 1);
    assertEquals("王芳", cell(lv, 0, R.id.tv_title).getText().toString());
    pullUp(lv);
    waitForReplies();
    // The paging request still carries teaName=王, and no rows are added because the one match fits
    // on one page.
    assertTrue(lastRequest("getTeachers").contains("teaName=王"));
    assertEquals(1, adapter(lv).getCount());
  }

  @Test
  public void favourCountsOncePerUser() throws Exception {
    loggedIn("13510000001", "小李");
    TeachActivity a = start(TeachActivity.class);
    PullToRefreshListView lv = teachers(a);
    // Position 2's count is read before the tap; the check after it expects exactly one more.
    int before = Integer.parseInt(cell(lv, 2, R.id.tv_top).getText().toString());
    cell(lv, 2, R.id.tv_top).performClick();
    assertEquals("操作成功", waitForToast());
    assertEquals(String.valueOf(before + 1), cell(lv, 2, R.id.tv_top).getText().toString());

    // The reset makes the second wait need a new toast.
    ShadowToast.reset();
    cell(lv, 2, R.id.tv_top).performClick();
    assertEquals("您已经赞过了", waitForToast());
    // The second tap is refused, and the count stays at before + 1.
    assertEquals(String.valueOf(before + 1), cell(lv, 2, R.id.tv_top).getText().toString());
  }

  @Test
  public void favourNeedsALogin() throws Exception {
    TeachActivity a = start(TeachActivity.class);
    PullToRefreshListView lv = teachers(a);
    // Counting first keeps earlier favour requests out of the comparison.
    long favours = requests("saveTeacherFavour");
    cell(lv, 0, R.id.tv_top).performClick();
    waitForReplies();
    assertEquals(favours, requests("saveTeacherFavour"));
    // No toast either: without a login the tap neither sends a request nor reports anything.
    assertNull(ShadowToast.getTextOfLatestToast());
  }
}
