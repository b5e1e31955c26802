// Stand-in for QQ's sign-in SDK: there is no QQ app here. It signs in this device's QQ user and hands
// back the login reply (openid, access_token) and the user's profile, as the JSON that QQ sends.
package com.tencent.qq;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;

public class QQSignIn {

  public interface Listener {
    void onComplete(String login, String userInfo);
  }

  public static void login(Context context, Listener listener) {
    SharedPreferences sp = context.getSharedPreferences("qq_signin", Context.MODE_PRIVATE);
    String openid = sp.getString("openid", null);
    if (openid == null) {
      openid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
      sp.edit().putString("openid", openid).commit();
    }
    try {
      JSONObject login = new JSONObject().put("openid", openid).put("access_token", UUID.randomUUID().toString());
      JSONObject info = new JSONObject().put("nickname", "QQ用户").put("gender", "男")
          .put("figureurl_qq_1", "http://qzapp.qlogo.example/avatar/" + openid + ".png");
      listener.onComplete(login.toString(), info.toString());
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }
}
