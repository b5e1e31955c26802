/*
 * Drives the main tabbed screen. It checks that the home fragment is shown and rebuilt when tab 1
 * is reselected, and that the other tabs and buttons each start their own screen. It also covers
 * the version check against the stub server's seed, the start of the message service, and the
 * two-press exit. Each started intent is read back in click order through waitForStarted.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.fragment.SlidingMenuFragment;

public class CampusActivityTest extends AppTest {

  /**
   * Returns whatever fragment sits in the ly_main container, so that two calls can show whether
   * reselecting tab 1 put in a new instance.
   */
  private static Fragment home(CampusActivity a) {
    return a.getSupportFragmentManager().findFragmentById(R.id.ly_main);
  }

  @Test
  public void showsCampusHomeAndTabsOpenTheirScreens() throws Exception {
    CampusActivity a = start(CampusActivity.class);
    Fragment first = home(a);
    assertTrue(first instanceof SlidingMenuFragment);
    assertTrue(a.findViewById(R.id.tv_1).isSelected());

    // Tabs 2 and 3 both open FriendShipActivity2 and differ only in the type extra, 0 for the
    // first and 1 for the second; -1 as the default makes a missing extra fail.
    click(a, R.id.tv_2);
    Intent square = waitForStarted();
    assertEquals(FriendShipActivity2.class.getName(), square.getComponent().getClassName());
    assertEquals(0, square.getIntExtra("type", -1));
    click(a, R.id.tv_3);
    assertEquals(1, waitForStarted().getIntExtra("type", -1));
    click(a, R.id.tv_4);
    assertEquals(HomeMallActivity.class.getName(), waitForStarted().getComponent().getClassName());
    click(a, R.id.ib_add);
    assertEquals(PublishTopicActivity.class.getName(), waitForStarted().getComponent().getClassName());
    click(a, R.id.button1);
    assertEquals(CenterUserSettingActivity.class.getName(), waitForStarted().getComponent().getClassName());

    // Reselecting tab 1 must show a SlidingMenuFragment again, but not the same instance captured
    // at start, so the home is replaced rather than kept.
    click(a, R.id.tv_1);
    assertTrue(home(a) instanceof SlidingMenuFragment);
    assertNotSame(first, home(a));
  }

  @Test
  public void newerVersionOnServerShowsUpdateDialog() throws Exception {
    // server.seed is shared state, so raising the version to 2 is undone in finally; without that,
    // tests that expect no update would see a dialog.
    server.seed.getAsJsonObject("version").addProperty("number", "2");
    try {
      start(CampusActivity.class);
      waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
      AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
      assertTrue(shadowOf(d).getMessage().toString().contains("当前版本1.0\n修复了一些问题"));
    } finally {
      server.seed.getAsJsonObject("version").addProperty("number", "1");
    }
  }

  @Test
  public void sameVersionOnServerStaysSilent() throws Exception {
    // With the seed at version 1, the check must end without a dialog or a toast once every reply
    // has arrived.
    start(CampusActivity.class);
    waitForReplies();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertNull(ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void startsTheMessageService() {
    start(CampusActivity.class);
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals("com.fenlero.GetMessageServce", service.getAction());
  }

  @Test
  public void backTwiceLeaves() throws Exception {
    CampusActivity a = start(CampusActivity.class);
    // The first press only shows the warning toast and leaves the process alive; the second press,
    // with nothing in between, must kill it.
    a.onBackPressed();
    assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
    assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    a.onBackPressed();
    assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
  }
}
