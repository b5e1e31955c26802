/*
 * Checks the feed screen's square and friends pages against topics seeded in the stub server.
 * Square tab position n lists topics of category n, buttons top2 to top5 choose positions 1 to 4,
 * and the type extra picks square (0) or friends (1) at start. The tab helper finds the shown list
 * by its pull listener's class and that listener's private position field, which it reads by
 * reflection. The row helper binds a fresh row view for a topic's content, so each read sees the
 * adapter's current data. Tests drive loading through the listener's pull callbacks and read the
 * results from the list adapters.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.Topic;
import com.fenlero.campus.fragment.FriendFragmentItem;
import com.fenlero.campus.fragment.SquareFragmentItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stubserver.TopicRoutes;

public class FriendShipActivity2Test extends AppTest {

  private static FriendShipActivity2 open(int type) {
    return start(new Intent().putExtra("type", type), FriendShipActivity2.class);
  }

  /**
   * Adds the followed id to the follower's set in the store's follows map, which both the friends
   * feed and the followers list read.
   */
  private static void follow(Map<String, Object> follower, Map<String, Object> followed) {
    server.store.set(server.store.follows, (String) follower.get("account_id")).add((String) followed.get("account_id"));
  }

  /**
   * Adds count topics whose content is prefix plus 1 to count, so the last one added, prefix plus
   * count, is the newest.
   */
  private static void topics(Map<String, Object> author, String prefix, int count, int category) {
    for (int i = 1; i <= count; i++) {
      TopicRoutes.addTopic(server, (String) author.get("account_id"), "title", prefix + i, "", category, 0);
    }
  }

  /** The shown list of the square feed page at this tab position, once every page's load is answered. */
  static PullToRefreshListView tab(Activity a, int position) throws Exception {
    return tab(a, SquareFragmentItem.class, position);
  }

  private static PullToRefreshListView tab(Activity a, Class<?> page, int position) throws Exception {
    // A one-element array holds the match because the lambda can only read effectively final
    // locals.
    final PullToRefreshListView[] list = new PullToRefreshListView[1];
    waitUntil(() -> {
      // Cleared on every poll so that a list which stopped matching is not returned; if several
      // match, the last one in view order wins.
      list[0] = null;
      for (PullToRefreshListView v : lists(a.getWindow().getDecorView())) {
        if (!v.isShown() || listener(v).getClass() != page) continue;
        Field f = page.getDeclaredField("position");
        f.setAccessible(true);
        if (f.getInt(listener(v)) == position) list[0] = v;
      }
      return list[0] != null;
    });
    waitForReplies(); // the pages beside it load too, and an empty one says so in a toast
    return list[0];
  }

  /** A freshly bound row of the topic with this content. */
  private static View row(PullToRefreshListView list, String content) throws Exception {
    ListView lv = list.getRefreshableView();
    waitUntil(() -> {
      for (int i = 0; i < adapter(list).getCount(); i++) {
        if (((Topic) adapter(list).getItem(i)).getContent().equals(content)) return true;
      }
      return false;
    });
    // The ListView's own adapter has one row ahead of the topics, so topic index i is bound at i
    // plus 1; null comes back only if the topic left the adapter after the wait.
    for (int i = 0; i < adapter(list).getCount(); i++) {
      if (((Topic) adapter(list).getItem(i)).getContent().equals(content)) return lv.getAdapter().getView(i + 1, null, lv);
    }
    return null;
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  private static void waitForCount(PullToRefreshListView v, int n) throws Exception {
    // Waits for an exact count, not a minimum.
    waitUntil(() -> adapter(v).getCount() == n);
  }

  @Test
  public void squareTabListsTopicsRefreshesAndLoadsMore() throws Exception {
    loggedIn("13520000001", "广场一");
    Map<String, Object> author = server.store.addAccount("13520000002", "secret1", "作者甲", "1");
    // Twelve category-2 topics fill the first page of ten and leave two for the next; top3 selects
    // tab position 2.
    topics(author, "学习帖", 12, 2);
    FriendShipActivity2 a = open(0);
    click(a, R.id.top3);
    PullToRefreshListView list = tab(a, 2);
    waitForCount(list, 10);
    assertEquals(10, adapter(list).getCount());
    // Newest first: the twelfth topic added heads the list.
    assertEquals("学习帖12", ((Topic) adapter(list).getItem(0)).getContent());

    listener(list).onPullUpToRefresh(list);
    waitForCount(list, 12);
    // The pull-up appends the remaining two, so index 11 holds the oldest topic.
    assertEquals("学习帖1", ((Topic) adapter(list).getItem(11)).getContent());

    topics(author, "学习帖新", 1, 2);
    // Pull-down reloads from the first page, replacing the twelve rows with ten headed by the
    // topic just added.
    listener(list).onPullDownToRefresh(list);
    waitUntil(() -> ((Topic) adapter(list).getItem(0)).getContent().equals("学习帖新1"));
    assertEquals(10, adapter(list).getCount());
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
    // Clears earlier toasts, such as those from empty neighbouring pages, so the toast read next
    // comes from this pull-up.
    ShadowToast.reset();
    listener(list).onPullUpToRefresh(list);
    assertEquals("没有更多帖子了", waitForToast());
    // With only three topics there is no second page, so the list keeps its three rows.
    assertEquals(3, adapter(list).getCount());
  }

  @Test
  public void keywordSearchFindsTopicsAndItsMoreLoadsTheNextPage() throws Exception {
    loggedIn("13520000005", "广场三");
    Map<String, Object> author = server.store.addAccount("13520000006", "secret1", "作者丙", "1");
    // Twelve topics match the keyword and one does not; after the search and one pull-up the count
    // is exactly twelve, so the unmatched topic never joins.
    topics(author, "卖1352号自行车", 12, 0);
    topics(author, "别的帖", 1, 0);
    FriendShipActivity2 a = open(0);
    PullToRefreshListView list = tab(a, 0);
    // The search box and button belong to the page view that holds the list.
    View page = (View) list.getParent();
    ((TextView) page.findViewById(R.id.edit)).setText("1352号自行车");
    page.findViewById(R.id.btn_search).performClick();
    // The wait also checks the first row, so the unfiltered first page of ten cannot satisfy it.
    waitUntil(() -> adapter(list).getCount() == 10 && ((Topic) adapter(list).getItem(0)).getContent().startsWith("卖"));
    listener(list).onPullUpToRefresh(list);
    waitForCount(list, 12);
    assertEquals("卖1352号自行车1", ((Topic) adapter(list).getItem(11)).getContent());
  }

  @Test
  public void rowOpensTheTopicAndItsHeadTheAuthorsPage() throws Exception {
    loggedIn("13520000007", "广场四");
    Map<String, Object> author = server.store.accountByTel("13000000000"); // the seeded official account
    topics(author, "情感帖", 1, 4);
    FriendShipActivity2 a = open(0);
    click(a, R.id.top5);
    PullToRefreshListView list = tab(a, 4);
    waitForCount(list, 1);
    ListView lv = list.getRefreshableView();
    // Position 1 of the ListView's adapter is the first topic, past the one leading row.
    View row = lv.getAdapter().getView(1, null, lv);
    assertEquals("校园官方", ((TextView) row.findViewById(R.id.name)).getText().toString());
    // For this account the row shows the flag and hides the follow button.
    assertEquals(View.VISIBLE, row.findViewById(R.id.tv_flag).getVisibility());
    assertEquals(View.GONE, row.findViewById(R.id.atten).getVisibility());
    assertEquals("情感帖1", ((TextView) row.findViewById(R.id.content)).getText().toString());

    ((View) list.getParent()).findViewById(R.id.head).performClick();
    // The head clicked just above belongs to the page around the list, not to a row, and it starts
    // CenterUserPageActivity, while a row's head starts CenterUserPageActivity2.
    assertEquals(CenterUserPageActivity.class.getName(), waitForStarted().getComponent().getClassName());

    lv.performItemClick(row, 1, 1);
    Intent detail = waitForStarted();
    assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals("情感帖1", ((Topic) detail.getSerializableExtra("topic")).getContent());

    row.findViewById(R.id.head).performClick();
    Intent page = waitForStarted();
    assertEquals(CenterUserPageActivity2.class.getName(), page.getComponent().getClassName());
    assertEquals(author.get("account_id"), page.getStringExtra("accountId"));
    // The row's head passes the author's id and an account category of "1" to the author's page.
    assertEquals("1", page.getStringExtra("accountcategory"));
  }

  @Test
  public void rowFollowsAndBlocksItsAuthor() throws Exception {
    Map<String, Object> me = loggedIn("13520000009", "广场五");
    Map<String, Object> author = server.store.addAccount("13520000010", "secret1", "作者戊", "1");
    topics(author, "校园帖关注", 1, 1);
    FriendShipActivity2 a = open(0);
    click(a, R.id.top2);
    PullToRefreshListView list = tab(a, 1);
    View row = row(list, "校园帖关注1");
    assertEquals("关注", text(row, R.id.atten));
    ShadowToast.reset();
    row.findViewById(R.id.atten).performClick();
    assertEquals("关注成功", waitForToast());
    assertTrue(server.store.follows.get(me.get("account_id")).contains(author.get("account_id")));
    // The button text is read from a newly bound row each time, since the first view holds only
    // what it showed when it was bound.
    waitUntil(() -> text(row(list, "校园帖关注1"), R.id.atten).equals("取消关注"));

    ShadowToast.reset();
    row(list, "校园帖关注1").findViewById(R.id.black).performClick();
    assertEquals("拉黑成功", waitForToast());
    assertTrue(server.store.blocks.get(me.get("account_id")).contains(author.get("account_id")));
    // Blocking the author leaves the row's follow state unchanged.
    assertEquals("取消关注", text(row(list, "校园帖关注1"), R.id.atten));
  }

  @Test
  public void rowLikesTheTopicOnce() throws Exception {
    Map<String, Object> me = loggedIn("13520000011", "广场六");
    Map<String, Object> author = server.store.addAccount("13520000012", "secret1", "作者己", "1");
    topics(author, "校园帖点赞", 1, 1);
    FriendShipActivity2 a = open(0);
    click(a, R.id.top2);
    PullToRefreshListView list = tab(a, 1);
    View row = row(list, "校园帖点赞1");
    ShadowToast.reset();
    row.findViewById(R.id.good).performClick();
    assertEquals("操作成功", waitForToast());
    // The like count is read from a rebound row once the adapter holds the new value.
    waitUntil(() -> text(row(list, "校园帖点赞1"), R.id.good).equals("1"));
    Map<String, Object> liked = null;
    for (Map<String, Object> t : server.store.topics) if (t.get("content").equals("校园帖点赞1")) liked = t;
    // The like is recorded in the store's likes map under the id of the topic found by its
    // content.
    assertTrue(server.store.likes.get(liked.get("topic_id")).contains(me.get("account_id")));

    ShadowToast.reset();
    row(list, "校园帖点赞1").findViewById(R.id.good).performClick();
    // A second like from the same account is refused, and the count stays at 1.
    assertEquals("你已经评价过了", waitForToast());
    assertEquals("1", text(row(list, "校园帖点赞1"), R.id.good));
  }

  @Test
  public void ownTopicIsDeletedFromItsRow() throws Exception {
    Map<String, Object> me = loggedIn("13520000013", "广场七");
    topics(me, "校园帖删除", 1, 1);
    FriendShipActivity2 a = open(0);
    click(a, R.id.top2);
    PullToRefreshListView list = tab(a, 1);
    View row = row(list, "校园帖删除1");
    // The delete control shows because the logged-in account wrote this topic.
    assertEquals(View.VISIBLE, row.findViewById(R.id.tv_delete).getVisibility());
    ShadowToast.reset();
    row.findViewById(R.id.tv_delete).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Deleting goes through a confirmation dialog, and its positive button is pressed here.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertEquals("删除成功!", waitForToast());
    // The topic must be gone both from the shown list and from the store.
    for (int i = 0; i < adapter(list).getCount(); i++) {
      assertFalse(((Topic) adapter(list).getItem(i)).getContent().equals("校园帖删除1"));
    }
    for (Map<String, Object> t : server.store.topics) assertFalse(t.get("content").equals("校园帖删除1"));
  }

  @Test
  public void friendsTabListsTopicsOfFollowedUsers() throws Exception {
    Map<String, Object> me = loggedIn("13520000014", "好友一");
    Map<String, Object> followed = server.store.addAccount("13520000015", "secret1", "关注的人", "1");
    Map<String, Object> other = server.store.addAccount("13520000016", "secret1", "路人", "1");
    follow(me, followed);
    topics(followed, "好友帖", 2, 0);
    // A topic by an account that is not followed must stay out, so the count is exactly two.
    topics(other, "路人帖", 1, 0);
    FriendShipActivity2 a = open(1);
    PullToRefreshListView list = tab(a, FriendFragmentItem.class, 0);
    waitForCount(list, 2);
    assertEquals("好友帖2", ((Topic) adapter(list).getItem(0)).getContent());
    // The author name comes from the followed account's record.
    assertEquals("关注的人", text(row(list, "好友帖1"), R.id.name));
  }

  @Test
  public void followersListAfterMoreStartsAtItsFirstPage() throws Exception {
    Map<String, Object> me = loggedIn("13520000017", "好友二");
    Map<String, Object> followed = server.store.addAccount("13520000018", "secret1", "被关注者", "1");
    Map<String, Object> follower = server.store.addAccount("13520000019", "secret1", "粉丝", "1");
    follow(me, followed);
    follow(follower, me);
    topics(followed, "关注帖", 12, 0);
    topics(follower, "粉丝帖", 1, 0);
    FriendShipActivity2 a = open(1);
    PullToRefreshListView list = tab(a, FriendFragmentItem.class, 0);
    // The pull-up moves the followed list past its first page before the checkbox switches to
    // followers.
    waitForCount(list, 10);
    listener(list).onPullUpToRefresh(list);
    waitForCount(list, 12);

    ((View) list.getParent()).findViewById(R.id.checkBox).performClick();
    // The followers list holds a single topic, and it shows only if its load starts again from the
    // first page.
    waitUntil(() -> adapter(list).getCount() == 1 && ((Topic) adapter(list).getItem(0)).getContent().equals("粉丝帖1"));
  }

  @Test
  public void switchingTabsShowsEachFeedAgain() throws Exception {
    Map<String, Object> me = loggedIn("13520000020", "好友三");
    Map<String, Object> followed = server.store.addAccount("13520000021", "secret1", "切换作者", "1");
    follow(me, followed);
    topics(followed, "切换帖", 1, 0);
    FriendShipActivity2 a = open(0);
    // tab is called inside the wait because the square list is looked up again after each tab
    // switch.
    waitUntil(() -> adapter(tab(a, 0)).getCount() > 0);
    click(a, R.id.tab_friend);
    assertTrue(a.findViewById(R.id.tab_friend).isSelected());
    // Each switch back must load the friends feed again rather than show an empty page.
    waitForCount(tab(a, FriendFragmentItem.class, 0), 1);
    click(a, R.id.tab_square);
    waitUntil(() -> adapter(tab(a, 0)).getCount() > 0);
    click(a, R.id.tab_friend);
    waitForCount(tab(a, FriendFragmentItem.class, 0), 1);
  }

  @Test
  public void loggedOutFeedsShowWithoutCrashing() throws Exception {
    // There is no loggedIn call, so both feeds load without an account.
    Map<String, Object> author = server.store.addAccount("13520000022", "secret1", "游客作者", "1");
    topics(author, "游客帖", 1, 0);
    FriendShipActivity2 a = open(0);
    assertEquals("游客作者", text(row(tab(a, 0), "游客帖1"), R.id.name));
    click(a, R.id.tab_friend);
    assertTrue(tab(a, FriendFragmentItem.class, 0).isShown());
  }

  @Test
  public void recreatedActivityShowsOnlyThePageOfTheLastTab() throws Exception {
    loggedIn("13520000023", "好友四");
    // A controller is built directly so the activity can be recreated after the tab switch.
    ActivityController<FriendShipActivity2> c = Robolectric.buildActivity(FriendShipActivity2.class,
        new Intent(RuntimeEnvironment.getApplication(), FriendShipActivity2.class).putExtra("type", 0)).setup();
    click(c.get(), R.id.tab_friend);
    // Answers the friends page's requests before the activity is recreated.
    waitForReplies();
    FriendShipActivity2 a = c.recreate().get();
    shadowOf(Looper.getMainLooper()).idle();
    // A single child in the main container means the recreated activity shows one page, the
    // friends one, not both.
    assertEquals(1, ((ViewGroup) a.findViewById(R.id.ly_main)).getChildCount());
    assertTrue(a.findViewById(R.id.tab_friend).isSelected());
    assertFalse(a.findViewById(R.id.tab_square).isSelected());
    // The recreated page's requests are answered before the test ends.
    waitForReplies();
  }

  @Test
  public void friendPagesComeBackWhenTheirViewIsMadeAgain() throws Exception {
    Map<String, Object> me = loggedIn("13520000024", "好友五");
    Map<String, Object> followed = server.store.addAccount("13520000025", "secret1", "重建作者", "1");
    follow(me, followed);
    topics(followed, "重建帖", 1, 0);
    FriendShipActivity2 a = open(1);
    waitForCount(tab(a, FriendFragmentItem.class, 0), 1);
    FragmentManager fm = a.getSupportFragmentManager();
    Fragment page = fm.findFragmentById(R.id.ly_main);
    // Detaching and then attaching the page fragment destroys and remakes its view; the main
    // looper is idled after each commit so the transaction runs.
    fm.beginTransaction().detach(page).commit();
    shadowOf(Looper.getMainLooper()).idle();
    fm.beginTransaction().attach(page).commit();
    shadowOf(Looper.getMainLooper()).idle();
    // The remade view must show the friends feed again with its one topic.
    waitForCount(tab(a, FriendFragmentItem.class, 0), 1);
  }
}
