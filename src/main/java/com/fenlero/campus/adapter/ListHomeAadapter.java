/*
 * Renders one product row per HomeCommdityRecommendList for a mall list. Each row shows the name,
 * the campus-currency price, the sold count, the price, the original price drawn struck through, a
 * star rating and a Glide-loaded thumbnail. The adapter only reads the caller's list; it has no
 * click handling and does not change the list.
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

public class ListHomeAadapter extends BaseAdapter {
	private Context context ;
	private List<HomeCommdityRecommendList> list;
	public ListHomeAadapter(Context context,List<HomeCommdityRecommendList> list){
		this.context = context;
		this.list= list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final HomeCommdityRecommendList data = list.get(position);
		ViewHolder hold;
		// A view is inflated only when none is recycled, and its widget lookups are cached in the
		// tag.
		if (view == null) {
			hold = new ViewHolder();
			view = View.inflate(context, R.layout.itm_home_mall, null);
			hold.iv = (ImageView) view.findViewById(R.id.iv_commodity_logo);
			hold.title = (TextView) view.findViewById(R.id.tv_name_commodity);
			hold.currency = (TextView) view.findViewById(R.id.tv_commodity_campus_currency);
			hold.price = (TextView) view.findViewById(R.id.tv_commodity_price);
			hold.tv_commodity_yishou = (TextView) view.findViewById(R.id.tv_commodity_yishou);
			hold.tv_commodity_campus_prime = (TextView) view.findViewById(R.id.tv_commodity_campus_prime);
			hold.rating_level = (RatingBar) view.findViewById(R.id.rating_level);
			view.setTag(hold);
		} else {
			hold = (ViewHolder) view.getTag();
		}
		hold.title.setText(data.getName());
		hold.currency.setText(data.getCampus_currency()+" 校园币");
		// Labels are built by string concatenation, so each value is shown exactly as the entity
		// returns it.
		hold.tv_commodity_yishou.setText("售出 "+data.getNum());
		hold.price.setText(data.getPrice()+" 元");
		hold.tv_commodity_campus_prime.setText(data.getOriginal_price()+" 元");
		// Draws the original price with a line through it so it reads as the pre-discount price.
		hold.tv_commodity_campus_prime.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// A null fraction is treated as "0", giving an empty bar; any other value is parsed as a
		// float.
		hold.rating_level.setRating(Float.parseFloat(data.getFraction()==null?"0":data.getFraction()));
		Glide.with(context).load(data.getThumbnail()).centerCrop().crossFade().into(hold.iv);
		return view;
	}
	private static class ViewHolder {
		ImageView iv;
		TextView title;
		TextView currency;
		TextView price;
		TextView tv_commodity_yishou;
		TextView tv_commodity_campus_prime;
		RatingBar rating_level;
	}

}
