/*
 * Click handler that opens the topic comment screen for the Topic captured at construction. It
 * builds the intent with TopicCommentActivity's factory and starts it from the same context; the
 * clicked view is ignored.
 */
package com.fenlero.campus.listener;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.fenlero.campus.activity.TopicCommentActivity;
import com.fenlero.campus.entity.Topic;

public class OnIntentTopicCommentListener implements OnClickListener {

	private Context context;
	private Topic topic;
	
	public OnIntentTopicCommentListener(Context context, Topic topic) {
		super();
		this.context = context;
		this.topic = topic;
	}

	@Override
	public void onClick(View arg0) {
		context.startActivity(TopicCommentActivity.getExtraIntent(context, topic));
	}

}
