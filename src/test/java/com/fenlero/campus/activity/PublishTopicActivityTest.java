/*
 * Publishes topics from the compose screen against the stub server and reads them back from the
 * server's topic store through stored, which finds a topic by its exact content or returns null.
 * The tests cover five cases: a text topic with a chosen mark that appears in the matching feed
 * tab, a picked picture uploaded and linked by URL, and a topic published without its failed
 * picture. The other two are the empty-text check and pinning, where the ranking request must
 * finish before the pin popup shows a rank, and spending 5 coins leaves a balance of 95.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.Topic;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.wxphotoview.ImageBean;
import com.fenlero.campus.wxphotoview.PicSelectActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PublishTopicActivityTest extends AppTest {

  private static Map<String, Object> stored(String content) {
    // The first match wins; each test uses content that no other test uses.
    for (Map<String, Object> t : server.store.topics) if (t.get("content").equals(content)) return t;
    return null;
  }

  private static View popup() {
    // The pin dialog is a popup window, found through the application shadow's latest popup.
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
  }

  @Test
  public void textWithAMarkIsPublishedAndShowsInTheFeed() throws Exception {
    loggedIn("13520000301", "发帖一");
    PublishTopicActivity a = start(PublishTopicActivity.class);
    assertEquals("发帖一", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
    click(a, R.id.tv_mark);
    // Item 2 of the mark dialog is 二手, which the server stores as category 7 and the feed shows in
    // tab 7.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
    assertEquals("二手", ((TextView) a.findViewById(R.id.tv_mark)).getText().toString());
    // The bracketed token must stay verbatim in both the stored content and the feed item.
    type(a, R.id.edit_content, "出二手书[ee_2]");
    click(a, R.id.btn_submit);
    assertTrue(a.isFinishing());
    assertEquals("发表成功", waitForToast());
    assertEquals(7, stored("出二手书[ee_2]").get("category"));

    // In the feed opened with type 0, clicking top8 selects the tab that
    // FriendShipActivity2Test.tab reads at index 7.
    FriendShipActivity2 feed = start(new Intent().putExtra("type", 0), FriendShipActivity2.class);
    click(feed, R.id.top8);
    PullToRefreshListView list = FriendShipActivity2Test.tab(feed, 7);
    waitUntil(() -> adapter(list).getCount() > 0
        && ((Topic) adapter(list).getItem(0)).getContent().equals("出二手书[ee_2]"));
  }

  @Test
  public void chosenPictureIsUploadedAndServedWithTheTopic() throws Exception {
    loggedIn("13520000302", "发帖二");
    // These twelve bytes are written to the picked file, and the server's stored image must equal
    // them exactly.
    byte[] png = new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3};
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick1352.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(png);
    }
    PublishTopicActivity a = start(PublishTopicActivity.class);
    click(a, R.id.type_image);
    Intent pick = waitForStarted();
    assertEquals(PicSelectActivity.class.getName(), pick.getComponent().getClassName());
    ArrayList<ImageBean> images = new ArrayList<ImageBean>();
    images.add(new ImageBean(file.getPath()));
    // The picker's result carries ImageBean paths under images, which the screen shows in its
    // grid.
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("images", images));
    GridView chosen = (GridView) a.findViewById(R.id.child_grid);
    assertEquals(View.VISIBLE, chosen.getVisibility());
    assertEquals(1, chosen.getAdapter().getCount());

    type(a, R.id.edit_content, "有图有真相");
    click(a, R.id.btn_submit);
    waitUntil(() -> stored("有图有真相") != null);
    String url = (String) stored("有图有真相").get("imgs");
    assertTrue(url.startsWith("http://www.campus.example/upload/"));
    // The stored image is keyed by the last path segment of the returned URL.
    assertArrayEquals(png, server.store.images.get(url.substring(url.lastIndexOf('/') + 1)));
  }

  @Test
  public void aTopicWhosePicturesAllFailIsPublishedWithout() throws Exception {
    loggedIn("13520000304", "发帖四");
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "empty1352.png");
    // An empty file makes the upload fail, yet the topic is still saved with an empty imgs string.
    new FileOutputStream(file).close();
    PublishTopicActivity a = start(PublishTopicActivity.class);
    ArrayList<ImageBean> images = new ArrayList<ImageBean>();
    images.add(new ImageBean(file.getPath()));
    click(a, R.id.type_image);
    shadowOf(a).receiveResult(waitForStarted(), Activity.RESULT_OK, new Intent().putExtra("images", images));
    type(a, R.id.edit_content, "图没传上");
    click(a, R.id.btn_submit);
    waitUntil(() -> stored("图没传上") != null);
    assertEquals("", stored("图没传上").get("imgs"));
  }

  @Test
  public void emptyTextIsCaught() throws Exception {
    loggedIn("13520000303", "发帖三");
    PublishTopicActivity a = start(PublishTopicActivity.class);
    click(a, R.id.btn_submit);
    assertEquals("请输入内容", waitForToast());
    // The screen stays open after the empty-text toast.
    assertFalse(a.isFinishing());
  }

  @Test
  public void pinningSpendsCoinsAndRankingOpens() throws Exception {
    Map<String, Object> me = loggedIn("13520000304", "发帖四");
    PublishTopicActivity a = start(PublishTopicActivity.class);
    // The ranking request's log line contains this signed parameter, so the wait can tell the
    // screen has asked for this account's rank.
    String asked = "md5getMyRanking=" + CampusEncoder.encoder((String) me.get("account_id"));
    waitUntil(() -> server.log().stream().anyMatch(l -> l.contains(asked)));
    // The popup is reopened until its rank reads digits, two spaces and 名, since the ranking reply
    // may arrive after the first click.
    waitUntil(() -> {
      click(a, R.id.tv_top);
      return ((TextView) popup().findViewById(R.id.tv_paiming)).getText().toString().matches("\\d+  名");
    });
    View pop = popup();
    ((TextView) pop.findViewById(R.id.et_num)).setText("5");
    pop.findViewById(R.id.btn_ok).performClick();
    type(a, R.id.edit_content, "置顶的帖子");
    click(a, R.id.btn_submit);
    waitUntil(() -> stored("置顶的帖子") != null);
    // Position 5 matches the coins entered, and the account map shows the balance reduced by 5, to
    // 95.
    assertEquals(5, stored("置顶的帖子").get("position"));
    assertEquals(95.0, (Double) me.get("balance"), 0.001);

    // On a fresh screen, the ranking link must start TopicRankingActivity.
    PublishTopicActivity b = start(PublishTopicActivity.class);
    click(b, R.id.tv_look_ranking);
    assertEquals(TopicRankingActivity.class.getName(), waitForStarted().getComponent().getClassName());
  }
}
