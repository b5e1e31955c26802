/*
 * Exercises the message centre screen with messages and notices placed on the stub server, either
 * by posting to the save-message route as another account or by adding a notice to the store
 * directly. Tests open the screen, wait for the list rows and read them as text, with a regex
 * cutting out timestamps so the checks do not depend on when messages were saved. They cover
 * marking a message read (title colour and the server's unread count), opening a message or a
 * notice's topic, swipe deletion, paging on fling, switching tabs while a load is pending, and
 * resetting a recycled row's portrait.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.R;
import com.fenlero.campus.secret.CampusEncoder;

public class MessageActivityTest extends CentreTest {

  /**
   * Unread rows show their title in red and read rows in app_color, so this colour tells the two
   * apart.
   */
  private static int titleColor(ListView list, int position) {
    return ((TextView) row(list, position).findViewById(R.id.tv_title)).getCurrentTextColor();
  }

  @Test
  public void tappingAMessageMarksItReadAndOpensItAndSwipeDeletesIt() throws Exception {
    Map<String, Object> me = loggedIn("13530000801", "阿明");
    Map<String, Object> other = account("13530000802", "小红");
    for (String text : new String[] { "你好", "明天见" }) {
      // The other account's id goes first and mine second, so both messages arrive in my list
      // shown as from 小红.
      post("/campus/AccountEvent/saveMessage", "md5SaveMessage", CampusEncoder.encoder(id(other), id(me)), "content", text);
    }
    Intent i = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("num", "2");
    MessageActivity a = start(i, MessageActivity.class);
    ListView list = a.findViewById(R.id.lv);
    waitUntil(() -> count(list) == 2);
    // The regex removes a space plus a yyyy-MM-dd HH:mm stamp, leaving only sender and text; 明天见,
    // saved last, comes first.
    assertEquals("[小红 明天见, 小红 你好]", rows(list).toString().replaceAll(" \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d", ""));
    int red = a.getResources().getColor(R.color.red);
    // Row 0 starts unread, so its title is red.
    assertEquals(red, titleColor(list, 0));

    list.performItemClick(null, 0, 0);
    Intent open = waitForStarted();
    assertEquals(OpenMessage.class.getName(), open.getComponent().getClassName());
    // The recorded intent is launched by hand, because the shadow only records started activities.
    OpenMessage message = start(open, OpenMessage.class);
    assertEquals("明天见", ((TextView) message.findViewById(R.id.tv_title)).getText().toString());
    // Opening the message marks it read on the server, dropping the unread count from 2 to 1; the
    // wait covers the asynchronous request.
    waitUntil(() -> post("/campus/AccountEvent/getMessageNum", "md5MessageNum", CampusEncoder.encoder(id(me)))
        .contains("\"unreadNum\":\"1\""));
    // Back in the list only the opened row changed: row 0 is now app_color and row 1 stays red.
    assertEquals(a.getResources().getColor(R.color.app_color), titleColor(list, 0));
    assertEquals(red, titleColor(list, 1));

    // Deleting row 1 through the swipe menu leaves one row, and the server's total count follows
    // it down to 1.
    swipeMenu(list, 1, "删除");
    assertEquals("删除成功", waitForToast());
    assertEquals(1, count(list));
    waitUntil(() -> post("/campus/AccountEvent/getMessageNum", "md5MessageNum", CampusEncoder.encoder(id(me)))
        .contains("\"allNum\":\"1\""));
  }

  @Test
  public void aTopicNoticeOpensTheTopic() throws Exception {
    Map<String, Object> me = loggedIn("13530000803", "阿明");
    Map<String, Object> notice = new LinkedHashMap<String, Object>();
    notice.put("category", "1");
    notice.put("json", "t42");
    notice.put("account_id", id(account("13530000804", "小红")));
    notice.put("name", "小红");
    notice.put("portrait", "");
    notice.put("content", "小红评论了你的帖子");
    // The notice is stored directly with category 1 and the topic id in json; the topic screen
    // must receive these as type and topicId.
    server.store.notify(id(me), notice);
    MessageActivity a = start(MessageActivity.class);
    // ly3 switches to the notice tab, which lists what notify stored.
    click(a, R.id.ly3);
    ListView list = a.findViewById(R.id.lv);
    waitUntil(() -> count(list) == 1);
    assertEquals("小红 小红评论了你的帖子", rows(list).get(0).replaceAll(" \\d{4}-.*", ""));

    list.performItemClick(null, 0, 0);
    Intent topic = waitForStarted();
    assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
    assertEquals("1", topic.getStringExtra("type"));
    assertEquals("t42", topic.getStringExtra("topicId"));
    // deletId carries the infor_id the store gave this notice, taken from the last stored message.
    assertEquals(server.store.messages.get(server.store.messages.size() - 1).get("infor_id"), topic.getStringExtra("deletId"));
  }

  @Test
  public void flingingToTheEndLoadsTheNextPageOnce() throws Exception {
    Map<String, Object> me = loggedIn("13530000805", "阿明");
    Map<String, Object> other = account("13530000806", "小红");
    // Twenty-two messages with pages of ten: after one fling the count must be exactly 20, and 22
    // would mean the end was handled twice.
    for (int i = 0; i < 22; i++) {
      post("/campus/AccountEvent/saveMessage", "md5SaveMessage", CampusEncoder.encoder(id(other), id(me)), "content", "第" + i + "条");
    }
    MessageActivity a = start(MessageActivity.class);
    ListView list = a.findViewById(R.id.lv);
    waitUntil(() -> count(list) == 10);
    flingToEnd(list);
    waitForReplies();
    assertEquals(20, count(list));
  }

  @Test
  public void switchingTabsShowsOnlyTheChosenTab() throws Exception {
    Map<String, Object> me = loggedIn("13530000807", "阿明");
    Map<String, Object> other = account("13530000808", "小红");
    post("/campus/AccountEvent/saveMessage", "md5SaveMessage", CampusEncoder.encoder(id(other), id(me)), "content", "你好");
    Map<String, Object> notice = new LinkedHashMap<String, Object>();
    notice.put("category", "1");
    notice.put("json", "t43");
    notice.put("account_id", id(other));
    notice.put("name", "小红");
    notice.put("portrait", "");
    notice.put("content", "小红评论了你的帖子");
    server.store.notify(id(me), notice);
    MessageActivity a = start(MessageActivity.class);
    ListView list = a.findViewById(R.id.lv);
    waitUntil(() -> count(list) == 1);

    a.findViewById(R.id.ly3).performClick();
    assertEquals(0, count(list)); // the first tab's rows go before the notices come, so no swipe reaches them
    a.findViewById(R.id.ly1).performClick(); // back before the notices came
    // Waits for the abandoned notice request to finish, so the check below sees whether its late
    // reply leaked into the first tab.
    waitForReplies();
    assertEquals("[小红 你好]", rows(list).toString().replaceAll(" \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d", ""));
  }

  @Test
  public void aReusedRowShowsNoEarlierSendersPortrait() throws Exception {
    Map<String, Object> me = loggedIn("13530000809", "阿明");
    Map<String, Object> pictured = account("13530000810", "小红");
    // Only the first sender has a portrait; the second sender's row must fall back to the launcher
    // icon.
    pictured.put("portrait", "http://img.campusmall.example/mall/p101-a.png");
    post("/campus/AccountEvent/saveMessage", "md5SaveMessage", CampusEncoder.encoder(id(pictured), id(me)), "content", "你好");
    post("/campus/AccountEvent/saveMessage", "md5SaveMessage", CampusEncoder.encoder(id(account("13530000811", "小刚")), id(me)), "content", "明天见");
    MessageActivity a = start(MessageActivity.class);
    ListView list = a.findViewById(R.id.lv);
    waitUntil(() -> count(list) == 2);
    View row = row(list, 1); // 小红's, with her portrait
    ImageView logo = row.findViewById(R.id.iv_logo);
    waitUntil(() -> logo.getDrawable() != null);
    list.getAdapter().getView(0, row, list); // the row now shows 小刚's message
    waitUntil(() -> logo.getDrawable() != null);
    // The reused ImageView must end on ic_launcher, not on the earlier sender's portrait.
    assertEquals(R.drawable.ic_launcher, shadowOf(logo.getDrawable()).getCreatedFromResId());
  }
}
