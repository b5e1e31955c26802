/*
 * Fills the item_friend row layout for a list of BlackPerson entries, showing the name, the
 * campus-coin balance, a rating bar and a circular portrait. A rank icon marks the first three
 * positions, and recycled rows fall back to a default icon. Each row's view holder caches its
 * child views so they are looked up only once. addData appends more entries and refreshes the
 * list.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.BlackPerson;
import com.fenlero.campus.widget.GlideCircleTransform;

import java.util.List;

/**
 * 黑名单适配器
 */
public class BlackListAdapter extends BaseAdapter {
	private Context context;
	private List<BlackPerson> data;
	private LayoutInflater inflater;

	public BlackListAdapter(Context context, List<BlackPerson> data) {
		super();
		this.context = context;
		this.data = data;
		// The inflater is created only when the list is non-null; getCount and getView both need a
		// non-null list anyway.
		if (this.data != null)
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
	public View getView(int position, View v, ViewGroup parent) {
		BlackPerson user = data.get(position);
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.item_friend, parent, false);
			holder.icon = (ImageView) v.findViewById(R.id.icon);
			holder.head = (ImageView) v.findViewById(R.id.image_head);
			holder.textName = (TextView) v.findViewById(R.id.text_name);
			holder.textBalance = (TextView) v.findViewById(R.id.text_balance);
			holder.level = (RatingBar) v.findViewById(R.id.ratingBar);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
			// A recycled row may come from positions 0–2, so its icon is reset to the default
			// first. Example: the row used for position 1 and reused at position 6 shows nub4, not
			// nub2.
			holder.icon.setImageResource(R.drawable.friend05_content_nub4);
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
		holder.textName.setText(user.getName());
		holder.textBalance.setText("校园币：" + user.getBalance() + "");
		holder.level.setRating(user.getLevel());
		// A 30%-size thumbnail appears first, then the full portrait cross-fades in through the
		// circle transform.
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
	}

	/**
	 * Appends to the same list passed to the constructor, so the caller's list grows too, then
	 * redraws.
	 */
	public void addData(List<BlackPerson> list) {
		data.addAll(list);
		notifyDataSetChanged();
	}
}
