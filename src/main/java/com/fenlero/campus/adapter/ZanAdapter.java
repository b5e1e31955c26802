/*
 * Shows each ZanModel as a name next to a portrait, reusing row views through a ViewHolder kept in
 * the row's tag. getData hands out the very list the adapter reads, so a caller can add or remove
 * rows through it and then call notifyDataSetChanged to redraw.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.ZanModel;
import com.fenlero.campus.widget.GlideCircleTransform;

import java.util.List;

/**
 * 点赞/点衰用户列表适配器
 */
public class ZanAdapter extends BaseAdapter {
	private List<ZanModel> data;
	private Context context;
	private LayoutInflater inflater;

	public ZanAdapter(List<ZanModel> data, Context context) {
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public List<ZanModel> getData() {
		return data;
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
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against the parent with attachToRoot false keeps the row's root layout
			// attributes without attaching it here.
			convertView = inflater.inflate(R.layout.item_row2, parent, false);
			holder.head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The item is fetched after the new-or-reused branch, so every row is rebound and a
		// recycled view never keeps another user's name.
		ZanModel item = data.get(position);
		holder.name.setText(item.getName());
		// ic_launcher shows while loading, DiskCacheStrategy.ALL caches both the downloaded image
		// and the transformed result, and each image goes through GlideCircleTransform before
		// display.
		Glide.with(context).load(item.getPortrait()).placeholder(R.drawable.ic_launcher)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(context)).into(holder.head);
		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView name;
	}
}
