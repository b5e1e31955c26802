/*
 * Drives the login screen against the stub server, which each test seeds itself before starting
 * the screen. A correct password must reach the main campus screen, set the app's current account,
 * and leave one saved user row plus the account id in preferences. A blank or wrong entry must
 * show a toast and save nothing. Further tests check that the register round trip fills the login
 * fields, that the third-party sign-in button creates and saves an account, and that a reply whose
 * content type names no charset still reaches a watcher as UTF-8 text.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.db.User;
import com.fenlero.campus.db.UserDao;
import com.fenlero.campus.utils.VolleyUtils;

import stubserver.CampusServer;

public class HomeLoginActivtyTest extends AppTest {

  /**
   * Reads every user row from the app's local database, so the counts below reflect what the login
   * flow saved on the device rather than what the server knows.
   */
  private static List<User> saved() {
    return new UserDao(RuntimeEnvironment.getApplication()).queryAllUser();
  }

  @Test
  public void rightPasswordOpensMainScreenAndSavesTheAccount() throws Exception {
    Map<String, Object> a = server.store.addAccount("13500000001", "pass123", "阿明", "1");
    // as the "logged in elsewhere" notification opens it: a type and no topic
    HomeLoginActivty login = start(new Intent().putExtra("type", "2432"), HomeLoginActivty.class);
    type(login, R.id.et_phonenum, "13500000001");
    type(login, R.id.et_phonepassword, "pass123");
    click(login, R.id.btn_denglu);
    assertEquals(CampusActivity.class.getName(), waitForStarted().getComponent().getClassName());
    assertEquals(a.get("account_id"), CampusApp.getUserAccount().getAccount_id());
    // A single login must leave exactly one saved row; a second row would mean the same account
    // was stored twice.
    assertEquals(1, saved().size());
    // The password login is expected to save status 1, while the third-party test expects 11, so
    // this value tells the two sign-in paths apart.
    assertEquals(1, saved().get(0).getStatus());
    // The id is read back from the "yizheyan" preferences under the key "acountId", spelled as the
    // activity writes it; renaming either side breaks this check.
    assertEquals(a.get("account_id"), login.getSharedPreferences("yizheyan", 0).getString("acountId", null));
  }

  @Test
  public void wrongPasswordShowsTheServersRefusalAndEmptyFieldsAreCaught() throws Exception {
    server.store.addAccount("13500000002", "pass123", "阿红", "0");
    HomeLoginActivty login = start(HomeLoginActivty.class);
    // The first click is made with both fields still blank, so the refusal must come from the
    // screen's own check before anything reaches the server.
    click(login, R.id.btn_denglu);
    assertEquals("请输入手机号和密码", waitForToast());
    type(login, R.id.et_phonenum, "13500000002");
    type(login, R.id.et_phonepassword, "nope");
    click(login, R.id.btn_denglu);
    // The server's refusal arrives asynchronously, so the test polls the latest toast text until
    // it matches instead of taking the first toast shown.
    waitUntil(() -> "账号或密码错误".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    assertTrue(saved().isEmpty());
  }

  @Test
  public void registerFillsTheLoginFields() throws Exception {
    HomeLoginActivty login = start(HomeLoginActivty.class);
    click(login, R.id.btn_zhuce);
    // Register is opened for a result, so its intent is taken from the for-result queue and
    // answered with result code 5 carrying "username" and "password". The login screen must copy
    // both into its fields.
    Intent opened = shadowOf(login).getNextStartedActivityForResult().intent;
    assertEquals(HomeRegisterActivty.class.getName(), opened.getComponent().getClassName());
    shadowOf(login).receiveResult(opened, 5,
        new Intent().putExtra("username", "13500000003").putExtra("password", "pw1234"));
    assertEquals("13500000003", ((TextView) login.findViewById(R.id.et_phonenum)).getText().toString());
    assertEquals("pw1234", ((TextView) login.findViewById(R.id.et_phonepassword)).getText().toString());
  }

  @Test
  public void qqSignInLogsInAThirdPartyAccount() throws Exception {
    HomeLoginActivty login = start(HomeLoginActivty.class);
    click(login, R.id.btn_qqlogin);
    assertEquals(CampusActivity.class.getName(), waitForStarted().getComponent().getClassName());
    assertEquals("QQ用户", CampusApp.getUserAccount().getName());
    // The gender is read from the server's stored account rather than the client copy, so it
    // checks what the sign-in actually sent.
    assertEquals("1", server.store.account(CampusApp.getUserAccount().getAccount_id()).get("gender")); // QQ's 男
    // The portrait must be an address under the server's upload path.
    assertTrue(CampusApp.getUserAccount().getPortrait().startsWith("http://www.campus.example/upload/"));
    assertEquals(11, saved().get(0).getStatus());
    // The saved row's user name must equal the account's phone number, not its display name.
    assertEquals(CampusApp.getUserAccount().getTel(), saved().get(0).getUserName());
  }

  @Test
  public void aReplyThatNamesNoCharsetIsReadAsUtf8() throws Exception {
    String json = "{\"success\":true,\"message\":\"登录成功\"}";
    // The route answers with a content type that carries no charset parameter, so the bytes are
    // only decoded correctly if the client falls back to UTF-8. An ISO-8859-1 fallback would
    // garble the Chinese message and fail the equality check.
    server.route("/campus/AccountEvent/plainReply", r -> new CampusServer.Raw("application/json", json.getBytes(StandardCharsets.UTF_8)));
    // The one-element array lets the anonymous watcher, which can capture only effectively final
    // locals, hand its result back to the test.
    String[] got = new String[1];
    VolleyUtils.sendPostRequest(RuntimeEnvironment.getApplication(), "https://m.campus.example/campus/AccountEvent/plainReply",
        new HashMap<String, String>(), new VolleyUtils.ResultWatcher() {
          @Override
          public void onResponse(String result) {
            got[0] = result;
          }

          @Override
          public void onErrorResponse(String errorMsg) {
            got[0] = errorMsg;
          }
        });
    // Either callback fills the slot, so an error also ends the wait; the equality check then
    // fails and shows the error text.
    waitUntil(() -> got[0] != null);
    assertEquals(json, got[0]);
  }
}
