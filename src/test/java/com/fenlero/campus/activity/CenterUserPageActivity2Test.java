/*
 * Exercises another user's profile page opened through getExtraIntent. The follow button switches
 * between states and writes to the server's follow set. A remark name is saved and shown again
 * when the page is reopened. Three entries open that user's topics, their profile with
 * isAccountIdUpdate false, and the report screen.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.TextView;

import com.fenlero.campus.R;

public class CenterUserPageActivity2Test extends CentreTest {

  /**
   * Builds the launch intent from the other account's id and name, with the remaining
   * getExtraIntent arguments fixed for every test here.
   */
  private static CenterUserPageActivity2 open(Map<String, Object> other) {
    return start(CenterUserPageActivity2.getExtraIntent(RuntimeEnvironment.getApplication(), id(other),
        (String) other.get("name"), "", 1, "0"), CenterUserPageActivity2.class);
  }

  private static String text(CenterUserPageActivity2 page, int id) {
    return ((TextView) page.findViewById(id)).getText().toString();
  }

  @Test
  public void followThenUnfollow() throws Exception {
    Map<String, Object> me = loggedIn("13530000101", "阿明");
    Map<String, Object> other = account("13530000102", "小红");
    other.put("signature", "天天向上");
    CenterUserPageActivity2 page = open(other);
    waitUntil(() -> text(page, R.id.text_qianming).equals("天天向上"));
    assertEquals("未关注", text(page, R.id.btn_attr));
    assertEquals("男", text(page, R.id.tv_sex));

    // Each click of the same button flips the follow: the first adds the id to the server's set,
    // the second removes it.
    click(page, R.id.btn_attr);
    assertEquals("关注成功", waitForToast());
    assertEquals("已关注", text(page, R.id.btn_attr));
    assertTrue(server.store.set(server.store.follows, id(me)).contains(id(other)));

    click(page, R.id.btn_attr);
    waitUntil(() -> text(page, R.id.btn_attr).equals("未关注"));
    assertEquals("取消成功", waitForToast());
    assertFalse(server.store.set(server.store.follows, id(me)).contains(id(other)));
  }

  @Test
  public void remarkNameIsKeptAndLinksOpenTheirTopicsProfileAndReport() throws Exception {
    loggedIn("13530000103", "阿明");
    Map<String, Object> other = account("13530000104", "小红");
    CenterUserPageActivity2 page = open(other);
    waitUntil(() -> text(page, R.id.btn_attr).equals("未关注"));
    type(page, R.id.et_des_name, "同桌");
    click(page, R.id.btn_rename);
    assertEquals("备注修改成功", waitForToast());
    // A fresh page instance must load the remark "同桌" again, so it cannot just be text left in the
    // old instance's field.
    CenterUserPageActivity2 again = open(other);
    waitUntil(() -> text(again, R.id.et_des_name).equals("同桌"));

    click(again, R.id.ly1);
    Intent topics = waitForStarted();
    assertEquals(CenterUserTopicActivity.class.getName(), topics.getComponent().getClassName());
    assertEquals(id(other), topics.getStringExtra("accountId"));
    click(again, R.id.ly111);
    Intent profile = waitForStarted();
    assertEquals(CenterUserUpdateActivity.class.getName(), profile.getComponent().getClassName());
    // Defaulting to true means the assertion only passes when the extra is present and set to
    // false.
    assertFalse(profile.getBooleanExtra("isAccountIdUpdate", true));
    click(again, R.id.ly5);
    Intent report = waitForStarted();
    assertEquals(DenounceActivity.class.getName(), report.getComponent().getClassName());
    assertEquals(id(other), report.getStringExtra("accountId"));
  }
}
