/*
 * Checks the settings screen. Logout clears saved accounts, stops the message service and opens
 * login. Exit finishes every screen, clear cache deletes cached files and saved accounts, and the
 * small-image switch is stored under "nowifi". Help, about and the service agreement show their
 * text. The update check either offers the newer version in a browser or says the app is current.
 * The version test changes the shared server seed and restores it in finally.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.db.UserDao;
import com.fenlero.campus.utils.SPUtils;

public class CenterUserSettingActivityTest extends AppTest {

  /**
   * True when the UserDao database holds no saved account.
   */
  private static boolean noSavedAccount() {
    return new UserDao(RuntimeEnvironment.getApplication()).queryAllUser().isEmpty();
  }

  @Test
  public void logoutForgetsTheSavedAccountAndOpensLogin() throws Exception {
    saveAccount("13510000011", "secret1", 1);
    CenterUserSettingActivity a = start(CenterUserSettingActivity.class);
    click(a, R.id.btn_setting_tuichu);
    assertEquals(HomeLoginActivty.class.getName(), waitForStarted().getComponent().getClassName());
    assertTrue(noSavedAccount());
    assertTrue(a.isFinishing());
    // Logging out must also stop the message service, identified by its action.
    assertEquals("com.fenlero.GetMessageServce", shadowOf(a).getNextStoppedService().getAction());
  }

  @Test
  public void exitClosesEveryScreen() {
    CampusActivity main = start(CampusActivity.class);
    CenterUserSettingActivity a = start(CenterUserSettingActivity.class);
    click(a, R.id.btn_setting_exit);
    // Both the earlier main screen and the settings screen must be finishing, not only the one
    // clicked.
    assertTrue(main.isFinishing());
    assertTrue(a.isFinishing());
  }

  @Test
  public void clearCacheDeletesCachedFilesAndSavedData() throws Exception {
    saveAccount("13510000012", "secret1", 1);
    File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.tmp");
    assertTrue(cached.createNewFile());
    CenterUserSettingActivity a = start(CenterUserSettingActivity.class);
    click(a, R.id.text_userset_cleancache);
    // The cleanup removes a file created directly in the app cache directory and also clears the
    // saved account.
    assertFalse(cached.exists());
    assertTrue(noSavedAccount());
  }

  @Test
  public void smallImageModeIsSavedAndShownAgain() throws Exception {
    CenterUserSettingActivity a = start(CenterUserSettingActivity.class);
    click(a, R.id.cb_userset_nowifi);
    assertEquals("小图模式开启", waitForToast());
    // The switch's state is read back from SPUtils with the opposite default each time, so a
    // missing key cannot pass the check.
    assertEquals(true, SPUtils.get(a, "nowifi", false));
    CenterUserSettingActivity again = start(CenterUserSettingActivity.class);
    assertTrue(((android.widget.CheckBox) again.findViewById(R.id.cb_userset_nowifi)).isChecked());
    click(again, R.id.cb_userset_nowifi);
    assertEquals("小图模式关闭", waitForToast());
    assertEquals(false, SPUtils.get(a, "nowifi", true));
  }

  @Test
  public void helpAndAboutShowTheirText() throws Exception {
    CenterUserSettingActivity a = start(CenterUserSettingActivity.class);
    click(a, R.id.text_userset_help);
    CenterUserAboutActivity help = start(waitForStarted(), CenterUserAboutActivity.class);
    // Help and about open the same screen class and differ only in the text it shows.
    assertTrue(((TextView) help.findViewById(R.id.text_centuser_about)).getText().toString().contains("联系方式：010—12345678"));
    click(a, R.id.text_userset_guanyu);
    CenterUserAboutActivity about = start(waitForStarted(), CenterUserAboutActivity.class);
    assertTrue(((TextView) about.findViewById(R.id.text_centuser_about)).getText().toString().startsWith("关于我们"));
  }

  @Test
  public void serviceAgreementShowsItsText() throws Exception {
    CenterUserSettingActivity a = start(CenterUserSettingActivity.class);
    click(a, R.id.text_userset_xieyi);
    Intent next = waitForStarted();
    assertEquals(IntroductionItemActivity.class.getName(), next.getComponent().getClassName());
    IntroductionItemActivity page = start(next, IntroductionItemActivity.class);
    // The agreement is loaded into the WebView as HTML data, checked through the last
    // loadDataWithBaseURL call.
    assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
        .contains("<h3>用户服务协议</h3>"));
  }

  @Test
  public void updateCheckOffersANewerVersionInTheBrowser() throws Exception {
    server.seed.getAsJsonObject("version").addProperty("number", "2");
    // a phone whose browser is not the stock one
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    // With checkActivities on, starting an intent that no activity can handle fails. The resolve
    // entry for this download address with the browsable category gives the VIEW intent somewhere
    // to go.
    ResolveInfo browserApp = new ResolveInfo();
    browserApp.activityInfo = new ActivityInfo();
    browserApp.activityInfo.packageName = "org.example.browser";
    browserApp.activityInfo.name = "org.example.browser.Main";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
        Uri.parse("http://www.campus.example/download/campus.apk")).addCategory(Intent.CATEGORY_BROWSABLE), browserApp);
    // The version is reset in finally so that later tests keep seeing version 1 even if an
    // assertion here fails.
    try {
      CenterUserSettingActivity a = start(CenterUserSettingActivity.class);
      click(a, R.id.tv_check_update);
      waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
      AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals("有新版本\n当前版本1.0\n修复了一些问题", shadowOf(d).getMessage().toString());
      // Confirming the dialog must start a VIEW intent for the download address; idling the main
      // looper runs the posted click work before the intent is read.
      d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      Intent browser = waitForStarted();
      assertEquals(Intent.ACTION_VIEW, browser.getAction());
      assertEquals("http://www.campus.example/download/campus.apk", browser.getDataString());
    } finally {
      server.seed.getAsJsonObject("version").addProperty("number", "1");
    }
  }

  @Test
  public void updateCheckSaysWhenTheVersionIsLatest() throws Exception {
    CenterUserSettingActivity a = start(CenterUserSettingActivity.class);
    click(a, R.id.tv_check_update);
    // At the same version, only a toast appears and no dialog is created.
    assertEquals("已是最新版本", waitForToast());
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }
}
