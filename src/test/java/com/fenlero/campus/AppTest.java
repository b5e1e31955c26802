package com.fenlero.campus;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;

import com.fenlero.campus.db.User;
import com.fenlero.campus.db.UserDao;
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
  /** The path of the mall's requests. */
  protected static final String MALL = "/campus/BusinessEvent/";

  @Before
  public void startServer() throws Exception {
    if (server == null) {
      server = new CampusServer();
      server.start(0);
    }
    server.useAsProxy(); // another sandbox's server may have taken the JVM's proxy settings
    CampusApp.setUser(null);
  }

  @After
  public void dropRequests() throws Exception {
    VolleyUtils.cancelAll();
    // A picture still loading would be shown after the test, laying out a torn-down screen.
    Map<?, ?> loads = ReflectionHelpers.getField(ReflectionHelpers.getField(Glide.get(RuntimeEnvironment.getApplication()), "engine"), "jobs");
    waitUntil(loads::isEmpty);
    // The test's windows go with it, so that no frame a shown picture asked for lays them out in the next test's setup.
    WindowManagerGlobal.getInstance().closeAll(null, null, null);
    shadowOf(Looper.getMainLooper()).idle();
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

  /** The refresh listener the screen set on the list (the fragment or activity that owns it). */
  @SuppressWarnings("unchecked")
  protected static PullToRefreshBase.OnRefreshListener2<ListView> listener(PullToRefreshListView list) throws Exception {
    Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
    f.setAccessible(true);
    return (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
  }

  /** A pull-up as the list reports it: through the listener the screen set. */
  protected static void pullUp(PullToRefreshListView list) throws Exception {
    listener(list).onPullUpToRefresh(list);
  }

  /** Every pull-to-refresh list in the view tree. */
  protected static List<PullToRefreshListView> lists(View v) {
    List<PullToRefreshListView> found = new ArrayList<PullToRefreshListView>();
    if (v instanceof PullToRefreshListView) found.add((PullToRefreshListView) v);
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      found.addAll(lists(((ViewGroup) v).getChildAt(i)));
    }
    return found;
  }

  /** A form POST to the server (name, value, ...), as another user's phone would send it; the reply's text. */
  protected static String post(String path, String... fields) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://m.campus.example" + path).openConnection();
    c.setDoOutput(true);
    StringBuilder body = new StringBuilder();
    for (int i = 0; i < fields.length; i += 2) {
      body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
    }
    c.getOutputStream().write(body.toString().getBytes("UTF-8"));
    try (InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), "UTF-8");
    }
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

  /** An account saved on the device, as a login leaves it (status 1 phone, 11 third-party). */
  protected static void saveAccount(String tel, String pwd, int status) {
    User u = new User();
    u.setUserName(tel);
    u.setPassWord(pwd);
    u.setStatus(status);
    new UserDao(RuntimeEnvironment.getApplication()).addUser(u);
  }

  /** The list's row view at this position (below any header), after laying the screen out. */
  protected static View row(ListView lv, int position) {
    shadowOf(Looper.getMainLooper()).idle();
    return lv.getChildAt(lv.getHeaderViewsCount() + position - lv.getFirstVisiblePosition());
  }

  /** A new account in the server's store, logged in on the app's side. */
  protected static Map<String, Object> loggedIn(String tel, String name) {
    Map<String, Object> a = server.store.addAccount(tel, "secret1", name, "1");
    Gson gson = new Gson();
    CampusApp.setUser(gson.fromJson(gson.toJson(a), UserAccount.class));
    return a;
  }
}
