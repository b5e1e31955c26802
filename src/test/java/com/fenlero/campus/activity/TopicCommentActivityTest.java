/*
 * Tests the topic comment screen, opened through its getExtraIntent with a Topic built from the
 * stub server's own view of a stored topic. That view is serialised with the server's Gson and
 * parsed back with JsonUtils. The tests check that a comment is stored with the topic as its
 * parent and the screen closes, that empty text is rejected, and that commenting after the topic
 * leaves the store shows the server's message and keeps the screen open.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.Topic;
import com.fenlero.campus.utils.JsonUtils;

import stubserver.TopicRoutes;

public class TopicCommentActivityTest extends AppTest {

  private static TopicCommentActivity open(Map<String, Object> topic, String viewer) {
    // Passing through the server's JSON gives the Topic the fields the app would receive from the
    // topic routes.
    Topic t = JsonUtils.getObject(server.gson.toJson(TopicRoutes.view(server.store, topic, viewer)), Topic.class);
    return start(TopicCommentActivity.getExtraIntent(RuntimeEnvironment.getApplication(), t), TopicCommentActivity.class);
  }

  @Test
  public void commentIsSavedAndTheScreenCloses() throws Exception {
    Map<String, Object> me = loggedIn("13520000401", "评论人");
    String id = (String) me.get("account_id");
    Map<String, Object> t = TopicRoutes.addTopic(server, id, "title", "待评论", "", 0, 0);
    TopicCommentActivity a = open(t, id);
    type(a, R.id.edit_content, "说得对");
    click(a, R.id.btn_send);
    assertEquals("提交成功", waitForToast());
    assertTrue(a.isFinishing());
    boolean saved = false;
    for (Map<String, Object> c : server.store.comments) {
      // A stored comment counts only if its content, parent topic and author all match.
      saved |= c.get("content").equals("说得对") && c.get("parent_id").equals(t.get("topic_id")) && c.get("account_id").equals(id);
    }
    assertTrue(saved);
  }

  @Test
  public void emptyCommentIsNotSent() throws Exception {
    Map<String, Object> me = loggedIn("13520000402", "空评论");
    Map<String, Object> t = TopicRoutes.addTopic(server, (String) me.get("account_id"), "title", "空评论帖", "", 0, 0);
    TopicCommentActivity a = open(t, (String) me.get("account_id"));
    click(a, R.id.btn_send);
    assertEquals("请输入内容", waitForToast());
    assertFalse(a.isFinishing());
  }

  @Test
  public void commentOnADeletedTopicShowsTheServersMessage() throws Exception {
    Map<String, Object> me = loggedIn("13520000403", "晚到者");
    Map<String, Object> t = TopicRoutes.addTopic(server, (String) me.get("account_id"), "title", "已删帖", "", 0, 0);
    TopicCommentActivity a = open(t, (String) me.get("account_id"));
    // Removing the topic after the screen opens makes the server answer the send with its
    // deleted-topic message.
    server.store.topics.remove(t);
    type(a, R.id.edit_content, "还在吗");
    click(a, R.id.btn_send);
    assertEquals("帖子已删除", waitForToast());
    assertFalse(a.isFinishing());
  }
}
