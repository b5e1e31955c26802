/*
 * Checks message polling against the stub server while the service polls for the logged-in
 * account. A stored notice must become a notification that opens its topic. A login elsewhere must
 * clear the saved account and lead back to login. A failed poll, whether the server refuses it or
 * cannot be reached, must not be repeated within a second. The a_, b_ and c_ prefixes, together
 * with NAME_ASCENDING, fix the order in which the tests run.
 */
package com.fenlero.campus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.branerio.campus.servce.GetMessageServce;
import com.fenlero.campus.AppTest;
import com.fenlero.campus.activity.HomeLoginActivty;
import com.fenlero.campus.activity.SplashActivity;
import com.fenlero.campus.activity.TopicDetailActivity;
import com.fenlero.campus.db.UserDao;
import com.fenlero.campus.secret.CampusEncoder;

/** Message polling: GetMessageServce runs HttpSend on /msg/waitMsg; GetMassageBroadcase shows what comes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessagePollingTest extends AppTest {

  private static NotificationManager notifications() {
    return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  private static void pollWaiting(String accountId) throws Exception {
    Robolectric.buildService(GetMessageServce.class).create();
    // Waits until the server logs a pending waitMsg for this account, so notices stored afterwards
    // reach an open poll.
    waitUntil(() -> server.log().contains("waitMsg waiting for " + accountId));
  }

  @Test
  public void a_newMessagePostsANotificationThatOpensTheTopic() throws Exception {
    String me = (String) loggedIn("13530000901", "阿明").get("account_id");
    pollWaiting(me);
    Map<String, Object> notice = new LinkedHashMap<String, Object>();
    notice.put("category", "1");
    notice.put("json", "t7");
    notice.put("account_id", "1");
    notice.put("name", "小红");
    notice.put("portrait", "");
    notice.put("content", "小红赞了你的帖子");
    server.store.notify(me, notice);
    waitUntil(() -> shadowOf(notifications()).getAllNotifications().size() == 1);
    Notification n = shadowOf(notifications()).getAllNotifications().get(0);
    assertEquals("小红赞了你的帖子", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    Intent open = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("t7", open.getStringExtra("topicId"));
    // deletId is the infor_id of the newest stored message, the one this notice created.
    assertEquals(server.store.messages.get(server.store.messages.size() - 1).get("infor_id"), open.getStringExtra("deletId"));
    notice.put("json", "t8");
    notice.put("content", "小红评论了你的帖子");
    server.store.notify(me, notice); // the poll goes on after a message; its notice opens its own topic
    waitUntil(() -> shadowOf(notifications()).getAllNotifications().size() == 2);
    for (Notification each : shadowOf(notifications()).getAllNotifications()) {
      String text = each.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
      // Each notification must keep its own topic: the first still opens t7 after the second one,
      // for t8, has been posted.
      assertEquals(text.equals("小红赞了你的帖子") ? "t7" : "t8", shadowOf(each.contentIntent).getSavedIntent().getStringExtra("topicId"));
    }
  }

  @Test
  public void b_loggingInElsewhereClearsTheSavedAccountAndLeadsToLogin() throws Exception {
    String me = (String) loggedIn("13530000902", "阿明").get("account_id");
    saveAccount("13530000902", "secret1", 1);
    pollWaiting(me);
    // Logging the same account in again through the login route is what the poll reports as a
    // login elsewhere.
    assertTrue(post("/campus/AccountEvent/login", "md5login", CampusEncoder.encoder("13530000902", "secret1"))
        .contains("\"success\":true"));
    assertEquals("你的账号在其他地方登录,程序即将退出", waitForToast());
    // The saved account is deleted, so a fresh splash screen goes to login.
    assertEquals(0, new UserDao(RuntimeEnvironment.getApplication()).queryAllUser().size());
    Robolectric.buildActivity(SplashActivity.class).setup();
    assertEquals(HomeLoginActivty.class.getName(), waitForStarted().getComponent().getClassName());
  }

  /** Runs HttpSend.send for a second on a thread of its own, as the service does, then stops it. */
  private static void pollForASecond(String url) throws Exception {
    HttpSend.polling = true;
    Thread poll = new Thread(() -> HttpSend.send(RuntimeEnvironment.getApplication(), url));
    poll.start();
    Thread.sleep(1000);
    // After a second the polling thread is interrupted and then joined for up to five seconds.
    poll.interrupt();
    poll.join(5000);
  }

  @Test
  public void c_aFailedPollWaitsBeforeAskingAgain() throws Exception {
    pollForASecond("http://admin.campus-service.example/msg/gone?userId=x1"); // answered 404
    // The 404 is logged only once, so no second request came within the second.
    assertEquals(1, server.log().stream().filter(l -> l.contains("/msg/gone")).count());

    int closed;
    // Binding port 0 and then closing the socket yields a local port with nothing listening on it.
    try (ServerSocket s = new ServerSocket(0)) {
      closed = s.getLocalPort();
    }
    AtomicInteger tries = new AtomicInteger();
    ProxySelector proxies = ProxySelector.getDefault();
    // Only /msg/down is routed through a proxy on that closed port, so its connection is refused;
    // each proxy choice for it is counted. Other URLs keep the default selector.
    ProxySelector.setDefault(new ProxySelector() { // the network is down for this one URL
      @Override public List<Proxy> select(URI uri) {
        if (!uri.getPath().equals("/msg/down")) return proxies.select(uri);
        tries.incrementAndGet();
        return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed)));
      }

      @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) {
      }
    });
    try {
      pollForASecond("http://admin.campus-service.example/msg/down?userId=x1");
    } finally {
      // The default selector is restored even if the run throws.
      ProxySelector.setDefault(proxies);
    }
    // A single proxy choice means the poll made only one attempt during the second.
    assertEquals(1, tries.get());
  }
}
