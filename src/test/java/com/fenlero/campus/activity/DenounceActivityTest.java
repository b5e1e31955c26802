/*
 * Checks the report screen: choosing a reason button and typing text sends one report naming the
 * logged-in account and the target, while submitting with no reason keeps the screen open and
 * shows a toast.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import android.content.Intent;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;

public class DenounceActivityTest extends AppTest {

  @Test
  public void reportIsSentWithItsReason() throws Exception {
    Map<String, Object> me = loggedIn("13520000701", "举报人");
    Map<String, Object> bad = server.store.addAccount("13520000702", "secret1", "广告号", "1");
    DenounceActivity a = start(new Intent().putExtra("accountId", (String) bad.get("account_id")), DenounceActivity.class);
    click(a, R.id.radio3);
    type(a, R.id.ed_input_denounce_msg, "天天发广告");
    click(a, R.id.btn_tj);
    // The screen is already finishing right after submit is clicked, before the success toast is
    // read.
    assertTrue(a.isFinishing());
    assertEquals("举报成功!", waitForToast());
    // The reason sent is the chosen reason's text followed directly by the typed text, in the form
    // the stub server logs it.
    String line = "report: {account_id=" + me.get("account_id") + ", target=" + bad.get("account_id") + ", reason=广告骚扰天天发广告}";
    assertTrue(server.log().contains(line));
  }

  @Test
  public void reportWithoutAReasonIsCaught() throws Exception {
    loggedIn("13520000703", "没选原因");
    DenounceActivity a = start(new Intent().putExtra("accountId", "1"), DenounceActivity.class);
    click(a, R.id.btn_tj);
    assertEquals("信息不完整,请补充!", waitForToast());
    assertFalse(a.isFinishing());
  }
}
