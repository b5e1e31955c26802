/*
 * Walks the register and forgotten-password screens through the stub server's code flow.
 * Requesting a code makes the server record one per phone in its store; the test types that code
 * back and submits. The screen must then finish with result code 5, having either created the
 * account or changed its password. A wrong code must show a toast and create nothing.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;

public class HomeRegisterActivtyTest extends AppTest {

  @Test
  public void codeThenRegisterHandsTheAccountBackToLogin() throws Exception {
    HomeRegisterActivty reg = start(HomeRegisterActivty.class);
    type(reg, R.id.et_rg_phonenum, "13500000011");
    type(reg, R.id.et_rg_nickname, "新同学");
    click(reg, R.id.btn_rg_yzcode);
    // The code request is asynchronous, so the code is read from the server's map only once it
    // appears, guaranteeing the typed code is the one issued.
    waitUntil(() -> server.store.smsCodes.containsKey("13500000011"));
    type(reg, R.id.et_phone_rg_password, "mypass1");
    type(reg, R.id.et_rg_regcode, server.store.smsCodes.get("13500000011"));
    click(reg, R.id.btn_rg_zhuce);
    waitUntil(reg::isFinishing);
    // Result code 5 is the same value the login test feeds back to the login screen.
    assertEquals(5, shadowOf(reg).getResultCode());
    Intent back = shadowOf(reg).getResultIntent();
    assertEquals("13500000011", back.getStringExtra("username"));
    assertEquals("mypass1", back.getStringExtra("password"));
    // The nickname typed on the screen must reach the server's account record.
    assertEquals("新同学", server.store.accountByTel("13500000011").get("name"));
  }

  @Test
  public void wrongCodeIsRefused() throws Exception {
    HomeRegisterActivty reg = start(HomeRegisterActivty.class);
    type(reg, R.id.et_rg_phonenum, "13500000012");
    type(reg, R.id.et_rg_nickname, "新同学");
    type(reg, R.id.et_phone_rg_password, "mypass1");
    // No code was ever requested for this phone, so the server has nothing this input could match.
    type(reg, R.id.et_rg_regcode, "000000x");
    click(reg, R.id.btn_rg_zhuce);
    waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    // No account may exist for the phone afterwards; the refusal must come before registration.
    assertEquals(null, server.store.accountByTel("13500000012"));
  }

  @Test
  public void forgottenPasswordIsResetWithTheCode() throws Exception {
    server.store.addAccount("13500000013", "oldpass", "老同学", "1");
    // The forgotten-password screen uses the same field and button ids as register.
    CenterUserForgetPwdActivity forget = start(CenterUserForgetPwdActivity.class);
    type(forget, R.id.et_rg_phonenum, "13500000013");
    click(forget, R.id.btn_rg_yzcode);
    waitUntil(() -> server.store.smsCodes.containsKey("13500000013"));
    type(forget, R.id.et_phone_rg_password, "newpass");
    type(forget, R.id.et_rg_regcode, server.store.smsCodes.get("13500000013"));
    click(forget, R.id.btn_rg_zhuce);
    waitUntil(forget::isFinishing);
    assertEquals(5, shadowOf(forget).getResultCode());
    // The stub store keeps the password under "pwd", so the reset is checked there.
    assertEquals("newpass", server.store.accountByTel("13500000013").get("pwd"));
    // Only the presence of a username in the result is checked, not its value.
    assertNotNull(shadowOf(forget).getResultIntent().getStringExtra("username"));
  }
}
