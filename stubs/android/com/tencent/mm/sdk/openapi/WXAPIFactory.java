// Stand-in for the WeChat SDK (no WeChat app here): sendReq grants sign-in at once and hands <package>.wxapi.WXEntryActivity a fresh
// code for this device's WeChat user ("<user>.<nonce>"), so that the sign-in service answers with that user each time.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {

	public static final String EXTRA_CODE = "wx_code";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req)) {
					return false;
				}
				SharedPreferences sp = context.getSharedPreferences("wx_signin", Context.MODE_PRIVATE);
				String user = sp.getString("user", null);
				if (user == null) {
					user = UUID.randomUUID().toString().replace("-", "");
					sp.edit().putString("user", user).commit();
				}
				Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
						.putExtra(EXTRA_CODE, user + "." + UUID.randomUUID());
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				String code = intent == null ? null : intent.getStringExtra(EXTRA_CODE);
				if (code == null) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.code = code;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
