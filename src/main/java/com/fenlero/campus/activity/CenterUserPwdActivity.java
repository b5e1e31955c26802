/*
 * Lets the signed-in user change their password. Submit checks the three fields against the
 * password stored on the app's user account, then updatePwd posts one encoded value built from the
 * account id and the new password. On a success reply it stops the message service, deletes every
 * locally stored user, clears the activity stack and opens the login screen, so the user signs in
 * again with the new password.
 */
package com.fenlero.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.db.User;
import com.fenlero.campus.db.UserDao;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CenterUserPwdActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_jiupwd,et_pwd,et_pwd2;
	private TextView tv_save,tv_nickname;
	/**
	 * Kept so the anonymous response watcher in updatePwd can reach the activity for the UserDao
	 * context, for starting the login screen and for finishing.
	 */
	private CenterUserPwdActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		instance=this;
		findViewById(R.id.btn_left).setOnClickListener(new OnLeftButtonClickListener(this));
		et_jiupwd=(EditText)findViewById(R.id.et_jiupwd1);
		et_pwd=(EditText)findViewById(R.id.et_pwd);
		et_pwd2=(EditText)findViewById(R.id.et_pwd2);
		tv_save=(TextView)findViewById(R.id.tv_submit);
		tv_save.setOnClickListener(this);
		tv_nickname=(TextView)findViewById(R.id.textView_nickname);
		tv_nickname.setText(CampusApp.getUserAccount().getName());
	}
	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			//判断输入是否为空
			String oldPwd=et_jiupwd.getText().toString().trim();
			String newPwd=et_pwd.getText().toString().trim();
			String newPwd2=et_pwd2.getText().toString().trim();
			// The branch fires only when all three fields are empty; a blank new password with a
			// blank confirmation falls through and is caught by the length check instead.
			if(TextUtils.isEmpty(newPwd)&&TextUtils.isEmpty(newPwd2)&&TextUtils.isEmpty(oldPwd)){
				ToastUtils.showMessage(getApplicationContext(), "输入不能为空");
			}else if(!oldPwd.equals(CampusApp.getUserAccount().getPwd())){
				ToastUtils.showMessage(getApplicationContext(), "输入的密码与旧密码不相同");
			}else if(!newPwd.equals(newPwd2)){
				ToastUtils.showMessage(getApplicationContext(), "输入的新密码不相同");
			}else{
				//判断输入密码的长度
				if(newPwd.length()<6||newPwd2.length()<6)ToastUtils.showMessage(getApplicationContext(), "输入的新密码不能小于6位");
				else{
					//判断旧密码是否输入正确
					if(oldPwd.equals(CampusApp.getUserAccount().getPwd())&&newPwd.equals(newPwd2)){
						updatePwd(newPwd2);
					}
				}
			}
			break;
		default:
			break;        
		}
	}
	private void updatePwd(final String pwd){
		// Drops any Volley request still pending before this one is queued.
		VolleyUtils.cancelAll();
		VolleyUtils.ResultWatcher watcher_pwd= new VolleyUtils.ResultWatcher() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject object=new JSONObject(response);
					String success=object.get("success").toString();
					String message=object.get("message").toString();
					// The reply is JSON with "success" and "message" fields; any "success" value
					// other than the text "true" only shows the message and leaves the user signed
					// in.
					if(success.equals("true")){
						ToastUtils.showMessage(getApplicationContext(), message);
						//返回HomeLoginActivity
						stopService(new Intent("com.fenlero.GetMessageServce").setPackage(getPackageName()));
						UserDao userDao=new UserDao(instance);
						UserDao dao=new UserDao(instance);
						// Removes every row that queryAllUser returns, so no stored user remains
						// for a later sign-in.
						for(User u:dao.queryAllUser()){
							userDao.delUser(u);
						}
						// Clears the screens pushed into ScreenManager (each activity adds itself
						// in addActvity) before the login screen starts, so Back does not return
						// to them.
						ScreenManager.getScreenManager().popAllActivityExceptOne(false);
						instance.startActivity(new Intent(instance, HomeLoginActivty.class));
						instance.finish();
						return ;
					}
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
		Map<String, String> params=new HashMap<>();
		// Only the encoder's output is sent, and it is built from the account id and the new
		// password together; the old password never leaves the device.
		params.put("md5editPassword",CampusEncoder.encoder(CampusApp.getUserAccount().getAccount_id(),pwd));
		VolleyUtils.sendPostRequest(getApplicationContext(),"https://m.campus-app.example/campus/AccountEvent/editPassword",params, watcher_pwd);
		System.out.println("ok");
	}
}
