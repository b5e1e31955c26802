package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.Topic;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stubserver.TopicRoutes;

public class FriendShipActivity2Test extends AppTest {

  private static FriendShipActivity2 open(int type) {
    return start(new Intent().putExtra("type", type), FriendShipActivity2.class);
  }

  private static void topics(Map<String, Object> author, String prefix, int count, int category) {
    for (int i = 1; i <= count; i++) {
      TopicRoutes.addTopic(server, (String) author.get("account_id"), "title", prefix + i, "", category, 0);
    }
  }

  private static List<PullToRefreshListView> lists(View v, List<PullToRefreshListView> found) {
    if (v instanceof PullToRefreshListView) found.add((PullToRefreshListView) v);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), found);
    }
    return found;
  }

  private static ListAdapter rows(PullToRefreshListView v) {
    ListAdapter a = v.getRefreshableView().getAdapter();
    return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
  }

  /** The shown feed list whose rows are topics with this content prefix. */
  private static PullToRefreshListView feed(Activity a, String prefix) throws Exception {
    final PullToRefreshListView[] list = new PullToRefreshListView[1];
    waitUntil(() -> {
      for (PullToRefreshListView v : lists(a.getWindow().getDecorView(), new ArrayList<PullToRefreshListView>())) {
        if (v.isShown() && rows(v).getCount() > 0 && ((Topic) rows(v).getItem(0)).getContent().startsWith(prefix)) {
          list[0] = v;
          return true;
        }
      }
      return false;
    });
    return list[0];
  }

  /** The list of the feed page at this tab position. */
  private static PullToRefreshListView tab(Activity a, int position) throws Exception {
    final PullToRefreshListView[] list = new PullToRefreshListView[1];
    waitUntil(() -> {
      for (PullToRefreshListView v : lists(a.getWindow().getDecorView(), new ArrayList<PullToRefreshListView>())) {
        Field f = listener(v).getClass().getDeclaredField("position");
        f.setAccessible(true);
        if (v.isShown() && f.getInt(listener(v)) == position) list[0] = v;
      }
      return list[0] != null;
    });
    return list[0];
  }

  @SuppressWarnings("unchecked")
  private static PullToRefreshBase.OnRefreshListener2<ListView> listener(PullToRefreshListView v) throws Exception {
    Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
    f.setAccessible(true);
    return (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v);
  }

  private static void waitForCount(PullToRefreshListView v, int n) throws Exception {
    waitUntil(() -> rows(v).getCount() == n);
  }

  @Test
  public void squareTabListsTopicsRefreshesAndLoadsMore() throws Exception {
    loggedIn("13520000001", "广场一");
    Map<String, Object> author = server.store.addAccount("13520000002", "secret1", "作者甲", "1");
    topics(author, "学习帖", 12, 2);
    FriendShipActivity2 a = open(0);
    click(a, R.id.top3);
    PullToRefreshListView list = tab(a, 2);
    waitForCount(list, 10);
    assertEquals(10, rows(list).getCount());
    assertEquals("学习帖12", ((Topic) rows(list).getItem(0)).getContent());

    listener(list).onPullUpToRefresh(list);
    waitForCount(list, 12);
    assertEquals("学习帖1", ((Topic) rows(list).getItem(11)).getContent());

    topics(author, "学习帖新", 1, 2);
    listener(list).onPullDownToRefresh(list);
    waitUntil(() -> ((Topic) rows(list).getItem(0)).getContent().equals("学习帖新1"));
    assertEquals(10, rows(list).getCount());
  }

  @Test
  public void moreAfterTheLastPageSaysSo() throws Exception {
    loggedIn("13520000003", "广场二");
    Map<String, Object> author = server.store.addAccount("13520000004", "secret1", "作者乙", "1");
    topics(author, "生活帖", 3, 3);
    FriendShipActivity2 a = open(0);
    click(a, R.id.top4);
    PullToRefreshListView list = tab(a, 3);
    waitForCount(list, 3);
    ShadowToast.reset();
    listener(list).onPullUpToRefresh(list);
    assertEquals("没有更多帖子了", waitForToast());
    assertEquals(3, rows(list).getCount());
  }

  @Test
  public void keywordSearchFindsTopicsAndItsMoreLoadsTheNextPage() throws Exception {
    loggedIn("13520000005", "广场三");
    Map<String, Object> author = server.store.addAccount("13520000006", "secret1", "作者丙", "1");
    topics(author, "卖1352号自行车", 12, 0);
    topics(author, "别的帖", 1, 0);
    FriendShipActivity2 a = open(0);
    PullToRefreshListView list = tab(a, 0);
    View page = (View) list.getParent();
    ((TextView) page.findViewById(R.id.edit)).setText("1352号自行车");
    page.findViewById(R.id.btn_search).performClick();
    waitUntil(() -> rows(list).getCount() == 10 && ((Topic) rows(list).getItem(0)).getContent().startsWith("卖"));
    listener(list).onPullUpToRefresh(list);
    waitForCount(list, 12);
    assertEquals("卖1352号自行车1", ((Topic) rows(list).getItem(11)).getContent());
  }

  @Test
  public void rowOpensTheTopicAndItsHeadTheAuthorsPage() throws Exception {
    loggedIn("13520000007", "广场四");
    Map<String, Object> author = server.store.addAccount("13520000008", "secret1", "作者丁", "1");
    topics(author, "情感帖", 1, 4);
    FriendShipActivity2 a = open(0);
    click(a, R.id.top5);
    PullToRefreshListView list = tab(a, 4);
    waitForCount(list, 1);
    ListView lv = list.getRefreshableView();
    View row = lv.getAdapter().getView(1, null, lv);
    assertEquals("作者丁", ((TextView) row.findViewById(R.id.name)).getText().toString());
    assertEquals("情感帖1", ((TextView) row.findViewById(R.id.content)).getText().toString());

    lv.performItemClick(row, 1, 1);
    Intent detail = waitForStarted();
    assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals("情感帖1", ((Topic) detail.getSerializableExtra("topic")).getContent());

    row.findViewById(R.id.head).performClick();
    Intent page = waitForStarted();
    assertEquals(CenterUserPageActivity2.class.getName(), page.getComponent().getClassName());
    assertEquals(author.get("account_id"), page.getStringExtra("accountId"));
  }
}
