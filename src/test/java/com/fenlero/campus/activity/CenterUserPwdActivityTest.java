/*
 * Tests the password change screen. A wrong old password is refused with a toast. A correct one
 * updates the password on the server, clears the saved accounts, stops the message service and
 * opens login. The test then logs in with the new password and checks that the old session's
 * polling thread ends without the forced-logout toast. A second test checks that a change the
 * server refuses is explained, and that the screen stays open.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.os.Looper;

import com.branerio.campus.servce.GetMessageServce;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.db.UserDao;

public class CenterUserPwdActivityTest extends AppTest {

  @Test
  public void wrongOldPasswordIsRefusedAndAGoodChangeLogsOut() throws Exception {
    Map<String, Object> a = loggedIn("13500000021", "改密");
    UserDao dao = new UserDao(RuntimeEnvironment.getApplication());
    saveAccount("13500000021", "secret1", 1);
    // The message service is created before the change, and the wait on the server log ensures its
    // poll for this account is already open.
    ServiceController<GetMessageServce> poll = Robolectric.buildService(GetMessageServce.class).create();
    waitUntil(() -> server.log().contains("waitMsg waiting for " + a.get("account_id")));

    CenterUserPwdActivity page = start(CenterUserPwdActivity.class);
    type(page, R.id.et_jiupwd1, "notmine");
    type(page, R.id.et_pwd, "newpass1");
    type(page, R.id.et_pwd2, "newpass1");
    click(page, R.id.tv_submit);
    assertEquals("输入的密码与旧密码不相同", waitForToast());

    // Only the old password field is corrected; the new password fields keep the values typed
    // before.
    type(page, R.id.et_jiupwd1, "secret1");
    click(page, R.id.tv_submit);
    assertEquals(HomeLoginActivty.class.getName(), waitForStarted().getComponent().getClassName());
    assertEquals("newpass1", a.get("pwd"));
    assertTrue(dao.queryAllUser().isEmpty());

    // the old session's poll stops: logging in with the new password is not thrown out as "elsewhere"
    assertEquals("com.fenlero.GetMessageServce", shadowOf(page).getNextStoppedService().getAction());
    poll.destroy();
    HomeLoginActivty login = start(HomeLoginActivty.class);
    type(login, R.id.et_phonenum, "13500000021");
    type(login, R.id.et_phonepassword, "newpass1");
    click(login, R.id.btn_denglu);
    assertEquals(CampusActivity.class.getName(), waitForStarted().getComponent().getClassName());
    // myThread is the service's polling thread. The test waits for it to die, then drains the main
    // looper, so that any toast it posted has shown before the check.
    Thread polling = ReflectionHelpers.getField(poll.get(), "myThread");
    waitUntil(() -> !polling.isAlive());
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(ShadowToast.showedToast("你的账号在其他地方登录,程序即将退出"));
    // The new login saves exactly one account again after the change emptied the store.
    assertEquals(1, dao.queryAllUser().size());
  }

  @Test
  public void aRefusedChangeSaysWhy() throws Exception {
    // The account is removed from the server but stays the app's current user, so the server
    // rejects the change and its reason is shown.
    server.store.accounts.remove(loggedIn("13500000022", "改密"));
    CenterUserPwdActivity page = start(CenterUserPwdActivity.class);
    type(page, R.id.et_jiupwd1, CampusApp.getUserAccount().getPwd());
    type(page, R.id.et_pwd, "newpass1");
    type(page, R.id.et_pwd2, "newpass1");
    click(page, R.id.tv_submit);
    assertEquals("账号不存在", waitForToast());
    assertFalse(page.isFinishing());
  }
}
