/*
 * Runs a sign-up screen where the user enters phone, password, SMS code and nickname and picks a
 * gender. The code button checks phone and nickname, starts a countdown thread and posts the
 * encoded phone with the nickname to a send-code endpoint. The register button posts the encoded
 * credentials, gender and nickname while a progress dialog shows; on success it hands phone and
 * password back to the caller with result code 5 and finishes. The countdown thread, the code
 * button and the handler are static and shared: the thread posts the seconds left to the handler,
 * which redraws the button, and a message of 0 re-enables the button and drops the thread.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenlero.campus.R;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.L;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomeRegisterActivty extends BaseActivity {

	private EditText et_phone, et_pwd, et_rgcode, et_nickname;
	private static TextView btn_yzcode;
	private Button btn_register;
	private RadioGroup radioGroup;
	/**
	 * Gender flag sent as the "gender" parameter: 1 for the man option (the default), 0 for the
	 * women option.
	 */
	private int isMan = 1;
	/**
	 * Static so the static handler can close and null it when the countdown ends or a code request
	 * fails.
	 */
	private static MyThread sms_Thread;
	/**
	 * Reused across register attempts; each attempt overwrites the same three keys.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Stays null until the register button is pressed; the register watcher dismisses it on every
	 * outcome.
	 */
	private ProgressDialog myDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_register);
		initView();
		initData();
		// Created here but not started; the first tap on the code button starts this instance.
		sms_Thread = new MyThread();
	}

	private void initView() {
		et_phone = (EditText) findViewById(R.id.et_rg_phonenum);
		et_pwd = (EditText) findViewById(R.id.et_phone_rg_password);
		et_rgcode = (EditText) findViewById(R.id.et_rg_regcode);
		et_nickname = (EditText) findViewById(R.id.et_rg_nickname);
		radioGroup = (RadioGroup) findViewById(R.id.group);
		btn_yzcode = (TextView) findViewById(R.id.btn_rg_yzcode);
		btn_register = (Button) findViewById(R.id.btn_rg_zhuce);

	}

	private void initData() {
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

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
						default:
							break;
						}

					}
				});
		btn_yzcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
					ToastUtils.showMessage(HomeRegisterActivty.this, "手机号码不能为空");
				} else if (TextUtils.isEmpty(et_nickname.getText().toString()
						.trim())) {
					ToastUtils.showMessage(HomeRegisterActivty.this, "昵称不能为空");
				} else {
					// The field is null after the handler's reset or onDestroy, so a new thread is
					// built in that case.
					if (sms_Thread == null) {
						sms_Thread = new MyThread();
						sms_Thread.start();
					} else {
						sms_Thread.start();
					}
					sendMsgCode(et_phone.getText().toString().trim(), et_nickname.getText().toString().trim());
					// Clears any earlier code so the user types the one from this request.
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
				String nickname = getEditText(et_nickname);
				// checkEditText rejects empty or whitespace-only fields, but the untrimmed values
				// are what get sent.
				if (checkEditText(user) && checkEditText(pwd)
						&& checkEditText(code) && checkEditText(nickname)) {
					VolleyUtils.cancelAll();
					// Phone, password and code are packed by CampusEncoder into one value under a
					// single key.
					map.put("md5Register", CampusEncoder.encoder(user, pwd, code));
					map.put("gender", isMan + "");
					map.put("nickname", nickname);
					VolleyUtils.sendPostRequest(HomeRegisterActivty.this,
							"https://m.campusapp.example/campus/AccountEvent/register", map, watcher);
					myDialog = ProgressDialog.show(HomeRegisterActivty.this,
							"用户注册", "注册中，请稍候...", true);
				} else {
					ToastUtils.showMessage(HomeRegisterActivty.this,
							"账号,密码,验证码,昵称不能为空");
				}

			}
		});
	}
	
	/**
	 * Posts the encoded phone and the nickname to the send-code endpoint; its own watcher only
	 * shows the server message and, on failure, resets the countdown.
	 */
	private void sendMsgCode(String mobile, String nickname) {
		VolleyUtils.cancelAll();
		//监听短信验证码请求返回
		VolleyUtils.ResultWatcher codeWatcher = new VolleyUtils.ResultWatcher() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					String message = object.get("message").toString();
					boolean success = object.getBoolean("success");
					L.v(success+"");
					// A refused request posts what = 0, the same value that ends the countdown, so
					// the button becomes usable again at once.
					if(!success){
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
						L.v("success false");
					}
					ToastUtils.showMessage(getApplicationContext(), message);
				} catch (Exception e) {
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
		params.put("nickname", nickname);
		VolleyUtils.sendPostRequest(this, "https://m.campusapp.example/campus/AccountEvent/registerSendMobileCode", params,
				codeWatcher);
	}
	
	//注册监听返回
	 VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

		 // Reads "success" as a string, so both a JSON boolean true and the text "true" count as
		 // success.
		 @Override
		 public void onResponse(String response) {
			 try {
				 JSONObject object = new JSONObject(response);
				 String success = object.get("success").toString();
				 String message = object.get("message").toString();
				 if (success.equals("true")) {
					 myDialog.dismiss();
					 ToastUtils.showMessage(getApplicationContext(), message);
					 String phone = et_phone.getText().toString();
					 String password = et_pwd.getText().toString();
					 Intent intent = new Intent(HomeRegisterActivty.this,
							 HomeLoginActivty.class);
					 intent.putExtra("username", phone);
					 intent.putExtra("password", password);
					 // Result code 5 with "username" and "password" extras is how the phone and
					 // password go back to the screen that started this one.
					 setResult(5, intent);
					 finish();
				 } else {
					 myDialog.dismiss();
					 ToastUtils.showMessage(getApplicationContext(), message);
				 }
			 } catch (Exception e) {
				 // A parse failure closes the dialog without any message to the user.
				 myDialog.dismiss();
				 e.printStackTrace();
			 }
		 }

		 @Override
		 public void onErrorResponse(String errorMsg) {
			 myDialog.dismiss();
			 ToastUtils.showMessage(HomeRegisterActivty.this, errorMsg);
		 }
	 };

	private boolean checkEditText(String text) {
		return text != null && !text.trim().equals("");
	}

	private String getEditText(EditText editText) {
		return editText.getText().toString();
	}

	@Override
	protected void onDestroy() {
		// Pending requests tagged with this activity are dropped so no watcher runs after the
		// screen is gone.
		VolleyUtils.cancelByTag(this);
		// The countdown ends with its screen: a new screen starts with a fresh thread and button.
		if (sms_Thread != null) {
			sms_Thread.close();
			sms_Thread.interrupt();
			sms_Thread = null;
		}
		// Removes countdown messages still queued, so none of them redraws the shared button after
		// the screen is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * what > 0 shows the seconds left on a disabled button; what == 0 re-enables it and stops the
	 * thread. Example: the thread posts 60, 59, … 1, then 0, about sixty seconds after the tap.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				btn_yzcode.setEnabled(true);
				btn_yzcode.setText("获取验证码");
				if (sms_Thread != null) {
					sms_Thread.close();
					sms_Thread.interrupt();
					sms_Thread = null;
				}

			} else {
				btn_yzcode.setEnabled(false);
				btn_yzcode.setText("获取验证码(" + msg.what + ")");
			}
			super.handleMessage(msg);
		};
	};

	public class MyThread extends Thread {
		/**
		 * Volatile so that close(), called on the main thread, is seen by the loop in this thread.
		 */
		private volatile boolean isRun = true;

		@Override
		public void run() {
			int count = 60;
			try {
				while (isRun) {

					Message msg = new Message();
					msg.what = count;
					handler.sendMessage(msg);
					count--;
					// An interrupt() during this sleep throws InterruptedException, which leaves
					// the loop through the catch.
					sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		public void close() {
			isRun = false;
		}
	}

	@Override
	public void addActvity() {
		// Pushes this instance onto the list held by the ScreenManager singleton.
		ScreenManager.getScreenManager().pushActivity(this);
	}

}
