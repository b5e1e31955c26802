package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.utils.VolleyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class TeachActivityTest extends AppTest {

  private static ListAdapter rows(PullToRefreshListView lv) {
    ListAdapter a = lv.getRefreshableView().getAdapter();
    return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
  }

  private static TextView cell(PullToRefreshListView lv, int i, int id) {
    return (TextView) rows(lv).getView(i, null, lv.getRefreshableView()).findViewById(id);
  }

  @SuppressWarnings("unchecked")
  private static void pullUp(PullToRefreshListView lv) throws Exception {
    Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
    f.setAccessible(true);
    ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(lv)).onPullUpToRefresh(lv);
  }

  private static void waitForReplies() throws Exception {
    Field q = VolleyUtils.class.getDeclaredField("mQueue");
    q.setAccessible(true);
    Field c = RequestQueue.class.getDeclaredField("mCurrentRequests");
    c.setAccessible(true);
    final Set<?> current = (Set<?>) c.get(q.get(null));
    waitUntil(() -> {
      synchronized (current) {
        return current.isEmpty();
      }
    });
  }

  private static long requests(String path) {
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
    waitUntil(() -> rows(lv).getCount() == 10);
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
    waitUntil(() -> rows(lv).getCount() == 12);
    assertEquals("0", cell(lv, 11, R.id.tv_top).getText().toString());

    lv.getRefreshableView().performItemClick(null, 2, 0);
    Intent web = waitForStarted();
    assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
    assertEquals("<p>王芳，副教授，讲授数据结构。</p>", web.getStringExtra("des"));
  }

  @Test
  public void searchShowsMatchesAndPagingKeepsTheName() throws Exception {
    TeachActivity a = start(TeachActivity.class);
    PullToRefreshListView lv = teachers(a);
    type(a, R.id.et_key, "王");
    assertEquals(View.GONE, a.findViewById(R.id.ly_key).getVisibility());
    click(a, R.id.ib_key);
    waitUntil(() -> rows(lv).getCount() == 1);
    assertEquals("王芳", cell(lv, 0, R.id.tv_title).getText().toString());
    pullUp(lv);
    waitForReplies();
    assertTrue(lastRequest("getTeachers").contains("teaName=王"));
    assertEquals(1, rows(lv).getCount());
  }

  @Test
  public void favourCountsOncePerUser() throws Exception {
    loggedIn("13510000001", "小李");
    TeachActivity a = start(TeachActivity.class);
    PullToRefreshListView lv = teachers(a);
    int before = Integer.parseInt(cell(lv, 2, R.id.tv_top).getText().toString());
    cell(lv, 2, R.id.tv_top).performClick();
    assertEquals("操作成功", waitForToast());
    assertEquals(String.valueOf(before + 1), cell(lv, 2, R.id.tv_top).getText().toString());

    ShadowToast.reset();
    cell(lv, 2, R.id.tv_top).performClick();
    assertEquals("您已经赞过了", waitForToast());
    assertEquals(String.valueOf(before + 1), cell(lv, 2, R.id.tv_top).getText().toString());
  }

  @Test
  public void favourNeedsALogin() throws Exception {
    TeachActivity a = start(TeachActivity.class);
    PullToRefreshListView lv = teachers(a);
    long favours = requests("saveTeacherFavour");
    cell(lv, 0, R.id.tv_top).performClick();
    waitForReplies();
    assertEquals(favours, requests("saveTeacherFavour"));
    assertNull(ShadowToast.getTextOfLatestToast());
  }
}
