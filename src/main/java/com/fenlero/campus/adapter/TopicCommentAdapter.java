/*
 * Binds a list of TopicComment entries to rows built from item_topic_comment, showing the author,
 * time, smiley-rendered content and vote counts. For each row, getView builds a Topic that carries
 * the comment's topic id, account id, portrait and name. It passes that Topic to the vote
 * listeners and to the profile listener on the avatar. The list is held by reference: addData
 * appends to it, setData replaces it unless given null, and clear empties it in place.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.Topic;
import com.fenlero.campus.entity.TopicComment;
import com.fenlero.campus.listener.OnIntentCenterListener;
import com.fenlero.campus.listener.OnTopicSaveClickListener3;
import com.fenlero.campus.widget.GlideCircleTransform;
import com.branerio.face.SmileUtils;

import java.util.List;

public class TopicCommentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private List<TopicComment> data;

	private int num1 = 0;

	private int num2 = 0;

	private int num3 = 0;

	private List<TopicComment> data1;

	private List<TopicComment> data2;

	private List<TopicComment> data3;

	private boolean flag1 = true;

	private boolean flag2 = true;

	private boolean flag3 = true;

	public TopicCommentAdapter(Context context, List<TopicComment> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and cached in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(
					R.layout.item_topic_comment, parent,
					false);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.bad = (TextView) convertView.findViewById(R.id.bad);
			holder.good = (TextView) convertView.findViewById(R.id.good);
			holder.tv_group = (TextView) convertView.findViewById(R.id.tv_group);
			holder.ly_main = (LinearLayout) convertView
					.findViewById(R.id.ly_main);
			holder.ly_add = (LinearLayout) convertView.findViewById(R.id.ly_add);
			convertView.setTag(holder);
		} else {
			// tv_group is emptied and hidden on reuse. getView never shows it, so recycled rows
			// keep it hidden.
			holder = (ViewHolder) convertView.getTag();
			holder.tv_group.setText("");
			holder.tv_group.setVisibility(View.GONE);
		}
		TopicComment comment = this.data.get(position);
		// The avatar is loaded on every bind, so a recycled head view gets this comment's portrait
		// instead of the last one.
		Glide.with(context)
				.load(comment.getPortrait())
				.transform(new GlideCircleTransform(context))
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.head);
		// A reply names the account it answers
		if (comment.getAt_account_id() == null
				|| comment.getAt_account_id().equals("0")
				|| comment.getAt_account_id().equals(""))
			holder.name.setText(comment.getName());
		else
			holder.name
					.setText(comment.getName() + " 回复:" + comment.getAt_name());

		// SmileUtils returns a Spannable, and BufferType.SPANNABLE lets the view keep those spans.
		Spannable span = SmileUtils.getSmiledText(context,
				(comment.getContent()));
		holder.content.setText(span, TextView.BufferType.SPANNABLE);
		holder.time.setText(comment.getCreate_time());
		holder.bad.setText(comment.getBadNum());
		holder.good.setText(comment.getGoodNum());

		// The Topic carries only these four fields. Anything else, such as the level read below,
		// stays at what the Topic constructor gives.
		Topic topic = new Topic();
		topic.setTopic_id(comment.getTopic_id());
		topic.setAccount_id(comment.getAccount_id());
		topic.setPortrait(comment.getPortrait());
		topic.setName(comment.getName());

		// Type 1 goes with the good count and 0 with the bad count, the same pairing TopicAdapter
		// uses for its rows.
		holder.good.setOnClickListener(new OnTopicSaveClickListener3(context,
				topic, 1));
		holder.bad.setOnClickListener(new OnTopicSaveClickListener3(context,
				topic, 0));

		// Unlike TopicAdapter, no category string is passed to the profile listener here.
		holder.head
				.setOnClickListener(new OnIntentCenterListener(context, topic
						.getAccount_id(), topic.getName(), topic.getPortrait(), topic
						.getLevel()));
		return convertView;

	}

	public void addData(List<TopicComment> addDatas) {
		if (addDatas != null) {
			this.data.addAll(addDatas);
			notifyDataSetChanged();
		}
	}

	/**
	 * A null list is ignored, so the previous list stays on screen.
	 */
	public void setData(List<TopicComment> data) {
		if (data != null) {
			this.data = data;
			notifyDataSetChanged();
		}
	}

	/**
	 * Empties the held list in place, which also empties it for whoever passed it in.
	 */
	public void clear() {
		this.data.clear();
		notifyDataSetChanged();
	}

	static class ViewHolder {
		public ImageView head;
		public TextView name;
		public TextView time;
		public TextView content;
		public TextView bad;
		public TextView good;
		public TextView tv_group;
		public LinearLayout ly_main;
		public LinearLayout ly_add;
	}
}
