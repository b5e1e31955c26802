/*
 * Password reset screen that reuses the registration layout, hiding the logo area and nickname
 * field and relabelling the submit button. Tapping the code button starts a 60-second countdown
 * thread whose ticks reach a static Handler, and posts the phone number, encoded by CampusEncoder,
 * to the SMS-code endpoint. Submitting encodes phone, new password and code into one parameter and
 * posts it behind a progress dialog. On success the phone and password go back to the caller with
 * result code 5 before the screen finishes.
 */
package com.fenlero.campus.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenlero.campus.R;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class CenterUserForgetPwdActivity extends BaseActivity {
	private LinearLayout ly_tlog;
	private EditText et_phone;
	private EditText et_pwd;
	private EditText et_rgcode;
	private EditText et_nickname;
	/**
	 * Static so that the static handler below can reach it without a reference to the activity.
	 */
	private static TextView btn_yzcode;
	private Button btn_register;
	/**
	 * A message with what 0 re-enables the button and restores its label; any other value disables
	 * it and shows the seconds left, e.g. what 42 gives "获取验证码(42)".
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				btn_yzcode.setEnabled(true);
				btn_yzcode.setText("获取验证码");
			} else {
				btn_yzcode.setEnabled(false);
				btn_yzcode.setText("获取验证码(" + msg.what + ")");
			}
			super.handleMessage(msg);
		};
	};
	private RadioGroup radioGroup;
	private int isMan = 1;
	/**
	 * Kept as a field across submits; each submit puts the same key, so the previous value is
	 * replaced.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private ProgressDialog myDialog = null;

	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
		@Override
		public void onResponse(String response) {
			try {
				JSONObject object = new JSONObject(response);
				// get throws JSONException when a key is missing; the catch below still dismisses
				// the dialog.
				String success = object.get("success").toString();
				String message = object.get("message").toString();
				if (success.equals("true")) {
					if (myDialog != null) {
						myDialog.dismiss(); // 取消进度显示
					}
					ToastUtils.showMessage(getApplicationContext(), message);
					// The fields are read when the answer arrives, so any text edited while
					// waiting is what goes back to the caller.
					String et_phone_message = et_phone.getText().toString();
					String et_pwd_message = et_pwd.getText().toString();
					Intent intent = new Intent(CenterUserForgetPwdActivity.this,
							HomeLoginActivty.class);
					intent.putExtra("username", et_phone_message);
					intent.putExtra("password", et_pwd_message);
					// The caller must check for result code 5 to pick up the "username" and
					// "password" extras.
					setResult(5, intent);
					finish();
				} else {
					if (myDialog != null)
						myDialog.dismiss(); // 取消进度显示
					ToastUtils.showMessage(getApplicationContext(), message);
				}
			} catch (Exception e) {
				if (myDialog != null)
					myDialog.dismiss(); // 取消进度显示

				e.printStackTrace();
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			myDialog.dismiss();
			ToastUtils.showMessage(CenterUserForgetPwdActivity.this, errorMsg);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_register);
		initView();
		initData();
	}

	private void initView() {
		ly_tlog = (LinearLayout) findViewById(R.id.ly_tlog);
		// INVISIBLE rather than GONE keeps the space the logo area takes, so the layout below does
		// not shift.
		ly_tlog.setVisibility(View.INVISIBLE);
		et_phone = (EditText) findViewById(R.id.et_rg_phonenum);
		et_pwd = (EditText) findViewById(R.id.et_phone_rg_password);
		et_rgcode = (EditText) findViewById(R.id.et_rg_regcode);
		et_nickname = (EditText) findViewById(R.id.et_rg_nickname);
		// The nickname field is hidden, disabled and made unfocusable because a reset needs no
		// nickname.
		et_nickname.setVisibility(View.GONE);
		et_nickname.setEnabled(false);
		et_nickname.setFocusable(false);
		radioGroup = (RadioGroup) findViewById(R.id.group);
		btn_yzcode = (TextView) findViewById(R.id.btn_rg_yzcode);
		btn_register = (Button) findViewById(R.id.btn_rg_zhuce);
		btn_register.setText("找\t回\t密\t码");
	}

	private void initData() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.man:
					isMan = 1;
					findViewById(R.id.man).setBackgroundResource(
							R.drawable.login02_photo_btn_h);
					findViewById(R.id.women).setBackgroundResource(
							R.drawable.login02_photo_btn2_n);
					break;
				case R.id.women:
					isMan = 0;
					findViewById(R.id.man).setBackgroundResource(
							R.drawable.login02_photo_btn_n);
					findViewById(R.id.women).setBackgroundResource(
							R.drawable.login02_photo_btn2_h);
					break;
				}
			}
		});
		btn_yzcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone number is trimmed before the empty check, so a field holding only
				// spaces is rejected.
				if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
					ToastUtils.showMessage(CenterUserForgetPwdActivity.this,
							"手机号码不能为空");
				} else {
					// The countdown starts before the request is sent and runs whatever the server
					// answers.
					new Thread(new MyThread()).start();
					sendMsgCode(et_phone.getText().toString().trim());
					// Clears any code typed for an earlier request.
					et_rgcode.setText("");
				}

			}
		});
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String user = getEditText(et_phone);
				String pwd = getEditText(et_pwd);
				String code = getEditText(et_rgcode);
				// checkEditText trims only for the test; the untrimmed values from getEditText are
				// what get encoded.
				if (checkEditText(user) && checkEditText(pwd)
						&& checkEditText(code)) {
					// Drops pending Volley requests, such as a code request still in flight,
					// before the reset is sent.
					VolleyUtils.cancelAll();
					map.put("md5ResetPassword",
							CampusEncoder.encoder(user, pwd, code));

					VolleyUtils.sendPostRequest(
							CenterUserForgetPwdActivity.this,
							"https://m.campus.example/campus/AccountEvent/resetPassword",
							map, watcher);
					// The dialog is shown after the request is queued; the watcher's callbacks
					// dismiss it.
					myDialog = ProgressDialog.show(
							CenterUserForgetPwdActivity.this, "找回密码",
							"找回密码中，请稍候...", true);
				} else {
					ToastUtils.showMessage(CenterUserForgetPwdActivity.this,
							"账号,密码,验证码不能为空");
				}
			}
		});

	}

	/**
	 * 发送短信验证码
	 * 
	 * @param mobile 手机号码
	 */
	private void sendMsgCode(String mobile) {
		VolleyUtils.cancelAll();
		// 回调
		VolleyUtils.ResultWatcher codeWatcher = new VolleyUtils.ResultWatcher() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					String message = object.get("message").toString();
					ToastUtils.showMessage(getApplicationContext(), message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(String errorMsg) {
				ToastUtils.showMessage(getApplicationContext(), errorMsg);
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		params.put("md5sendMobileCode", CampusEncoder.encoder(mobile));
		VolleyUtils.sendPostRequest(this,
				"https://m.campus.example/campus/AccountEvent/sendMobileCode",
				params, codeWatcher);

	}

	/**
	 * 文本是否非空
	 */
	private boolean checkEditText(String text) {
		// Returns false for null or for text that is empty once trimmed.
		if (text != null && !text.trim().equals(""))
			return true;
		else
			return false;
	}

	/**
	 * et文本
	 */
	private String getEditText(EditText et) {
		return et.getText().toString();
	}

	@Override
	protected void onDestroy() {
		// Cancels the requests sent with this activity as their first argument before the activity
		// is torn down.
		VolleyUtils.cancelByTag(this);
		super.onDestroy();
	}

	public class MyThread implements Runnable {
		@Override
		public void run() {
			// Sends 61 messages, from 60 down to 0, one second apart; the final 0 re-enables the
			// button.
			for (int i = 60; i > -1; i--) {
				try {
					Message msg = new Message();
					msg.what = i;
					handler.sendMessage(msg);
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}

	}

	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}
}
