/*
 * Click handler that records a click action of a given type on a topic. onClick shows a loading
 * dialog and POSTs one encoded field through VolleyUtils. The shared watcher dismisses the dialog
 * and parses a Result<String>. On success it notifies the optional handler, adds 0.5 to the cached
 * user balance and shows a toast. Any failure shows the server message or the parse-error message
 * instead.
 */
package com.fenlero.campus.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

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

public class OnTopicSaveClickListener implements OnClickListener {

	private Context context;
	private Topic topic;
	private int type;
	private LoadingDialog dialog;

	private int position;
	private Handler handler;

	/**
	 * Leaves handler null and position 0, so a success only credits the balance and shows the
	 * toast.
	 */
	public OnTopicSaveClickListener(Context context, Topic topic, int type) {
		super();
		this.context = context;
		this.topic = topic;
		this.type = type;
	}

	public OnTopicSaveClickListener(Context context, Topic topic, int type, int position, Handler handler) {
		super();
		this.context = context;
		this.topic = topic;
		this.type = type;
		this.position = position;
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		sendRequest(type);
	}

	private void sendRequest(final int type) {
		dialog = new LoadingDialog(context);
		dialog.setMessage("加载中...");
		dialog.show();
		Map<String, String> map = new HashMap<String, String>();
		// The field is encoded from the logged-in account id, the topic id and the type. This
		// differs from the attention listener, which encodes the author's account id.
		map.put("md5Click", CampusEncoder.encoder(CampusApp.getUserAccount().getAccount_id(), topic.getTopic_id(), "" + type));
		VolleyUtils.sendPostRequest(context, "https://m.app.example/campus/TopicEvent/saveClick", map, watcher);
	}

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
						// The message code is the click type itself, and obj carries the list
						// position.
						msg.what = type;
						msg.obj = position;
						handler.sendMessage(msg);
					}
					UserAccount user = CampusApp.getUserAccount();
					// The balance is credited locally, for example 3.0 becomes 3.5, and stored
					// back through CampusApp.setUser. No new balance is read from the server here.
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

}
