/*
 * Click handler that sends a request about the topic author's account and reports the server's
 * result. onClick shows a loading dialog and sends one POST through VolleyUtils. The shared
 * watcher then dismisses the dialog, parses the reply into a Result<String> and shows a toast. For
 * non-zero types, it also tells the handler which list position changed. The dialog field is
 * shared between the request and the watcher's two callbacks.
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
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.utils.VolleyUtils.ResultWatcher;
import com.fenlero.campus.widget.LoadingDialog;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class OnTopicSaveAttentionListener implements OnClickListener {

	private Context context;
	private Topic topic;
	private int type;
	private Handler handler;
	private LoadingDialog dialog;
	/**
	 * Drives two separate choices. The toast text depends on whether the value is 0. The handler
	 * code is 2 only when the value is exactly 1, and 3 for any other value.
	 */
	private int isAttr;
	private int position;

	public OnTopicSaveAttentionListener(Context context, Topic topic, int type, Handler handler,int isAttr,int position) {
		super();
		this.context = context;
		this.topic = topic;
		this.type = type;
		this.handler = handler;
		this.isAttr = isAttr;
		this.position = position;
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
		// The single form field is built by CampusEncoder from three values, in order: the
		// logged-in account id, the topic author's account id, and the type as a decimal string.
		map.put("md5Attention", CampusEncoder.encoder(CampusApp.getUserAccount().getAccount_id(), topic.getAccount_id(), "" + type));
		VolleyUtils.sendPostRequest(context, "https://m.app.example/campus/TopicEvent/saveAttentionOrBlack", map, watcher);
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
				// Type 0 only shows the server's message; isAttr is not consulted and no handler
				// message is sent.
				if (result.isSuccess() && type == 0) {
					ToastUtils.showMessage(context, result.getMessage());
				} else if (result.isSuccess()) {
					if (isAttr == 0) {
						ToastUtils.showMessage(context, "取消成功");
					} else {
						ToastUtils.showMessage(context, "关注成功");
					}
					Message msg = new Message();
					msg.what = isAttr == 1 ? 2 : 3;
					// The position is boxed into an Integer in obj, alongside the code chosen
					// above.
					msg.obj = position;
					handler.sendMessage(msg);
				} else {
					onErrorResponse(result.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure lands here and reuses the error path. This includes a null
				// result, which throws on isSuccess. The dialog was already dismissed at the top
				// of onResponse, and dismissing it again is harmless.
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
