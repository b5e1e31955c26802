/*
 * Login screen: phone-and-password login over POST, plus buttons for registration, password
 * recovery, WX login and QQSignIn login. A successful phone login replaces every stored User row
 * with the entered phone and password. It saves the account id in shared preferences and in
 * CampusApp, then opens TopicDetailActivity when the starting intent carried a type and topicId,
 * or CampusActivity otherwise, and finishes. The registration and recovery screens can return
 * result code 5 with a username and password to prefill the fields.
 */
package com.fenlero.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.db.User;
import com.fenlero.campus.db.UserDao;
import com.fenlero.campus.entity.QQEntity;
import com.fenlero.campus.entity.QQInfoEntity;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.UserAccount;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.widget.LoadingDialog;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.qq.QQSignIn;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面：手机号密码登录，注册、找回密码，微信和QQ登录
 */
public class HomeLoginActivty extends BaseActivity implements View.OnClickListener {

	/**
	 * Public static and recreated on every onCreate. The WX auth request in onClick is sent
	 * through it.
	 */
	public static IWXAPI api;
	private EditText et_phone, et_pwd;
	private LoadingDialog dialog;
	/**
	 * Kept from login(), so the watcher stores exactly the values that were sent.
	 */
	private String phone, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_home_login);
		// The app id is registered right after creation, before onClick can send an auth request.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		et_phone = (EditText) findViewById(R.id.et_phonenum);
		et_pwd = (EditText) findViewById(R.id.et_phonepassword);
		findViewById(R.id.btn_denglu).setOnClickListener(this);
		findViewById(R.id.btn_zhuce).setOnClickListener(this);
		findViewById(R.id.tv_wjpwd).setOnClickListener(this);
		findViewById(R.id.btn_wxlogin).setOnClickListener(this);
		findViewById(R.id.btn_qqlogin).setOnClickListener(this);
	}

	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_denglu:
			login();
			break;
		case R.id.btn_zhuce:
			startActivityForResult(new Intent(this, HomeRegisterActivty.class), 1);
			break;
		case R.id.tv_wjpwd:
			startActivityForResult(new Intent(this, CenterUserForgetPwdActivity.class), 2);
			break;
		case R.id.btn_wxlogin:
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			api.sendReq(req);
			break;
		case R.id.btn_qqlogin:
			loginByQQ();
			break;
		}
	}

	private void loginByQQ() {
		QQSignIn.login(this, new QQSignIn.Listener() {
			@Override
			public void onComplete(String login, String userInfo) {
				// Both JSON strings are parsed and handed with this activity to QQLogin. Nothing
				// else happens on this screen.
				new QQLogin(JsonUtils.getObject(login, QQEntity.class),
						JsonUtils.getObject(userInfo, QQInfoEntity.class), HomeLoginActivty.this);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is ignored, so either child screen can prefill the fields by returning
		// 5 with data.
		if (resultCode == 5 && data != null) {
			et_phone.setText(data.getStringExtra("username"));
			et_pwd.setText(data.getStringExtra("password"));
		}
	}

	private void login() {
		phone = et_phone.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		// Values are trimmed first, so input of only spaces counts as empty and no request is
		// sent.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
			ToastUtils.showMessage(getApplicationContext(), "请输入手机号和密码");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// Phone and password are sent only as the CampusEncoder output under "md5login".
		map.put("md5login", CampusEncoder.encoder(phone, pwd));
		dialog = new LoadingDialog(this);
		dialog.setMessage("正在登录...");
		dialog.show();
		VolleyUtils.sendPostRequest(this, "https://m.campus-portal.example/campus/AccountEvent/login", map, watcher);
	}

	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

		@Override
		public void onResponse(String response) {
			// Dismissed before parsing, so the dialog closes on every reply.
			dialog.dismiss();
			try {
				Result<UserAccount> result = (Result) JsonUtils.getObject(response, new TypeToken<Result<UserAccount>>() {
				}.getType());
				// Both success and non-null data are required. Otherwise the server message is
				// shown.
				if (result.isSuccess() && result.getData() != null) {
					UserAccount data = result.getData();
					UserDao userDao = new UserDao(HomeLoginActivty.this);
					// Every stored user is deleted first, so the table holds only this login
					// afterwards.
					for (User u : userDao.queryAllUser()) {
						userDao.delUser(u);
					}
					User user = new User();
					user.setUserName(phone);
					user.setPassWord(pwd);
					user.setStatus(1);
					userDao.addUser(user);

					SharedPreferences sp = getSharedPreferences("yizheyan", Context.MODE_PRIVATE);
					// Any reader of this preference must use this exact key spelling.
					sp.edit().putString("acountId", data.getAccount_id()).commit();
					CampusApp.setUser(data);

					String type = getIntent().getStringExtra("type");
					// A caller that passed a non-empty type and a topicId gets that topic opened,
					// with type, topicId and deletId forwarded.
					if (type != null && !type.equals("") && getIntent().getStringExtra("topicId") != null) {
						Intent intent = new Intent(HomeLoginActivty.this, TopicDetailActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("topicId", getIntent().getStringExtra("topicId"));
						intent.putExtra("deletId", getIntent().getStringExtra("deletId"));
						startActivity(intent);
					} else {
						startActivity(new Intent(HomeLoginActivty.this, CampusActivity.class));
					}
					// Finishing removes the login screen, so back from the next screen does not
					// return here.
					finish();
				} else {
					ToastUtils.showMessage(getApplicationContext(), result.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			dialog.dismiss();
			ToastUtils.showMessage(getApplicationContext(), errorMsg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VolleyUtils.cancelByTag(this);
	}
}
