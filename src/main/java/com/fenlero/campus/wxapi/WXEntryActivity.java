/*
 * Handles the WeChat login callback: the SDK hands the authorization reply to onResp, and a
 * granted code starts a chain of four POST requests, each launched from the previous one's success
 * callback. The steps are the token exchange, the user-info fetch, mirroring the avatar through
 * the app server, and the app login. When login succeeds, the account is stored in CampusApp and
 * all locally saved users are replaced with one record. CampusActivity then opens and the
 * remaining activities are popped. A static progress dialog covers the avatar step.
 */
package com.fenlero.campus.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.activity.CampusActivity;
import com.fenlero.campus.activity.HomeLoginActivty;
import com.fenlero.campus.db.User;
import com.fenlero.campus.db.UserDao;
import com.fenlero.campus.entity.BaseEntity;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.UserAccount;
import com.fenlero.campus.entity.WXEntity;
import com.fenlero.campus.entity.WxInfoEntity;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Static so the static helpers can reach it from any callback. showProgressDialog always
	 * dismisses the previous dialog, so only one is referenced at a time.
	 */
	private static ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_home_login);
		// Depends on HomeLoginActivty.api being set before this activity starts. It routes the
		// intent to onReq or onResp with this activity as handler.
		HomeLoginActivty.api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK continues the chain; any other code shows a toast and closes the activity.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// 拿到了微信返回的code,立马再去请求access_token
			String code = ((SendAuth.Resp) resp).code;
			// 微信登录流程
			// 1,拿code
			// 2,获取access_token,openid,unionid
			// 3,获取用户信息
			// 4,拿图片
			// 5,后台登录
			String tokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
					+ code + "&grant_type=authorization_code&lang=zh_CN";
			VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

				@Override
				public void onResponse(String response) {
					try {
						// A token reply that fails to parse is only logged, with no toast shown
						// and the activity left open.
						WXEntity entity = JsonUtils.getObject(response,
								WXEntity.class);
						getUserInfo(entity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onErrorResponse(String errorMsg) {
					ToastUtils.showMessage(WXEntryActivity.this.getApplicationContext(), errorMsg);
				}
			};
			// Params are null because the code and grant type travel in the URL's query string.
			VolleyUtils.sendPostRequest(this, tokenUrl, null, watcher);

			break;
		default:
			ToastUtils.showMessage(getApplicationContext(), "授权失败");
			finish();
			break;
		}
	}

	protected void getUserInfo(WXEntity entity) {
		VolleyUtils.cancelAll();
		// WeChat reports failure through errcode/errmsg, so either field being non-empty ends the
		// flow.
		if (!TextUtils.isEmpty(entity.getErrcode())
				|| !TextUtils.isEmpty(entity.getErrmsg())) {
			ToastUtils.showMessage(getApplicationContext(), "拉取信息错误");
			finish();
			return;
		}// 获取用户信息
		// Uses the access token and openid returned by the token step.
		final String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo" + "?"
				+ "access_token=" + entity.getAccess_token() + "&" + "openid="
				+ entity.getOpenid();
		VolleyUtils.ResultWatcher userInfoWatcher = new VolleyUtils.ResultWatcher() {
			@Override
			public void onResponse(String response) {
				try {
					String jsonString = new String(response.getBytes(), "UTF-8");
					WxInfoEntity infoEntity = JsonUtils.getObject(jsonString,
							WxInfoEntity.class);
					// Starts the avatar request first and then stores the profile in CampusApp;
					// both run before any reply arrives.
					mirrorHeadImage(infoEntity);
					CampusApp.setInfoEntity(infoEntity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(String errorMsg) {
				ToastUtils.showMessage(WXEntryActivity.this.getApplicationContext(), errorMsg);
			}
		};
		VolleyUtils.sendPostRequest(this, userInfoUrl, null, userInfoWatcher);
	}

	protected void mirrorHeadImage(final WxInfoEntity infoEntity) {
		// The dialog is dismissed in the finally below, as soon as getLogin has queued its
		// request, or in onErrorResponse.
		showProgressDialog(this);
		VolleyUtils.cancelAll();
		Map<String, String> params = new HashMap<String, String>();
		// The WeChat avatar URL goes to the app server. The server's data field comes back as the
		// URL that getLogin sends as headimgurl.
		params.put("urlString", infoEntity.getHeadimgurl());
		VolleyUtils.ResultWatcher picWatcher = new VolleyUtils.ResultWatcher() {
			@Override
			public void onResponse(String response) {
				try {
					BaseEntity baseEntity = JsonUtils.getObject(response,
							BaseEntity.class);
					// When the server reports no success, nothing follows except closing the
					// dialog.
					if (baseEntity.isSuccess())
						getLogin(baseEntity.getData(), infoEntity);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dismissDialog();
				}
			}

			@Override
			public void onErrorResponse(String errorMsg) {
				dismissDialog();
				ToastUtils.showMessage(WXEntryActivity.this.getApplicationContext(), errorMsg);

			}
		};
		VolleyUtils.sendPostRequest(this, "https://www.campus-app.example/rs/download", params,
				picWatcher);
	}

	protected void getLogin(String headImageUrl, WxInfoEntity infoEntity)
			throws UnsupportedEncodingException {
		VolleyUtils.cancelAll();
		Map<String, String> map = new HashMap<String, String>();
		// Login type "1" with the WeChat profile fields. The avatar URL comes from the server's
		// mirror step, not from WeChat.
		map.put("md5login", CampusEncoder.encoder("1", "1"));
		map.put("type", "1");
		map.put("nickname", infoEntity.getNickname());
		map.put("sex", infoEntity.getSex());
		map.put("openid", infoEntity.getOpenid());
		map.put("headimgurl", headImageUrl);
		map.put("unionid", infoEntity.getUnionid());
		VolleyUtils.ResultWatcher loginWatcher = new VolleyUtils.ResultWatcher() {
			@Override
			public void onResponse(String response) {
				try {
					Result<UserAccount> result = JsonUtils
							.getObject(response,
									new TypeToken<Result<UserAccount>>() {
									}.getType());
					// Both a success flag and non-null data are needed; otherwise the activity
					// stays open without a message.
					if (result.isSuccess() && result.getData() != null) {
						UserAccount userAccount = result.getData();
						CampusApp.setUser(userAccount);
						UserDao userDao = new UserDao(WXEntryActivity.this);
						// Deleting every stored user first leaves exactly one record: this
						// account's tel and pwd with status 11.
						for (User u : userDao.queryAllUser()) {
							userDao.delUser(u);
						}
						User user = new User();
						user.setUserName(userAccount.getTel());
						user.setPassWord(userAccount.getPwd());
						user.setStatus(11);
						userDao.addUser(user);
						// NEW_TASK plus CLEAR_TOP opens CampusActivity. popAllActivityExceptOne
						// and finish then close the screens behind it and this one.
						startActivity(new Intent(WXEntryActivity.this,
								CampusActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP));
						ScreenManager.getScreenManager()
								.popAllActivityExceptOne(false);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dismissDialog();
				}
			}

			@Override
			public void onErrorResponse(String errorMsg) {
				dismissDialog();
				ToastUtils.showMessage(WXEntryActivity.this.getApplicationContext(), errorMsg);
			}
		};
		VolleyUtils
				.sendPostRequest(this, "https://m.campus-app.example/campus/AccountEvent/login", map, loginWatcher);
	}

	/**
	 * 取消进度顿
	 */
	public final static void dismissDialog() {
		// The null check makes repeated calls harmless, and clearing the field makes the next show
		// create a new dialog.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * 显示进度顿
	 * 
	 * @param context
	 */
	public final static void showProgressDialog(Context context) {
		dismissDialog();
		mProgressDialog = ProgressDialog.show(context, null, "加载中，请稍候...");
	}

	/**
	 * 按返回键时关闭进度框并退出
	 */
	@Override
	public void onBackPressed() {
		// Dismissing first keeps the dialog from outliving the closing activity's window.
		dismissDialog();
		finish();
		super.onBackPressed();
	}

}
