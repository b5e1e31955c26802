/*
 * Binds a list of topic comments to rows showing the commenter's round portrait, name, time,
 * emoji-rendered text and good and bad counts. getView reuses each row's cached views, fills them
 * from the comment at that position, and builds a small Topic from the comment so the good, bad
 * and portrait taps act on that comment's topic and author. addData appends a page and clear
 * empties the list, and both call notifyDataSetChanged so the list redraws.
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

public class TopicCommentAdapter2 extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied, so addData and clear also change the list the caller passed
	 * in.
	 */
	private List<TopicComment> data;
	private LayoutInflater inflater;
	private List<TopicComment> data1, data2, data3;
	/**
	 * getView switches on type but has only a default branch, so every value draws the same row.
	 */
	private int type, num1 = 0, num2 = 0, num3 = 0;
	private boolean flag1 = true,flag2 = true, flag3 = true;

	public TopicCommentAdapter2(Context context, List<TopicComment> data,
			 int type) {
		this.context = context;
		this.data = data;
		this.type = type;
		inflater = LayoutInflater.from(context);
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
		ViewHolder holder = null;
		final TopicComment comment = data.get(position);
		// A new row is inflated once and its views are cached in a holder stored as the view's
		// tag, so recycled rows skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_topic_comment, parent, false);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.bad = (TextView) convertView.findViewById(R.id.bad);
			holder.good = (TextView) convertView.findViewById(R.id.good);
			holder.tv_group = (TextView) convertView.findViewById(R.id.tv_group);
			holder.ly_main = (LinearLayout) convertView.findViewById(R.id.ly_main);
			holder.ly_add = (LinearLayout) convertView.findViewById(R.id.ly_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may still carry a group label from its earlier use, so the label is
			// cleared and hidden before binding.
			holder.tv_group.setText("");
			holder.tv_group.setVisibility(View.GONE);
		}

		switch (type) {
		default:
			Glide.with(context).load(comment.getPortrait())
					.transform(new GlideCircleTransform(context))
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.head);
			holder.name.setText(comment.getName());
			// Emoji codes in the text become image spans, which is why the SPANNABLE buffer type
			// is used.
			Spannable spannableString = SmileUtils.getSmiledText(context, comment.getContent());
			holder.content.setText(spannableString, TextView.BufferType.SPANNABLE);
			holder.time.setText(comment.getCreate_time());
			holder.bad.setText(comment.getBadNum());
			holder.good.setText(comment.getGoodNum());
			Topic topic = new Topic();
			topic.setTopic_id(comment.getTopic_id());
			topic.setAccount_id(comment.getAccount_id());
			topic.setPortrait(comment.getPortrait());
			topic.setName(comment.getName());
			// Listeners are replaced on each bind so a recycled row acts on its current comment;
			// good passes 1 and bad passes 0.
			holder.good.setOnClickListener(new OnTopicSaveClickListener3(
					context, topic, 1));
			holder.bad.setOnClickListener(new OnTopicSaveClickListener3(context,
					topic, 0));
			holder.head.setOnClickListener(new OnIntentCenterListener(context ,topic.getAccount_id(), topic.getName(),topic.getPortrait(),topic.getLevel()));
			break;
		}
		return convertView;
	}

	public void addData(List<TopicComment> data) {
		// A null page is ignored; otherwise the items go on the end and the list redraws.
		if (data != null) {
			this.data.addAll(data);
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		public ImageView head;
		public TextView name;
		public TextView time;
		public TextView content;
		public TextView bad;
		public TextView good;
		public TextView tv_group;
		public LinearLayout ly_main, ly_add;
	}

	public void clear() {
		// Empties the shared list in place, leaving zero rows.
		data.clear();
		notifyDataSetChanged();
	}
}
