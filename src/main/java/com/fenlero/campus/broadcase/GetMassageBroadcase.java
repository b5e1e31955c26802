/*
 * Receives the app's message broadcast and, based on its extras, either shuts the app down or
 * posts a status-bar notification. If the extra "result_cancel" equals "CANCEL", it shows a toast,
 * cleans the databases, stops the message service and closes activities. It then kills the process
 * 3 seconds later. Otherwise the serializable "result" extra becomes a notification that opens the
 * topic detail or login screen. The message's two ids are also saved to shared preferences.
 */
package com.fenlero.campus.broadcase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.util.Log;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.activity.HomeLoginActivty;
import com.fenlero.campus.activity.TopicDetailActivity;
import com.fenlero.campus.config.Config;
import com.fenlero.campus.entity.ResultMassage;
import com.fenlero.campus.utils.DataCleanUtil;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.branerio.face.SmileUtils;

public class GetMassageBroadcase extends BroadcastReceiver {

	@Override
	public void onReceive(final Context ctx, Intent intent) {
		// Intents with any other action are ignored. An intent with this action but no extras
		// leaves bundle null, so the getString call below throws.
		if (Config.ACTION_MESSAGE.equals(intent.getAction())) {

			Log.i("myTest", "接受到广播了哈哈:");

			boolean isSuccess = false;

			Bundle bundle = intent.getExtras();

			String result_cancel = bundle.getString("result_cancel");
			if (result_cancel != null && result_cancel.equals("CANCEL")) {
				ToastUtils.showMessage(ctx, "你的账号在其他地方登录,程序即将退出");

				DataCleanUtil.cleanDatabases(ctx);
				// setPackage makes the intent explicit, because since Android 5.0 stopService
				// throws IllegalArgumentException for implicit service intents. The returned
				// boolean is true only if a running service was stopped.
				isSuccess = ctx.stopService(new Intent(
						Config.ACTION_MESSAGE_SERVCE).setPackage(ctx.getPackageName()));
				ScreenManager.getScreenManager().popAllActivityExceptOne(false);

				// The no-argument Handler binds to the calling thread's Looper, which is the main
				// thread inside onReceive.
				new Handler().postDelayed(new Runnable() {
					// The outer isSuccess is reassigned, so an anonymous class cannot capture it.
					// init copies its value into this field and returns the Runnable for
					// postDelayed.
					boolean isSuccess;

					public void run() {
						Log.i("myTest", "是否成功退出服务：" + isSuccess);
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}

					public Runnable init(boolean isSuccess) {
						this.isSuccess = isSuccess;
						return this;
					};
				}.init(isSuccess), 3000); // 3秒后执行

			} else {
				ResultMassage<String> massage = (ResultMassage<String>) bundle
						.getSerializable("result");
				notif(ctx, massage);
			}

		}
	}

	/**
	 * Posts a fixed notice under notification id 1 with request code 0 and flags 0, so a repeat
	 * replaces the shown notice and reuses any existing PendingIntent's old extras.
	 */
	private void notif(Context ctx) {
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "我的通知栏标题";
		long when = System.currentTimeMillis();
		CharSequence contentTitle = "你有了新的消息";
		Intent notificationIntent = new Intent();

		notificationIntent.setClass(ctx, HomeLoginActivty.class);
		notificationIntent.putExtra("type", "2432");

		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, // requestCode
				notificationIntent, // 将Intent转为PendingIntent，作为PendingIntent.getActivity的参数
				0); // flags
		Notification notification = new Notification.Builder(ctx).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle(contentTitle).setContentText("你的账号在其他地方登录").setContentIntent(contentIntent).build();
		// 添加声音提示
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(1, notification);
	}

	private void notif(Context ctx, ResultMassage<String> massage) {
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "我的通知栏标题";
		long when = System.currentTimeMillis();
		Spannable span = null;
		// A null payload falls back to the smiled text of an empty string, so the content text is
		// never null.
		if (massage.getData() != null) {
			span = SmileUtils.getSmiledText(ctx, massage.getData());
		} else {
			span = SmileUtils.getSmiledText(ctx, "");
		}
		CharSequence contentTitle = "你有了新的消息";
		CharSequence contentText = span;
		Intent notificationIntent = new Intent();
		// Only category "1" with a logged-in account opens TopicDetailActivity; anything else
		// opens HomeLoginActivty. A null category throws here.
		if (massage.getCategory().equals("1")
				&& CampusApp.getUserAccount() != null) {
			Log.i("myTest", "CampusApp.getUser()：" + CampusApp.getUserAccount());
			notificationIntent.setClass(ctx, TopicDetailActivity.class);
		} else {
			notificationIntent.setClass(ctx, HomeLoginActivty.class);
		}
		// The payload is read as "topicId:deletId", so "57:3" gives "57" and "3". Text without ':'
		// yields one element and arr_id[1] throws ArrayIndexOutOfBoundsException.
		String[] arr_id = massage.getJson().split(":");
		notificationIntent.putExtra("type", massage.getCategory());
		notificationIntent.putExtra("topicId", arr_id[0]);
		notificationIntent.putExtra("deletId", arr_id[1]);

		// 路人帖ID
		SharedPreferences sp = ctx.getSharedPreferences("yizheyan",
				Context.MODE_PRIVATE);
		// Each message overwrites the previous pair of ids, so only the newest one is kept. commit
		// writes synchronously before the notification posts.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("topicId", arr_id[0]);
		editor.putString("deletId", arr_id[1]);
		editor.commit();

		// The value from 0 to 999 serves as both request code and notification id, so a repeated
		// draw replaces the earlier notice.
		int id = (int) (Math.random() * 1000);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, id, // requestCode
				notificationIntent, // 将Intent转为PendingIntent，作为PendingIntent.getActivity的参数
				PendingIntent.FLAG_UPDATE_CURRENT); // flags: an id met again carries this notice's extras
		Notification notification = new Notification.Builder(ctx).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
		// 添加声音提示
		notification.defaults = Notification.DEFAULT_SOUND;
		// Assigning the flags replaces all flags; FLAG_AUTO_CANCEL removes the notice when it is
		// tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(id, notification);
	}
}
