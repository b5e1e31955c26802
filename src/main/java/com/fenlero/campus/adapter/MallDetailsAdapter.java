/*
 * Binds a list of recommended commodities to rows of the item_mall_details layout, one row per
 * list element. Each row shows the image, name, price, campus-currency points, sold count,
 * struck-through original price and a star rating. getView recycles rows through a ViewHolder
 * stored in the view tag. addData and clear change the backing list and then notify the list view
 * so it redraws.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.HomeCommdityRecommendList;

import java.util.List;

public class MallDetailsAdapter extends BaseAdapter {

	/**
	 * Same list object the caller passed in, not a copy, so addData and clear also change the
	 * caller's list.
	 */
	private List<HomeCommdityRecommendList> data;
	private Context mContext;

	public MallDetailsAdapter(Context mContext,List<HomeCommdityRecommendList> data) {
		this.mContext = mContext;
		this.data = data;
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
		// The id is just the position, so ids are not stable across insertions or removals.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeCommdityRecommendList homeCommdityRecommendList = data.get(position);
		ViewHolder viewHolder = null;
		// A new row is inflated and its child views are looked up once; a recycled row gets the
		// same holder back from its tag, skipping findViewById.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_mall_details, null);
			viewHolder.iv_item_logo = (ImageView)convertView.findViewById(R.id.iv_item_logo);
			viewHolder.tv_item_taocan = (TextView)convertView.findViewById(R.id.tv_item_taocan);
			viewHolder.tv_item_price = (TextView)convertView.findViewById(R.id.tv_item_price);
			viewHolder.tv_item_jifen = (TextView)convertView.findViewById(R.id.tv_item_jifen);
			viewHolder.tv_item_yishou = (TextView)convertView.findViewById(R.id.tv_item_yishounum);
			viewHolder.tv_item_yuanjia = (TextView)convertView.findViewById(R.id.tv_item_yuanjia);
			viewHolder.rating_level = (RatingBar) convertView.findViewById(R.id.rating_level);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		if (homeCommdityRecommendList != null) {
			viewHolder.tv_item_taocan.setText(homeCommdityRecommendList.getName()+"");
			viewHolder.tv_item_price.setText(homeCommdityRecommendList.getPrice()+" 元");
			viewHolder.tv_item_jifen.setText(homeCommdityRecommendList.getCampus_currency()+"校园币");
			viewHolder.tv_item_yishou.setText("已售"+homeCommdityRecommendList.getNum());
			viewHolder.tv_item_yuanjia.setText(homeCommdityRecommendList.getOriginal_price()+" 元");
			viewHolder.tv_item_yuanjia.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG ); //中间横线
			// A null fraction rates as 0; otherwise the string is parsed, e.g. "3.5" gives three
			// and a half stars, and a non-numeric string makes parseFloat throw
			// NumberFormatException.
			viewHolder.rating_level.setRating(Float.parseFloat(homeCommdityRecommendList.getFraction() == null?"0":homeCommdityRecommendList.getFraction()));
			// The placeholder shows while the thumbnail loads, so a recycled row does not keep
			// showing the previous item's image.
			Glide.with(mContext).load(homeCommdityRecommendList.getThumbnail()).centerCrop().placeholder(R.drawable.image_default).crossFade().into(viewHolder.iv_item_logo);
		}
		return convertView;
	}

	static class ViewHolder {

		public ImageView iv_item_logo;
		public TextView tv_item_taocan;
		public TextView tv_item_price;
		public TextView tv_item_jifen;
		public TextView tv_item_yishou;
		public TextView tv_item_yuanjia;
		public RatingBar rating_level;
	}

	public void addData(List<HomeCommdityRecommendList> list) {
		// A null list is ignored and nothing is redrawn.
		if (list != null) {
			data.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

}
