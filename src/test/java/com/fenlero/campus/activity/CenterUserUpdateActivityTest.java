/*
 * Exercises the profile edit screen. With no extras it edits the logged-in account, whose map is
 * the stub server's record: values put into it before start show on screen, and the submit writes
 * back into it. With isAccountIdUpdate false it shows another account read-only.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenlero.campus.R;

public class CenterUserUpdateActivityTest extends CentreTest {

  private static String text(CenterUserUpdateActivity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /**
   * Opens a field's choice dialog by clicking the field, then picks the item at this index in the
   * newest alert dialog.
   */
  private static void pick(CenterUserUpdateActivity a, int field, int item) {
    click(a, field);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
  }

  @Test
  public void editsProfileWithThePickersAndSavesIt() throws Exception {
    Map<String, Object> me = loggedIn("13530000201", "阿明");
    me.put("school", "理工学院");
    me.put("degrees", "1");
    CenterUserUpdateActivity a = start(CenterUserUpdateActivity.class);
    // The form fills after the account reply arrives, so the test waits on a value only that reply
    // supplies before it reads the other fields.
    waitUntil(() -> text(a, R.id.edit_school).equals("理工学院"));
    assertEquals("男", text(a, R.id.edit_six));
    assertEquals("专科", text(a, R.id.edit_degrees));
    assertEquals("单身贵族", text(a, R.id.edit_love_state));

    pick(a, R.id.edit_six, 1);
    pick(a, R.id.edit_degrees, 1);
    pick(a, R.id.edit_love_state, 0);
    assertEquals("女", text(a, R.id.edit_six));
    assertEquals("本科", text(a, R.id.edit_degrees));
    assertEquals("恋爱中", text(a, R.id.edit_love_state));
    type(a, R.id.edit_nickname, "明明");
    type(a, R.id.edit_dormitory, "3号楼");
    click(a, R.id.btn_submit);
    assertEquals("资料修改成功", waitForToast());
    // Stored codes differ from item indexes: gender item 1 saves "0", degrees item 1 saves "2"
    // (the stored "1" showed the first label), and love state item 0 saves "1".
    assertEquals("0", me.get("gender"));
    assertEquals("2", me.get("degrees"));
    assertEquals("1", me.get("lovestatus"));
    assertEquals("明明", me.get("name"));
    assertEquals("3号楼", me.get("dormitory"));
  }

  @Test
  public void anotherUsersProfileIsReadOnly() throws Exception {
    loggedIn("13530000202", "阿明");
    Map<String, Object> other = account("13530000203", "小红");
    other.put("like", "篮球");
    Intent i = new Intent(RuntimeEnvironment.getApplication(), CenterUserUpdateActivity.class)
        .putExtra("isAccountIdUpdate", false).putExtra("isAccountId", id(other));
    CenterUserUpdateActivity a = start(i, CenterUserUpdateActivity.class);
    waitUntil(() -> text(a, R.id.edit_like).equals("篮球"));
    assertEquals("查看资料", text(a, R.id.top_title));
    assertEquals(View.GONE, a.findViewById(R.id.btn_submit).getVisibility());
    assertEquals(false, a.findViewById(R.id.edit_nickname).isEnabled());
  }
}
