/*
 * Shows a ranked list of UserAccount entries in the item_friend layout. Positions 0–2 get special
 * rank icons, and from position 3 on a number label is shown instead. Each row shows the name, the
 * campus-coin balance, a rating and a circular portrait, and tapping the portrait opens
 * CenterUserTopicActivity for that account. addData appends more users and redraws.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlero.campus.R;
import com.fenlero.campus.activity.CenterUserTopicActivity;
import com.fenlero.campus.entity.UserAccount;
import com.fenlero.campus.widget.GlideCircleTransform;

import java.util.List;

/**
 * 校友匹配
 */
public class FriendAdapter extends BaseAdapter {
	private Context context;
	private List<UserAccount> data;
	private LayoutInflater inflater;

	public FriendAdapter(Context context, List<UserAccount> data) {
		super();
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(this.context);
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
	public View getView(final int position, View v, ViewGroup parent) {
		UserAccount user = data.get(position);
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.item_friend, parent, false);
			holder.icon = (ImageView) v.findViewById(R.id.icon);
			holder.head = (ImageView) v.findViewById(R.id.image_head);
			holder.textName = (TextView) v.findViewById(R.id.text_name);
			holder.textBalance = (TextView) v.findViewById(R.id.text_balance);
			holder.level = (RatingBar) v.findViewById(R.id.ratingBar);
			holder.tv_text = (TextView) v.findViewById(R.id.tv_text);
			holder.frame_layout = (FrameLayout) v.findViewById(R.id.frame_layout);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
			// Resets the state a recycled row may carry over from positions 0–2, then the switch
			// below applies the rank icon again.
			holder.icon.setImageResource(R.drawable.friend05_content_nub4);
			holder.frame_layout.setVisibility(View.GONE);
		}
		switch (position) {
		case 0:
			holder.icon.setImageResource(R.drawable.friend05_content_nub1);
			break;
		case 1:
			holder.icon.setImageResource(R.drawable.friend05_content_nub2);
			break;
		case 2:
			holder.icon.setImageResource(R.drawable.friend05_content_nub3);
			break;
		default:
			break;
		}
			// The listener is rebuilt on every bind and reads the list at click time, so it
			// follows the row's current position.
			holder.head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UserAccount item = data.get(position);
					// context is used to start the activity, so it should be an Activity; from a
					// non-Activity context, startActivity without FLAG_ACTIVITY_NEW_TASK throws.
					Intent intent = new Intent(context,CenterUserTopicActivity.class);
					intent.putExtra("accountId", item.getAccount_id());
					context.startActivity(intent);
				}
			});
		
		System.out.println("--------"+position);
		// Example: position 3 shows "4" and position 7 shows "8"; rows 0–2 keep the label hidden.
		holder.tv_text.setVisibility(position>2?View.VISIBLE:View.GONE);
		holder.tv_text
				.setText(position>2?(position+1)+"":position+"");
		holder.textName.setText(user.getName());
		holder.textBalance.setText("校园币：" + user.getBalance() + "");
		holder.level.setRating(user.getLevel());
		Glide.with(context).load(user.getPortrait()).thumbnail(0.3f)
				.centerCrop().crossFade()
				.transform(new GlideCircleTransform(context)).into(holder.head);
		return v;
	}

	static class ViewHolder {
		ImageView head;
		ImageView icon;
		TextView textName;
		TextView textBalance;
		RatingBar level;
		TextView t01;
		TextView tv_text;
		TextView text_My;
		TextView tv_xy0;
		FrameLayout frame_layout;
	}

	/**
	 * Appends to the list passed to the constructor and redraws; a null argument throws.
	 */
	public void addData(List<UserAccount> list) {
		data.addAll(list);
		notifyDataSetChanged();
	}
}
