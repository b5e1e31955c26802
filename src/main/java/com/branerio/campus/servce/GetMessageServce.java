/*
 * Runs one background thread that builds a per-user wait URL and passes it to HttpSend.send, while
 * onCreate and onDestroy set and clear the static HttpSend.polling flag around it.
 */
package com.branerio.campus.servce;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.utils.HttpSend;

public class GetMessageServce extends Service {

  MyThread myThread;

  @Override public void onCreate() {
    super.onCreate();
    // The flag is set before the thread starts, so it is already true when send runs.
    HttpSend.polling = true;
    myThread = new MyThread();
    myThread.start();
  }

  class MyThread extends Thread {
    @Override public void run() {
      super.run();
      getMessage();
    }
  }

  private void getMessage() {

    SharedPreferences sp = getSharedPreferences("yizheyan", MODE_PRIVATE);
    String acountId = sp.getString("acountId", "");

    // The user id comes from the logged-in account, or else the stored acountId (empty if never
    // saved), e.g. "x42&0.73…".
    String uid = "x"
        + (CampusApp.getUserAccount() != null ? CampusApp.getUserAccount().getAccount_id() : acountId)
        + "&" + Math.random();
    String url =
        "https://admin.campus-service.example/msg/waitMsg?userId=" + uid;

    HttpSend.send(this, url);
    Log.i("myTest", "推送服务启动 ");
  }

  @Override public IBinder onBind(Intent intent) {
    // Returning null means the service can only be started, not bound.
    return null;
  }

  @Override public void onDestroy() {
    super.onDestroy();

    HttpSend.polling = false;
    myThread.interrupt(); // a poll still waiting acts on no reply

  }
}
