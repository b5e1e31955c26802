/*
 * Supplies a fixed grid of eight category cells, each showing a text label with its icon drawn
 * above it.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlero.campus.R;

public class GridHmoeAdapter extends BaseAdapter {
	private SharedPreferences sp;
	private Context context;
	/**
	 * texts and images are paired by index, and getCount uses images.length, so both arrays must
	 * keep the same length (eight now).
	 */
	public static String[] texts = { "美食", "休闲服务", "生活服务", "酒店", "外卖", "女生",
			"男生", "优惠" };
	private int[] images = { R.drawable.mall01_content_icon02,
			R.drawable.mall01_content_icon03, R.drawable.mall01_content_icon04,
			R.drawable.mall01_content_icon05, R.drawable.mall01_content_icon06,
			R.drawable.mall01_content_icon07, R.drawable.mall01_content_icon08,
			R.drawable.mall01_content_icon09,
	};


	public GridHmoeAdapter(Context context, SharedPreferences sp) {

		this.context = context;
		this.sp = sp;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable resource id boxed as an Integer, not a view or a label.
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new cell is inflated on every call, and convertView is never reused.
		View v = View.inflate(context, R.layout.home_grid_item, null);
		TextView tv = (TextView) v.findViewById(R.id.tv_text);

		tv.setTextColor(Color.BLACK);

		Drawable dr = context.getResources().getDrawable(images[position]);
		// setCompoundDrawables draws the drawable with its bounds as given, so they are set to its
		// minimum size first; with empty bounds the icon would not appear.
		dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());

		tv.setCompoundDrawables(null, dr, null, null);
		tv.setText(texts[position]);

		return v;
	}
}
