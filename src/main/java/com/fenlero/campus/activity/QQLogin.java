/*
 * Completes a QQ sign-in against the campus server with two chained POST requests. The constructor
 * starts mirrorHeadImage, which posts the QQ avatar address to the download endpoint; a successful
 * reply's data string becomes the headimgurl parameter that getLogin sends with the QQ profile to
 * the login endpoint. A successful login stores the account in CampusApp and the account id in
 * preferences, replaces every locally stored user with a single status-11 row, and opens
 * CampusActivity. One static progress dialog is shown when the first request starts, and the
 * callbacks of both requests dismiss it.
 */
package com.fenlero.campus.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.db.User;
import com.fenlero.campus.db.UserDao;
import com.fenlero.campus.entity.BaseEntity;
import com.fenlero.campus.entity.QQEntity;
import com.fenlero.campus.entity.QQInfoEntity;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.UserAccount;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class QQLogin {
	private QQInfoEntity qqInfoEntity;
	private Context context;
	private QQEntity qqEntity;

	public QQLogin(QQEntity qqEntity, QQInfoEntity qqInfoEntity , Context context) {
		this.qqInfoEntity = qqInfoEntity;
		this.context = context;
		this.qqEntity = qqEntity;
		// Building the object starts the network flow at once. The context must be an Activity,
		// because the dialog needs one and getLogin later casts context to Activity to finish it.
		mirrorHeadImage(qqInfoEntity);
	}
	protected void mirrorHeadImage(final QQInfoEntity infoEntity) {
		showProgressDialog(context);
		// Cancels pending VolleyUtils requests before queuing the avatar request.
		VolleyUtils.cancelAll();
		Map<String, String> params = new HashMap<String, String>();
		// The avatar address comes from getFigureurl_qq_1 and is sent under urlString; the reply's
		// data field is used as the mirrored image address.
		params.put("urlString", infoEntity.getFigureurl_qq_1());
		VolleyUtils.ResultWatcher picWatcher = new VolleyUtils.ResultWatcher() {

			@Override
			public void onResponse(String response) {
				BaseEntity baseEntity;
				try {
					baseEntity = JsonUtils.getObject(response,
							BaseEntity.class);
					// Only a successful reply moves on to the login step. A failure reply just
					// closes the dialog without showing any message.
					if (baseEntity.isSuccess()) {
						getLogin(baseEntity.getData(),infoEntity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after getLogin has only queued its request, so the dialog closes before
					// the login reply arrives.
					dismissDialog();
				}
			}

			@Override
			public void onErrorResponse(String errorMsg) {
				dismissDialog();
				ToastUtils.showMessage(context, errorMsg);
			}
		};

		VolleyUtils.sendPostRequest(context,
				"https://www.campus-portal.example/rs/download", params, picWatcher);
	}
	
	protected void getLogin(String headImageUrl ,QQInfoEntity infoEntity) {
		VolleyUtils.cancelAll();
		Map<String, String> map = new HashMap<String, String>();
		// md5login is built from the fixed pair "1", "1" rather than from user credentials; type
		// "1" marks this as the QQ variant of the login call.
		map.put("md5login", CampusEncoder.encoder("1", "1"));
		map.put("type", "1");
		map.put("nickname", infoEntity.getNickname());
		map.put("sex", infoEntity.getGender());
		map.put("openid", qqEntity.getOpenid());
		map.put("headimgurl", headImageUrl);
		map.put("unionid", qqEntity.getAccess_token());
		
		VolleyUtils.ResultWatcher loginWatcher = new VolleyUtils.ResultWatcher() {

			@Override
			public void onResponse(String response) {
				Result<UserAccount> result;
				try {
					result = JsonUtils.getObject(response,new TypeToken<Result<UserAccount>>() {}.getType());
					if (result.isSuccess() && result.getData()!=null) {
						
						UserAccount userAccount = result.getData();
						CampusApp.setUser(userAccount);
						
						// Writes the same "yizheyan"/"acountId" preference that SplashActivity's
						// watcher writes on auto-login.
						SharedPreferences sp = context.getSharedPreferences("yizheyan", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("acountId", userAccount.getAccount_id());
						edit.commit();
						
						// Every stored user is deleted first, so the table ends with only this QQ
						// user. Its status of 11 is what SplashActivity.autoLogin matches to
						// resend the login with type "1".
						UserDao userDao = new UserDao(context);
						for (User u : userDao.queryAllUser()) {
							userDao.delUser(u);
						}
						User user = new User();
						user.setUserName(userAccount.getTel());
						user.setPassWord(userAccount.getPwd());
						user.setStatus(11);
						userDao.addUser(user);
						
						// Opens the main screen in a new task, then pops the tracked activities
						// except one and finishes the calling activity.
						context.startActivity(new Intent(context,CampusActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
						ScreenManager.getScreenManager().popAllActivityExceptOne(false);
						((Activity)context).finish();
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
				ToastUtils.showMessage(context, errorMsg);
			}
		};
		
		VolleyUtils.sendPostRequest(context,
				"https://m.campus-portal.example/campus/AccountEvent/login", map, loginWatcher);
		
	}
	
	private static ProgressDialog mProgressDialog;
	/**
	 * The field is set to null after dismissing, so a repeat call does nothing; each callback path
	 * relies on this.
	 */
	public static final void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
	
	public static final void showProgressDialog(Context context) {
        // Closes any earlier dialog first, so at most one progress dialog exists at a time.
        dismissDialog();
        mProgressDialog = ProgressDialog.show(context, null, "加载中，请稍候...");
    }
}
