/*
 * Drives the topic detail screen against the stub campus server. Each test seeds accounts, topics
 * and comments in server.store, opens the activity, acts on its views, and then checks both the
 * screen and the store. A screen can be opened the way the feed opens it: open passes a Topic
 * parsed from the server's own view of the topic. It can also be opened the way a notice opens it:
 * an intent whose "type" is "3" names the topic through "topicId" and "deletId" extras or through
 * saved preferences.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.Topic;
import com.fenlero.campus.entity.TopicComment;
import com.fenlero.campus.myImageView.ImageViewActivity;
import com.fenlero.campus.utils.JsonUtils;

import stubserver.CampusServer;
import stubserver.TopicRoutes;

public class TopicDetailActivityTest extends AppTest {

  /**
   * Topic maps carry "topic_id" and account maps carry "account_id", so the key that is present
   * decides which one is read; if a map has both, "topic_id" wins.
   */
  private static String id(Map<String, Object> m) {
    return (String) m.get(m.containsKey("topic_id") ? "topic_id" : "account_id");
  }

  /** The topic as the feed hands it to the detail screen. */
  private static TopicDetailActivity open(Map<String, Object> topic, Map<String, Object> viewer) {
    // Round-trips the server's view of the topic for this viewer through the server's Gson and
    // JsonUtils, so the activity receives the fields the way the feed's JSON would carry them.
    Topic t = JsonUtils.getObject(server.gson.toJson(TopicRoutes.view(server.store, topic, id(viewer))), Topic.class);
    return start(TopicDetailActivity.getExtraIntent(RuntimeEnvironment.getApplication(), t), TopicDetailActivity.class);
  }

  private static ListAdapter comments(TopicDetailActivity a, int listId) {
    return adapter((ListView) a.findViewById(listId));
  }

  private static boolean hasComment(TopicDetailActivity a, int listId, String content) {
    // The adapter is looked up again on every pass, so a call from waitUntil sees whatever adapter
    // the list holds at that moment.
    for (int i = 0; i < comments(a, listId).getCount(); i++) {
      if (((TopicComment) comments(a, listId).getItem(i)).getContent().equals(content)) return true;
    }
    return false;
  }

  private static int stored(String content) {
    int n = 0;
    // Counts exact matches in the store, so 0 shows the comment is gone and 1 shows it was saved
    // exactly once.
    for (Map<String, Object> c : server.store.comments) if (c.get("content").equals(content)) n++;
    return n;
  }

  @Test
  public void showsTheTopicItsCommentsAndPicturesThatOpenTheViewer() throws Exception {
    Map<String, Object> me = loggedIn("13520000201", "看帖人");
    Map<String, Object> author = server.store.addAccount("13520000202", "secret1", "发帖人", "1");
    String one = server.store.saveImage(new byte[] {1});
    String two = server.store.saveImage(new byte[] {2});
    Map<String, Object> t = TopicRoutes.addTopic(server, id(author), "title", "有图的帖子", one + ";" + two, 0, 0);
    TopicRoutes.addComment(server, id(t), id(me), "沙发", "0");
    TopicDetailActivity a = open(t, me);
    assertEquals("发帖人", ((TextView) a.findViewById(R.id.text_name)).getText().toString());
    assertEquals("有图的帖子", ((TextView) a.findViewById(R.id.text_content)).getText().toString());
    // The topic has one stored comment, so the comment counter has to read "1".
    assertEquals("1", ((TextView) a.findViewById(R.id.comment)).getText().toString());
    waitUntil(() -> hasComment(a, R.id.listView, "沙发"));

    GridView grid = (GridView) a.findViewById(R.id.gridView);
    assertEquals(2, grid.getAdapter().getCount());
    // Clicking the second picture must hand the viewer every picture path in order, plus index 1
    // for the one clicked.
    grid.getAdapter().getView(1, null, grid).findViewById(R.id.image).performClick();
    Intent viewer = waitForStarted();
    assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
    assertArrayEquals(new String[] {one, two}, viewer.getStringArrayExtra("data"));
    assertEquals(1, viewer.getIntExtra("extra_image", -1));
  }

  @Test
  public void replyIsPostedAndAppears() throws Exception {
    Map<String, Object> me = loggedIn("13520000203", "回帖人");
    Map<String, Object> author = server.store.addAccount("13520000204", "secret1", "楼主", "1");
    Map<String, Object> t = TopicRoutes.addTopic(server, id(author), "title", "求回复", "", 0, 0);
    TopicRoutes.addComment(server, id(t), id(author), "顶一下", "0");
    TopicDetailActivity a = open(t, me);
    waitUntil(() -> hasComment(a, R.id.listView, "顶一下"));
    ListView list = (ListView) a.findViewById(R.id.listView);
    // Position 1 is the first comment; the long-press test likewise uses positions 1 and 2 for its
    // two comments. Clicking it makes that comment's author the reply target, which the input hint
    // then shows.
    list.performItemClick(list, 1, 1);
    assertEquals("回复:楼主", ((TextView) a.findViewById(R.id.et_comment)).getHint().toString());

    type(a, R.id.et_comment, "[ee_1]好帖");
    click(a, R.id.tv_send);
    assertEquals("提交成功", waitForToast());
    waitUntil(() -> hasComment(a, R.id.listView, "[ee_1]好帖"));
    assertEquals("", ((TextView) a.findViewById(R.id.et_comment)).getText().toString());
    // The reply is stored with the clicked comment's author as its at_account_id. The author's
    // mailbox also gets a notice built from the replier's name and the text.
    for (Map<String, Object> c : server.store.comments) {
      if (c.get("content").equals("[ee_1]好帖")) assertEquals(id(author), c.get("at_account_id"));
    }
    assertEquals("回帖人评论了你的帖子：[ee_1]好帖", server.store.mailbox(id(author)).poll().get("data"));
  }

  @Test
  public void emptyCommentIsNotSent() throws Exception {
    Map<String, Object> me = loggedIn("13520000205", "空评人");
    Map<String, Object> t = TopicRoutes.addTopic(server, id(me), "title", "空评帖", "", 0, 0);
    TopicDetailActivity a = open(t, me);
    click(a, R.id.tv_send);
    // The prompt is read without waiting, so it has to appear during the click itself.
    assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void ownCommentIsDeletedAndOthersAreKept() throws Exception {
    Map<String, Object> me = loggedIn("13520000206", "删评人");
    Map<String, Object> author = server.store.addAccount("13520000207", "secret1", "别人", "1");
    Map<String, Object> t = TopicRoutes.addTopic(server, id(author), "title", "评论会删", "", 0, 0);
    TopicRoutes.addComment(server, id(t), id(author), "别人的评论", "0");
    TopicRoutes.addComment(server, id(t), id(me), "我的评论", "0");
    TopicDetailActivity a = open(t, me);
    waitUntil(() -> comments(a, R.id.listView).getCount() == 2);
    ListView list = (ListView) a.findViewById(R.id.listView);

    // Position 1 is the other account's comment; the delete entry sits in the popup window that
    // the long press opens.
    list.getOnItemLongClickListener().onItemLongClick(list, list, 1, 1);
    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
    assertEquals("只能删除自己发的评论!", waitForToast());
    // A refused delete leaves the stored comment in place.
    assertEquals(1, stored("别人的评论"));

    // Clears the refusal toast so the next wait sees only the result of the second delete.
    ShadowToast.reset();
    list.getOnItemLongClickListener().onItemLongClick(list, list, 2, 2);
    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
    assertEquals("删除成功!", waitForToast());
    waitUntil(() -> comments(a, R.id.listView).getCount() == 1);
    assertEquals(0, stored("我的评论"));
  }

  @Test
  public void countsOpenTheLikersAndACommentIsLiked() throws Exception {
    Map<String, Object> me = loggedIn("13520000208", "点赞人");
    Map<String, Object> author = server.store.addAccount("13520000209", "secret1", "被赞人", "1");
    Map<String, Object> t = TopicRoutes.addTopic(server, id(author), "title", "点赞帖", "", 0, 0);
    Map<String, Object> c = TopicRoutes.addComment(server, id(t), id(author), "赞这条", "0");
    TopicDetailActivity a = open(t, me);
    click(a, R.id.good);
    Intent likers = waitForStarted();
    assertEquals(ZanActivty.class.getName(), likers.getComponent().getClassName());
    // The like counter opens the likers list with type 1, and the dislike counter opens the same
    // list with type 0.
    assertEquals(id(t), likers.getStringExtra("topicid"));
    assertEquals(1, likers.getIntExtra("type", -1));
    click(a, R.id.bad);
    assertEquals(0, waitForStarted().getIntExtra("type", -1));

    waitUntil(() -> hasComment(a, R.id.listView, "赞这条"));
    ListView list = (ListView) a.findViewById(R.id.listView);
    // Builds the comment row straight from the adapter so its like control can be clicked.
    // Afterwards both its count text and the goodNum of the map that addComment returned have to
    // read 1.
    View row = list.getAdapter().getView(1, null, list);
    row.findViewById(R.id.good).performClick();
    assertEquals("操作成功", waitForToast());
    assertEquals("1", ((TextView) row.findViewById(R.id.good)).getText().toString());
    assertEquals(1, c.get("goodNum"));
  }

  @Test
  public void noticeOpenedLoggedOutGoesToLogin() throws Exception {
    Map<String, Object> author = server.store.addAccount("13520000210", "secret1", "通知人", "1");
    Map<String, Object> t = TopicRoutes.addTopic(server, id(author), "title", "通知帖", "", 0, 0);
    // No account is logged in here, so the notice intent is passed on to login with its topicId
    // and deletId, and the detail screen finishes.
    TopicDetailActivity a = start(new Intent().putExtra("type", "3").putExtra("topicId", id(t)).putExtra("deletId", "77"),
        TopicDetailActivity.class);
    Intent login = waitForStarted();
    assertEquals(HomeLoginActivty.class.getName(), login.getComponent().getClassName());
    assertEquals(id(t), login.getStringExtra("topicId"));
    assertEquals("77", login.getStringExtra("deletId"));
    assertTrue(a.isFinishing());
  }

  @Test
  public void noticeModeShowsACommentOnceAfterPostingIt() throws Exception {
    Map<String, Object> me = loggedIn("13520000211", "通知读者");
    Map<String, Object> t = TopicRoutes.addTopic(server, id(me), "title", "我的通知帖", "", 0, 0);
    TopicRoutes.addComment(server, id(t), id(me), "旧评论", "0");
    TopicDetailActivity a = start(new Intent().putExtra("type", "3").putExtra("topicId", id(t)).putExtra("deletId", "78"),
        TopicDetailActivity.class);
    // In notice mode the comments fill listView1 rather than listView.
    waitUntil(() -> hasComment(a, R.id.listView1, "旧评论"));
    assertEquals("我的通知帖", ((TextView) a.findViewById(R.id.text_content)).getText().toString());

    type(a, R.id.et_comment, "新评论");
    click(a, R.id.tv_send);
    waitUntil(() -> hasComment(a, R.id.listView1, "新评论"));
    // The new comment is shown only once, because listView, the list used in feed mode, stays
    // empty.
    assertEquals(0, comments(a, R.id.listView).getCount());
  }

  @Test
  public void noticeWithoutIdsOpensTheSavedTopic() throws Exception {
    Map<String, Object> me = loggedIn("13520000212", "存档读者");
    Map<String, Object> t = TopicRoutes.addTopic(server, id(me), "title", "存下的帖", "", 0, 0);
    // commit writes synchronously, so both ids are stored before the activity reads them; the
    // intent carries only the type.
    RuntimeEnvironment.getApplication().getSharedPreferences("yizheyan", Context.MODE_PRIVATE).edit()
        .putString("topicId", id(t)).putString("deletId", "79").commit();
    TopicDetailActivity a = start(new Intent().putExtra("type", "3"), TopicDetailActivity.class);
    waitUntil(() -> ((TextView) a.findViewById(R.id.text_content)).getText().toString().equals("存下的帖"));
  }

  @Test
  public void noticeModeSendsACommentBeforeTheTopicArrives() throws Exception {
    Map<String, Object> me = loggedIn("13520000213", "抢先人");
    Map<String, Object> t = TopicRoutes.addTopic(server, id(me), "title", "慢帖", "", 0, 0);
    String path = "/campus/TopicEvent/getTopicComment";
    CountDownLatch held = new CountDownLatch(1);
    // The one-element array lets the lambda call the route that server.route returns, a value
    // assigned only after the lambda is built. The finally block puts that route back.
    CampusServer.Route[] reply = new CampusServer.Route[1];
    reply[0] = server.route(path, r -> {
      // Holds the comment load open until the latch is released, so the comment is sent before the
      // topic has loaded.
      held.await();
      return reply[0].handle(r);
    });
    try {
      TopicDetailActivity a = start(new Intent().putExtra("type", "3").putExtra("topicId", id(t)).putExtra("deletId", "80"),
          TopicDetailActivity.class);
      type(a, R.id.et_comment, "抢先评论");
      click(a, R.id.tv_send);
      assertEquals("提交成功", waitForToast());
    } finally {
      server.route(path, reply[0]);
      // Restores the route and then releases the held request; the final count proves the early
      // comment was stored exactly once.
      held.countDown();
    }
    assertEquals(1, stored("抢先评论"));
  }
}
