/*
 * Click handler that records a click action on a topic and, on success, increments the number
 * shown in the clicked view itself. Unlike the other click listeners, it builds the watcher per
 * request inside sendRequest so it can capture the clicked View. The dialog field is still shared
 * and is replaced on each click. On success it notifies the optional handler, bumps the view's
 * count, adds 0.5 to the cached balance and shows a toast.
 */
package com.fenlero.campus.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.Topic;
import com.fenlero.campus.entity.UserAccount;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.utils.VolleyUtils.ResultWatcher;
import com.fenlero.campus.widget.LoadingDialog;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class OnTopicSaveClickListener3 implements OnClickListener {

	private Context context;
	private Topic topic;
	private int type;
	private LoadingDialog dialog;

	private int position;
	private Handler handler;

	public OnTopicSaveClickListener3(Context context, Topic topic, int type) {
		super();
		this.context = context;
		this.topic = topic;
		this.type = type;
	}

	public OnTopicSaveClickListener3(Context context, Topic topic, int type, int position, Handler handler) {
		super();
		this.context = context;
		this.topic = topic;
		this.type = type;
		this.position = position;
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		sendRequest(type, v);
	}

	private void sendRequest(final int type, final View v) {
		// Each click gets a fresh watcher that captures type and v as final locals.
		ResultWatcher watcher = new ResultWatcher() {

			@Override
			public void onResponse(String response) {
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					Result<String> result = JsonUtils.getObject(response, new TypeToken<Result<String>>() {
					}.getType());
					if (result.isSuccess()) {
						if (handler != null) {
							Message msg = new Message();
							msg.what = type;
							msg.obj = position;
							handler.sendMessage(msg);
						}
						// The clicked view must be a TextView whose trimmed text is an integer,
						// for example "7" becomes "8". Otherwise the cast or parseInt throws and
						// the catch shows the data-format toast. In that case the handler message
						// has already been sent, but the balance is not credited.
						TextView tv = (TextView) v;
						int num = Integer.parseInt(tv.getText().toString().trim());
						tv.setText((++num) + "");

						UserAccount user = CampusApp.getUserAccount();
						user.setBalance(user.getBalance() + 0.5D);
						CampusApp.setUser(user);
						ToastUtils.showMessage(context, "操作成功");
					} else {
						onErrorResponse(result.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					onErrorResponse("数据格式异常");
				}
			}

			@Override
			public void onErrorResponse(String errorMsg) {
				ToastUtils.showMessage(context, errorMsg);
				if (dialog != null) {
					dialog.dismiss();
				}
			}

		};
		// The dialog is created after the watcher but before the request, so it exists by the time
		// either callback dismisses it.
		dialog = new LoadingDialog(context);
		dialog.setMessage("加载中...");
		dialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("md5Click", CampusEncoder.encoder(CampusApp.getUserAccount().getAccount_id(), topic.getTopic_id(), "" + type));
		VolleyUtils.sendPostRequest(context, "https://m.app.example/campus/TopicEvent/saveClick", map, watcher);
	}

}
