// Part of the replacement backend (see CampusServer): accounts, logins, SMS codes, versions, the
// avatar mirror, and a plain stand-in for WeChat's sign-in service (api.weixin.qq.com).
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;

import stubserver.CampusServer.Raw;

public class AccountRoutes {

  private static final Random random = new Random();

  static void register(final CampusServer s) {
    final Store st = s.store;
    final Map<String, String> wxCodes = new ConcurrentHashMap<String, String>(); // code -> token
    final Map<String, Map<String, Object>> wxTokens = new ConcurrentHashMap<String, Map<String, Object>>();
    final Map<String, Map<String, Object>> wxUsers = new ConcurrentHashMap<String, Map<String, Object>>(); // device user -> user

    s.route("/campus/AccountEvent/login", r -> {
      String[] p = r.md5("md5login");
      if ("1".equals(r.param("type")) && r.param("openid") != null) {
        Map<String, Object> a = null;
        for (Map<String, Object> x : st.accounts) {
          if (r.param("openid").equals(x.get("openid"))) a = x;
        }
        if (a == null) {
          // QQ sends 男/女 and WeChat 1 (man) or 2; the app reads 1 for a man and 0 for a woman.
          String sex = "男".equals(r.param("sex")) || "1".equals(r.param("sex")) ? "1" : "0";
          a = st.addAccount("tp" + s.nextId(), Long.toHexString(random.nextLong()), r.param("nickname"), sex);
          a.put("openid", r.param("openid"));
          a.put("portrait", r.param("headimgurl"));
        }
        a.put("session", s.nextId()); // a poll still waiting for this account is told CANCEL
        return CampusServer.ok(a, "登录成功");
      }
      Map<String, Object> a = p.length < 2 ? null : st.accountByTel(p[0]);
      if (a == null || !a.get("pwd").equals(p[1]) || "1".equals(r.param("type")) != a.containsKey("openid")) {
        return CampusServer.fail("账号或密码错误");
      }
      a.put("session", s.nextId()); // a poll still waiting for this account is told CANCEL
      return CampusServer.ok(a, "登录成功");
    });

    s.route("/campus/AccountEvent/registerSendMobileCode", r -> {
      String phone = r.md5("md5sendMobileCode")[0];
      if (st.accountByTel(phone) != null) return CampusServer.fail("该手机号已注册");
      return sendCode(s, phone);
    });

    s.route("/campus/AccountEvent/sendMobileCode", r -> {
      String phone = r.md5("md5sendMobileCode")[0];
      if (st.accountByTel(phone) == null) return CampusServer.fail("该手机号未注册");
      return sendCode(s, phone);
    });

    s.route("/campus/AccountEvent/register", r -> {
      String[] p = r.md5("md5Register");
      if (st.accountByTel(p[0]) != null) return CampusServer.fail("该手机号已注册");
      if (!p[2].equals(st.smsCodes.get(p[0]))) return CampusServer.fail("验证码错误");
      st.smsCodes.remove(p[0]);
      st.addAccount(p[0], p[1], r.param("nickname"), r.param("gender"));
      return CampusServer.ok(null, "注册成功");
    });

    s.route("/campus/AccountEvent/resetPassword", r -> {
      String[] p = r.md5("md5ResetPassword");
      Map<String, Object> a = st.accountByTel(p[0]);
      if (a == null || !p[2].equals(st.smsCodes.get(p[0]))) return CampusServer.fail("验证码错误");
      st.smsCodes.remove(p[0]);
      a.put("pwd", p[1]);
      return CampusServer.ok(null, "密码已重置");
    });

    s.route("/campus/AccountEvent/editPassword", r -> {
      String[] p = r.md5("md5editPassword");
      Map<String, Object> a = st.account(p[0]);
      if (a == null) return CampusServer.fail("账号不存在");
      a.put("pwd", p[1]);
      return CampusServer.ok(null, "密码修改成功");
    });

    s.route("/campus/AccountEvent/getSystemVersion", r -> {
      JsonObject v = s.seed.getAsJsonObject("version");
      String[] p = r.md5("md5getSystemVersion");
      if (p.length < 2 || v.get("number").getAsString().compareTo(p[1]) <= 0) {
        return CampusServer.fail("已是最新版本");
      }
      return CampusServer.ok(v);
    });

    // The avatar mirror: keeps a copy of a picture the app names and gives back its own URL.
    s.route("/rs/download", r -> {
      String url = r.param("urlString");
      byte[] data = url == null ? null : st.images.get(url.substring(url.lastIndexOf('/') + 1));
      return CampusServer.ok(st.saveImage(data != null ? data : placeholder(url)));
    });
    s.route("/upload/", r -> {
      byte[] data = st.images.get(r.path.substring("/upload/".length()));
      return data == null ? null : new Raw("image/png", data);
    });

    // WeChat's sign-in service: a code the app was handed gives a token, the token gives a user.
    s.route("/sns/oauth2/access_token", r -> {
      Map<String, Object> m = new LinkedHashMap<String, Object>();
      // WeChat's real endpoint also takes appid, secret and grant_type, which are ignored here,
      // and it accepts only codes it issued, while here any code not seen before is accepted; its
      // reply also carries expires_in, refresh_token and scope, and its errcode is a JSON number
      // where this sends a string.
      String code = r.param("code");
      if (code == null || wxCodes.containsKey(code)) {
        m.put("errcode", "40163");
        m.put("errmsg", "code been used");
        return m;
      }
      String token = "wxtoken" + s.nextId();
      wxCodes.put(code, token);
      String device = code.split("\\.")[0]; // the code names the device's WeChat user
      Map<String, Object> user = wxUsers.get(device);
      if (user == null) {
        user = new LinkedHashMap<String, Object>();
        user.put("openid", "wxopen" + s.nextId());
        user.put("unionid", "wxunion" + s.nextId());
        user.put("nickname", "微信用户" + user.get("openid").toString().substring(6));
        user.put("sex", "1");
        user.put("headimgurl", "http://wx.qlogo.example/avatar/" + user.get("openid") + ".png");
        wxUsers.put(device, user);
      }
      wxTokens.put(token, user);
      m.put("access_token", token);
      m.put("openid", user.get("openid"));
      m.put("unionid", user.get("unionid"));
      return m;
    });
    s.route("/sns/userinfo", r -> {
      Map<String, Object> user = wxTokens.get(String.valueOf(r.param("access_token")));
      // WeChat's real user info also has province, city, country and privilege, and gives sex as a
      // number; this map holds only the fields set in the token route, with sex as a string.
      if (user == null || !user.get("openid").equals(r.param("openid"))) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("errcode", "40003");
        m.put("errmsg", "invalid openid");
        return m;
      }
      return user;
    });
    s.route("/avatar/", r -> new Raw("image/png", placeholder(r.path)));
  }

  private static Object sendCode(CampusServer s, String phone) {
    String code = String.format("%06d", random.nextInt(1000000));
    s.store.smsCodes.put(phone, code);
    s.log("SMS to " + phone + ": " + code);
    return CampusServer.ok(null, "验证码已发送");
  }

  /** A plain square picture whose colour follows the name, for pictures nobody uploaded. */
  static byte[] placeholder(String name) throws Exception {
    BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
    int rgb = (String.valueOf(name).hashCode() & 0x7f7f7f) | 0x404040;
    for (int x = 0; x < 64; x++) {
      for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }
}
