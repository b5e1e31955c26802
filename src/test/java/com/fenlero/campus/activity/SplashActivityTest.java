/*
 * Starts the splash screen with and without an account saved on the device and checks where it
 * goes next. It opens the login screen when nothing is saved or the stub server refuses the saved
 * password, and the main screen when a saved phone or third-party account logs in. The last test
 * only calls onLowMemory, to show it does not throw.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.CampusApp;

public class SplashActivityTest extends AppTest {

  @Test
  public void withoutSavedAccountOpensLogin() throws Exception {
    start(SplashActivity.class);
    assertEquals(HomeLoginActivty.class.getName(), waitForStarted().getComponent().getClassName());
  }

  @Test
  public void savedPhoneAccountLogsInAndOpensMainScreen() throws Exception {
    server.store.addAccount("13800000001", "secret1", "小明", "1");
    // The last argument is the saved account's type: 1 here and 11 for the third-party account.
    saveAccount("13800000001", "secret1", 1);
    start(SplashActivity.class);
    Intent next = waitForStarted();
    assertEquals(CampusActivity.class.getName(), next.getComponent().getClassName());
    // A successful login also sets the app's current account, whose name comes from the server
    // store.
    assertEquals("小明", CampusApp.getUserAccount().getName());
  }

  @Test
  public void savedThirdPartyAccountLogsInWithType() throws Exception {
    server.store.addAccount("tp13800000003", "tok", "QQ用户", "1").put("openid", "OPENID3");
    saveAccount("tp13800000003", "tok", 11);
    start(SplashActivity.class);
    assertEquals(CampusActivity.class.getName(), waitForStarted().getComponent().getClassName());
  }

  @Test
  public void refusedLoginOpensLogin() throws Exception {
    server.store.addAccount("13800000002", "secret1", "小红", "0");
    // The saved password differs from the stored one, so the server refuses the login.
    saveAccount("13800000002", "wrong", 1);
    start(SplashActivity.class);
    assertEquals(HomeLoginActivty.class.getName(), waitForStarted().getComponent().getClassName());
  }

  @Test
  public void lowMemoryFreesPicturesWithoutCrashing() {
    // Glide's disk cache is cleared on a thread of its own: on the main thread it throws
    RuntimeEnvironment.getApplication().onLowMemory();
  }
}
