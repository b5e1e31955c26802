/*
 * Shows the splash layout, stops the message service, sets the "info" flag, and after a 1.5-second
 * pause on a background thread decides how to sign in. autoLogin reads the stored users from
 * UserDao. Status 1 resends the phone and password, status 11 (written by QQLogin) resends with
 * type "1", and any other status or an empty table opens HomeLoginActivty. Both send overloads
 * post to the same login endpoint and share one watcher. On success the watcher stores the account
 * and account id and opens CampusActivity; on any failure it returns to HomeLoginActivty.
 */
package com.fenlero.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.db.User;
import com.fenlero.campus.db.UserDao;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.UserAccount;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动界面类，程序启动后显示数秒后登陆，未登录过则跳转登录页面，已登录过则自动登录
 */
public class SplashActivity extends BaseActivity {

    private List<User> users;
    private SharedPreferences sp;
    private UserDao userDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Stops the service by its action name, with the package set to this app so the intent
        // only resolves inside it.
        stopService(new Intent("com.fenlero.GetMessageServce").setPackage(getPackageName()));
        sp = getSharedPreferences("info", Context.MODE_PRIVATE);
        // Sets the "info" flag to true on every launch.
        sp.edit().putBoolean("info", true).commit();

        // The pause runs on a separate thread, so the splash stays drawn without blocking the main
        // thread. autoLogin and the request it sends are started from that thread.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(1500);
                    autoLogin();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void addActvity() {
        ScreenManager.getScreenManager().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the requests tagged with this activity that are still pending when it is
        // destroyed.
        VolleyUtils.cancelByTag(this);
    }

    /**
     * 判断是否登录过，如果登陆过则自动登陆，否则跳转到登陆注册页面
     */
    private void autoLogin() {
        userDao = new UserDao(this);
        users = userDao.queryAllUser();

        // Each stored row is dispatched by its status. For example, a row with status 11 calls
        // send(name, password, "1"), while a row with status 5 goes straight to the login page.
        if (users.size() > 0) {
            for (User u : users) {
                switch (u.getStatus()) {
                case 1:
                    send(u.getUserName(), u.getPassWord());
                    break;
                case 11:
                    send(u.getUserName(), u.getPassWord(), "1");
                    break;

                default:
                    startActivity(new Intent(getApplicationContext(), HomeLoginActivty.class));
                    finish();
                    break;
                }

            }
        } else {
            startActivity(new Intent(getApplicationContext(), HomeLoginActivty.class));
            finish();
        }
    }

    /**
     * Differs from the two-argument send only by the added type field; QQ accounts are resent with
     * type "1".
     */
    private void send(String userName, String passWord, String type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("md5login", CampusEncoder.encoder(userName, passWord));
        map.put("type", type);
        // 网络连接，获取数据
        VolleyUtils.sendPostRequest(this, "https://m.campus-portal.example/campus/AccountEvent/login", map, watcher);
    }

    /**
     * Phone-and-password login with no type field, used for rows with status 1.
     */
    public void send(String phoneNum, String passWord) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("md5login", CampusEncoder.encoder(phoneNum, passWord));
        // 网络连接，获取数据
        VolleyUtils.sendPostRequest(this, "https://m.campus-portal.example/campus/AccountEvent/login", map, watcher);
    }

    /**
     * 网络连接的监听
     */
    VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

        @Override
        public void onResponse(String response) {
            Result<UserAccount> result;
            try {
                result = JsonUtils.getObject(response, new TypeToken<Result<UserAccount>>() {
                }.getType());
                // Success requires both the success flag and non-null account data. Anything else
                // shows the failure toast and goes back to the login page.
                if (result.isSuccess() && result.getData() != null) {

                    UserAccount data = result.getData();
                    CampusApp.setUser(data);

                    SharedPreferences sp = getSharedPreferences("yizheyan", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("acountId", data.getAccount_id());
                    edit.commit();

                    startActivity(new Intent(SplashActivity.this, CampusActivity.class));
                    finish();
                } else {
                    ToastUtils.showMessage(getApplicationContext(), "登录失败，请查看账号密码是否有误");
                    startActivity(new Intent(getApplicationContext(), HomeLoginActivty.class));
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure goes through onErrorResponse with a format message, so it also
                // ends on the login page.
                onErrorResponse("数据格式异常");
            }
        }

        @Override
        public void onErrorResponse(String errorMsg) {
            // The toast uses the application context, so it can still be shown after finish().
            startActivity(new Intent(getApplicationContext(), HomeLoginActivty.class));
            finish();
            ToastUtils.showMessage(getApplicationContext(), errorMsg);
        }
    };
}
