/*
 * Shows a full-screen popup that offers to delete a topic comment or cancel, on top of the topic
 * detail screen. Tapping delete first checks ownership against the logged-in account, then posts
 * the encoded topic id to the server. On a successful reply it asks the detail activity to reload
 * through sendRequest. The shared watcher field handles every reply from delete, and a tap above
 * the ly_five panel closes the popup.
 */
package com.fenlero.campus.view;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.activity.TopicDetailActivity;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.TopicComment;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class PopTopicDelate extends PopupWindow implements View.OnClickListener {
	private View moreView;
	private TextView tv_delete;
	private TextView tv_can;
	private TopicDetailActivity context;
	private TopicComment item;
	/**
	 * Account id compared with the logged-in user: when they match, any comment may be deleted,
	 * otherwise only the user's own comment.
	 */
	private String authorId = "";

	public PopTopicDelate(TopicDetailActivity context, TopicComment item,
			String authorId) {
		super(context);
		this.context = context;
		this.item = item;
		this.authorId = authorId;
		moreView = LayoutInflater.from(context).inflate(
				R.layout.pop_topic_delete, null);
		tv_delete = (TextView) moreView.findViewById(R.id.tv_delete);
		tv_can = (TextView) moreView.findViewById(R.id.tv_can);
		setContentView(moreView);
		// Both dimensions are MATCH_PARENT, so the content view covers the whole screen and also
		// receives taps outside the visible panel, which the touch listener below relies on.
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);

		setAnimationStyle(R.style.AnimBottom);
		// The pop_bg colour fills the full-screen area behind the panel.
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.pop_bg)));
		moreView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The panel top is read on every touch, in the content view's coordinates. For
				// example, releasing at y=300 when ly_five starts at 1200 dismisses the popup,
				// while a release inside the panel does not.
				int height = moreView.findViewById(R.id.ly_five).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true claims the gesture, so the ACTION_UP that decides dismissal is
				// delivered here.
				return true;
			}
		});
		tv_delete.setOnClickListener(this);
		tv_can.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_delete:
			// The popup closes before any check, so later toasts appear over the detail activity.
			dismiss();
			// Both branches end in the same delete call, so a comment is removed either when the
			// current user matches authorId or when the comment's own account id matches; all
			// other cases only show a toast.
			if (authorId.equals(CampusApp.getUserAccount().getAccount_id())) {//删除自己发的话题
				delete(item);
			} else {
				if (item.getAccount_id().equals(
						CampusApp.getUserAccount().getAccount_id())) {
					// 是自己的评论的
					delete(item);
				} else {//不是自己的评论,不能删除
					ToastUtils.showMessage(context, "只能删除自己发的评论!");
				}
			}
			break;
		case R.id.tv_can:
			dismiss();
			break;
		}
	}

	/**
	 * 删除
	 * @param comment
	 */
	private void delete(TopicComment comment) {
		Map<String, String> map = new HashMap<String, String>();
		// The topic id is passed through CampusEncoder and sent under the md5Topic key.
		map.put("md5Topic",
				CampusEncoder.encoder(comment.getTopic_id()));
		VolleyUtils.sendPostRequest(context, "https://m.campus-app.example/campus/TopicEvent/deleteTopic",
				map, watcher);
	}
	/**
	 * Parses each reply as a Result. Success shows a toast and reloads the detail list, while a
	 * failure reuses onErrorResponse with the server message. A parse exception shows a fixed
	 * format-error message instead.
	 */
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

		@Override
		public void onResponse(String response) {
			try {
				Result result = JsonUtils.getObject(response,
						new TypeToken<Result>() {
						}.getType());
				if(result.isSuccess()){
					ToastUtils.showMessage(context, "删除成功!");
					context.sendRequest();
				}else{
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
		}
	};
}
