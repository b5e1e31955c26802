/*
 * Tests the user's own centre page. It shows the unread message count, the balance and an
 * eight-entry menu whose items start the level and balance screens with the right extras. Picking
 * a new portrait uploads the image, stores the returned address on the server account and in
 * CampusApp's current account, and sets a result code. uploadRoute makes sure the stub server can
 * accept the upload before the picture is picked.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.wxphotoview.ImageBean;

import stubserver.CampusServer;

public class CenterUserPageActivityTest extends CentreTest {

  /**
   * The last getExtraIntent argument, 2, is the value the level screen later receives as its level
   * extra.
   */
  private static CenterUserPageActivity open(Map<String, Object> me) {
    return start(CenterUserPageActivity.getExtraIntent(org.robolectric.RuntimeEnvironment.getApplication(), id(me), (String) me.get("name"), "", 2),
        CenterUserPageActivity.class);
  }

  @Test
  public void showsMenuUnreadCountAndBalanceAndOpensMenuEntries() throws Exception {
    Map<String, Object> me = loggedIn("13530000001", "阿明");
    Map<String, Object> other = account("13530000002", "小红");
    // Two messages from the other account to the user make the unread label read 2; the same count
    // travels as the num extra when the label is clicked.
    for (String text : new String[] { "你好", "在吗" }) {
      post("/campus/AccountEvent/saveMessage", "md5SaveMessage", CampusEncoder.encoder(id(other), id(me)), "content", text);
    }
    me.put("balance", 88.5);
    CenterUserPageActivity page = open(me);
    TextView msg = page.findViewById(R.id.text_centuser_msg);
    waitUntil(() -> msg.getText().toString().equals("消息(2)"));
    assertEquals("校园币：88.5", ((TextView) page.findViewById(R.id.text_balance)).getText().toString());
    ListView menu = page.findViewById(R.id.listView);
    assertEquals("[主页, 等级, 校园币, 好友列表, 拉黑列表, 个人资料, 举报用户, 设置]", rows(menu).toString());

    // Menu position 1 opens the level screen with the user's id and level 2; position 2 opens the
    // balance screen with the balance passed as the string 88.5.
    menu.performItemClick(null, 1, 1);
    Intent level = waitForStarted();
    assertEquals(CenterUserLevelActivity.class.getName(), level.getComponent().getClassName());
    assertEquals(id(me), level.getStringExtra("accountId"));
    assertEquals(2, level.getIntExtra("level", 0));
    menu.performItemClick(null, 2, 2);
    assertEquals("88.5", waitForStarted().getStringExtra("balance"));
    click(page, R.id.text_centuser_msg);
    assertEquals("2", waitForStarted().getStringExtra("num"));
  }

  @Test
  public void pickedPortraitIsUploadedAndSavedToTheAccount() throws Exception {
    Map<String, Object> me = loggedIn("13530000003", "阿亮");
    uploadRoute();
    CenterUserPageActivity page = open(me);
    click(page, R.id.image_head);
    Intent pick = waitForStarted();
    assertEquals("com.fenlero.campus.wxphotoview.PicSelectActivity", pick.getComponent().getClassName());
    // A small file in the cache directory stands in for the picked photo, so the upload route has
    // real bytes to save.
    File file = new File(page.getCacheDir(), "head.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
    }
    ArrayList<ImageBean> picked = new ArrayList<ImageBean>();
    picked.add(new ImageBean(file.getPath()));
    // Sends back the picker's result as if the user chose one image; the images extra carries the
    // list of ImageBean paths.
    shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("images", picked));
    assertEquals("头像修改成功", waitForToast());
    String portrait = (String) me.get("portrait");
    assertTrue(portrait, portrait.startsWith("http://www.campus.example/upload/"));
    assertEquals(portrait, CampusApp.getUserAccount().getPortrait());
    // The page must also set result code 114 for the screen that opened it.
    assertEquals(114, shadowOf(page).getResultCode());
  }

  /** The upload route belongs to the topics routes; a plain one stands in where they are absent. */
  private static void uploadRoute() throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://www.campusapp.example/rs/uploadTopicImg").openConnection();
    // getResponseCode sends the request; a route is added only when the server answers 404, so an
    // existing upload handler is left in place.
    if (c.getResponseCode() == 404) {
      server.route("/rs/uploadTopicImg",
          r -> CampusServer.ok(server.store.saveImage(r.files.values().iterator().next())));
    }
  }
}
