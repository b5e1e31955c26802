package com.fenlero.campus;

import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenlero.campus.entity.UserAccount;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.Gson;

import stubserver.CampusServer;

/** Base of the app's tests: the replacement server as the app's proxy, and ways to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

  protected static CampusServer server;

  @Before
  public void startServer() throws Exception {
    if (server == null) {
      server = new CampusServer();
      server.start(0);
      server.useAsProxy();
    }
    CampusApp.setUser(null);
  }

  @After
  public void dropRequests() {
    VolleyUtils.cancelAll();
  }

  /** Runs the main looper until the condition holds (replies arrive on other threads). */
  protected static void waitUntil(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 15000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) return;
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
      Thread.sleep(20);
    }
  }

  protected static Intent waitForStarted() throws Exception {
    final Intent[] next = new Intent[1];
    waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
    return next[0];
  }

  protected static <T extends Activity> T start(Class<T> cls) {
    return start(new Intent(RuntimeEnvironment.getApplication(), cls), cls);
  }

  protected static <T extends Activity> T start(Intent intent, Class<T> cls) {
    return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
  }

  protected static String waitForToast() throws Exception {
    waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    return ShadowToast.getTextOfLatestToast();
  }

  protected static void type(Activity a, int id, String text) {
    ((TextView) a.findViewById(id)).setText(text);
  }

  protected static void click(Activity a, int id) {
    View v = a.findViewById(id);
    v.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A new account in the server's store, logged in on the app's side. */
  protected static Map<String, Object> loggedIn(String tel, String name) {
    Map<String, Object> a = server.store.addAccount(tel, "secret1", name, "1");
    Gson gson = new Gson();
    CampusApp.setUser(gson.fromJson(gson.toJson(a), UserAccount.class));
    return a;
  }
}
