/*
 * Shows a ranking of users where each row gives the place, a round portrait, a name, a balance
 * line and a star rating, and tapping the portrait opens CenterUserTopicActivity for that user's
 * account id. Rows reuse their views through a ViewHolder kept as the view's tag. The place is
 * drawn as a badge image for the first three rows and as a number for the rest.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.R;
import com.fenlero.campus.activity.CenterUserTopicActivity;
import com.fenlero.campus.entity.TopicRanking;
import com.fenlero.campus.widget.CircularImageView;
import com.fenlero.campus.widget.GlideCircleTransform;

import java.util.List;

public class TopicRankingAdapter extends BaseAdapter {

	private List<TopicRanking> data;
	private LayoutInflater inflater;
	private Context context;

	public TopicRankingAdapter(Context context, List<TopicRanking> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows.
		return (data == null) ? 0 : data.size();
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
		final TopicRanking ranking = data.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_friend, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.head = (CircularImageView) convertView.findViewById(R.id.image_head);
			holder.textName = (TextView) convertView.findViewById(R.id.text_name);
			holder.textBalance = (TextView) convertView.findViewById(R.id.text_balance);
			holder.level = (RatingBar) convertView.findViewById(R.id.ratingBar);
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row gets the fourth badge back first, so a row below the top three never
			// keeps a top-three badge from its previous position.
			holder.icon.setImageResource(R.drawable.friend05_content_nub4);
		}
		// The first three places get their own badge, the rest show the rank number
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
		}
		// For example, position 0 shows the first badge with its number hidden, while position 5
		// shows the number 6, since places count from 1; the number set for positions 0 to 2 is
		// never visible.
		holder.tv_text.setVisibility((position > 2) ? View.VISIBLE : View.GONE);
		holder.tv_text.setText((position > 2) ? (position + 1) + "" : position + "");
		holder.textName.setText(ranking.getName());
		// The balance text is the fixed label followed by the ranking's getPosition value.
		holder.textBalance.setText("消耗校园币：" + ranking.getPosition());
		holder.level.setRating(ranking.getLevel());
		// The placeholder shows until the portrait loads, and the circle transform crops the image
		// round.
		Glide.with(context).load(ranking.getPortrait())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(context))
				.placeholder(R.drawable.ic_launcher).into(holder.head);
		holder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click handler captures this row's final ranking, so each tap opens the
				// centre for the account bound when the row was last drawn, passed under the extra
				// key accountId.
				Intent intent = new Intent(context, CenterUserTopicActivity.class);
				intent.putExtra("accountId", ranking.getAccount_id());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public CircularImageView head;
		public ImageView icon;
		public TextView textName;
		public TextView textBalance;
		public RatingBar level;
		public TextView tv_text;
	}
}
