package com.fenlero.campus;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;

import com.fenlero.campus.activity.SplashActivity;

/**
 * Starts the app on Robolectric against the replacement server: launches SplashActivity and follows
 * the screens the app opens by itself, printing each one. With -Dlaunch.tel=… -Dlaunch.pwd=… the
 * account is registered on the server and saved on the device first, as after an earlier login.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppLauncher extends AppTest {

  @Test
  public void launch() throws Exception {
    String tel = System.getProperty("launch.tel");
    if (tel != null) {
      String pwd = System.getProperty("launch.pwd", "secret1");
      server.store.addAccount(tel, pwd, "launcher", "1");
      saveAccount(tel, pwd, 1);
    }
    Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
    System.out.println("activity: " + current.getClass().getName());
    for (int i = 0; i < 10; i++) {
      Intent next;
      try {
        next = waitForStarted();
      } catch (AssertionError timedOut) {
        break;
      }
      Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
      current = Robolectric.buildActivity(cls, next).setup().get();
      System.out.println("activity: " + cls.getName());
    }
  }
}
