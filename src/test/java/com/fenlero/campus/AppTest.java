package com.fenlero.campus;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.android.volley.RequestQueue;

import com.fenlero.campus.entity.UserAccount;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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

  /** The list's own adapter, under any header or footer wrapper. */
  protected static ListAdapter adapter(ListView list) {
    ListAdapter a = list.getAdapter();
    while (a instanceof WrapperListAdapter) a = ((WrapperListAdapter) a).getWrappedAdapter();
    return a;
  }

  protected static ListAdapter adapter(PullToRefreshListView list) {
    return adapter(list.getRefreshableView());
  }

  /** A pull-up as the list reports it: through the listener the screen set. */
  @SuppressWarnings("unchecked")
  protected static void pullUp(PullToRefreshListView list) throws Exception {
    Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
    f.setAccessible(true);
    ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh(list);
  }

  /** Runs the main looper until every request the app sent has been answered. */
  protected static void waitForReplies() throws Exception {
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

  /** A new account in the server's store, logged in on the app's side. */
  protected static Map<String, Object> loggedIn(String tel, String name) {
    Map<String, Object> a = server.store.addAccount(tel, "secret1", name, "1");
    Gson gson = new Gson();
    CampusApp.setUser(gson.fromJson(gson.toJson(a), UserAccount.class));
    return a;
  }
}
