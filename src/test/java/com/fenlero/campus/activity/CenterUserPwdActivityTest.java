package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.db.User;
import com.fenlero.campus.db.UserDao;

public class CenterUserPwdActivityTest extends AppTest {

  @Test
  public void wrongOldPasswordIsRefusedAndAGoodChangeLogsOut() throws Exception {
    Map<String, Object> a = loggedIn("13500000021", "改密");
    UserDao dao = new UserDao(RuntimeEnvironment.getApplication());
    User u = new User();
    u.setUserName("13500000021");
    u.setPassWord("secret1");
    u.setStatus(1);
    dao.addUser(u);

    CenterUserPwdActivity page = start(CenterUserPwdActivity.class);
    type(page, R.id.et_jiupwd1, "notmine");
    type(page, R.id.et_pwd, "newpass1");
    type(page, R.id.et_pwd2, "newpass1");
    click(page, R.id.tv_submit);
    assertEquals("输入的密码与旧密码不相同", waitForToast());

    type(page, R.id.et_jiupwd1, "secret1");
    click(page, R.id.tv_submit);
    assertEquals(HomeLoginActivty.class.getName(), waitForStarted().getComponent().getClassName());
    assertEquals("newpass1", a.get("pwd"));
    assertTrue(dao.queryAllUser().isEmpty());
  }
}
