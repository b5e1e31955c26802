/*
 * Click handler that records a click action on a topic and, on success, also plays a short
 * animation on a supplied TextView. The flow matches the plain click listener: a loading dialog,
 * one POST of an encoded field, then a watcher. The watcher dismisses the dialog, parses a
 * Result<String>, notifies the optional handler, adds 0.5 to the cached balance and shows a toast.
 * The six-argument constructor loads the animation up front, so startAnim reuses one Animation for
 * every click.
 */
package com.fenlero.campus.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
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

public class OnTopicSaveClickListener2 implements OnClickListener {

	private Context context;
	private Topic topic;
	private int type;
	private LoadingDialog dialog;

	private int position;
	private Handler handler;
	private TextView tv_anim;

	/**
	 * Set only by the six-argument constructor; with the three-argument one it stays null, like
	 * tv_anim.
	 */
	private Animation loadAnimation;

	public OnTopicSaveClickListener2(Context context, Topic topic, int type) {
		super();
		this.context = context;
		this.topic = topic;
		this.type = type;
	}

	public OnTopicSaveClickListener2(Context context, Topic topic, int type, int position, Handler handler, TextView tv_anim) {
		super();
		this.context = context;
		this.topic = topic;
		this.type = type;
		this.position = position;
		this.handler = handler;
		this.tv_anim = tv_anim;
		// Loaded once here from the constructor's context, not on each successful response.
		loadAnimation = AnimationUtils.loadAnimation(context, R.anim.nn);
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
						msg.what = type;
						msg.obj = position;
						handler.sendMessage(msg);
					}
					// the three-argument constructor sets no view to animate
					if (tv_anim != null) {
						startAnim();
					}
					// The balance credit, for example 2.0 to 2.5, is applied after the handler
					// message and the animation are queued.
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
	
	/**
	 * Casts the context to Activity and runs the view changes on its UI thread. The view is shown
	 * and animated, then hidden again 2000 ms later.
	 */
	private void startAnim(){
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				tv_anim.setVisibility(View.VISIBLE);
				tv_anim.startAnimation(loadAnimation);
				// A new Handler binds to the looper of the thread that creates it, here the UI
				// thread inside runOnUiThread, so the hide also runs there. The view ends
				// INVISIBLE and keeps its layout space.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						tv_anim.setVisibility(View.INVISIBLE);						
					}
				}, 2000);
			}
		});
		
	}

}
