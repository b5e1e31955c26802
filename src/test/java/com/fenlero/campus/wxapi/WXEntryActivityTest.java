/*
 * Drives the WeChat sign-in from the login screen to the main screen: a click on the WeChat button
 * must start WXEntryActivity, and running that intent must open CampusActivity with a signed-in
 * account whose name, portrait and stored user row come from the server's answer.
 */
package com.fenlero.campus.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.activity.CampusActivity;
import com.fenlero.campus.activity.HomeLoginActivty;
import com.fenlero.campus.db.UserDao;

public class WXEntryActivityTest extends AppTest {

  @Test
  public void weChatCodeSignsInThroughTheServer() throws Exception {
    HomeLoginActivty login = start(HomeLoginActivty.class);
    click(login, R.id.btn_wxlogin);
    Intent callback = waitForStarted();
    assertEquals(WXEntryActivity.class.getName(), callback.getComponent().getClassName());
    start(callback, WXEntryActivity.class);
    assertEquals(CampusActivity.class.getName(), waitForStarted().getComponent().getClassName());
    assertTrue(CampusApp.getUserAccount().getName().startsWith("微信用户"));
    // The portrait must be a copy kept under the server's /upload/ path.
    assertTrue(CampusApp.getUserAccount().getPortrait().startsWith("http://www.campus.example/upload/"));
    assertEquals(11, new UserDao(RuntimeEnvironment.getApplication()).queryAllUser().get(0).getStatus());

    String first = CampusApp.getUserAccount().getAccount_id(); // signing in again reaches the same account
    click(start(HomeLoginActivty.class), R.id.btn_wxlogin);
    start(waitForStarted(), WXEntryActivity.class);
    // The intent this returns is not checked; the wait lets the second sign-in move on before the
    // account id is read again.
    waitForStarted();
    assertEquals(first, CampusApp.getUserAccount().getAccount_id());
  }
}
