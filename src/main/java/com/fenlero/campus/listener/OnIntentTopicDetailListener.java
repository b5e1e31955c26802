/*
 * Click handler that opens the topic detail screen for the Topic captured at construction. It
 * builds the intent with TopicDetailActivity's factory and starts it from the same context; the
 * clicked view is ignored.
 */
package com.fenlero.campus.listener;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.fenlero.campus.activity.TopicDetailActivity;
import com.fenlero.campus.entity.Topic;

public class OnIntentTopicDetailListener implements OnClickListener {

	private Context context;
	private Topic topic;
	
	public OnIntentTopicDetailListener(Context context, Topic topic) {
		super();
		this.context = context;
		this.topic = topic;
	}

	@Override
	public void onClick(View arg0) {
		context.startActivity(TopicDetailActivity.getExtraIntent(context, topic));
	}

}
