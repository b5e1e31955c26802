package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.LayoutInflater;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.db.User;
import com.fenlero.campus.db.UserDao;

public class SplashActivityTest extends AppTest {

  private static void save(String tel, String pwd, int status) {
    User u = new User();
    u.setUserName(tel);
    u.setPassWord(pwd);
    u.setStatus(status);
    new UserDao(RuntimeEnvironment.getApplication()).addUser(u);
  }

  @Test
  public void splashLayoutInflatesFromTheBuiltResources() {
    assertNotNull(LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_splash, null));
  }

  @Test
  public void withoutSavedAccountOpensLogin() throws Exception {
    start(SplashActivity.class);
    assertEquals(HomeLoginActivty.class.getName(), waitForStarted().getComponent().getClassName());
  }

  @Test
  public void savedPhoneAccountLogsInAndOpensMainScreen() throws Exception {
    server.store.addAccount("13800000001", "secret1", "小明", "1");
    save("13800000001", "secret1", 1);
    start(SplashActivity.class);
    Intent next = waitForStarted();
    assertEquals(CampusActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("小明", CampusApp.getUser_2().getName());
  }

  @Test
  public void savedThirdPartyAccountLogsInWithType() throws Exception {
    server.store.addAccount("tp13800000003", "tok", "QQ用户", "1").put("openid", "OPENID3");
    save("tp13800000003", "tok", 11);
    start(SplashActivity.class);
    assertEquals(CampusActivity.class.getName(), waitForStarted().getComponent().getClassName());
  }

  @Test
  public void refusedLoginOpensLogin() throws Exception {
    server.store.addAccount("13800000002", "secret1", "小红", "0");
    save("13800000002", "wrong", 1);
    start(SplashActivity.class);
    assertEquals(HomeLoginActivty.class.getName(), waitForStarted().getComponent().getClassName());
  }
}
