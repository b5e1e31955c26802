/*
 * Renders commodity reviews. Each row shows a circular avatar, the reviewer name, the creation
 * time and the review text with smiley spans in an expandable text view. An optional image grid is
 * built from a semicolon-separated string. Recycled rows have their texts cleared before
 * rebinding. addData appends a non-null batch and clear empties the list; both refresh the list.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.CommodityReview;
import com.fenlero.campus.view.ExpandableTextView;
import com.fenlero.campus.widget.GlideCircleTransform;
import com.branerio.face.SmileUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 评论
 */
public class CommodityDetailsAdapter extends BaseAdapter {
	private Context mContext;
	private List<CommodityReview> data;
	private LayoutInflater inflater;

	public CommodityDetailsAdapter(Context mContext,
			List<CommodityReview> data) {
		super();
		this.mContext = mContext;
		this.data = data;
		this.inflater = LayoutInflater.from(this.mContext);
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
		ViewHolder viewHolder;
		CommodityReview commodityReview = data.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_commodity_details,
					parent, false);
			viewHolder.iv_logo = (ImageView) convertView
					.findViewById(R.id.imageView_logo);
			viewHolder.tv_item_plname = (TextView) convertView
					.findViewById(R.id.tv_commodity_plname);
			viewHolder.tv_item_plnow = (TextView) convertView
					.findViewById(R.id.tv_commodity_plnow);
			viewHolder.tv_item_plconent = (ExpandableTextView) convertView
					.findViewById(R.id.tv_commodity_plcontent);
			viewHolder.gridView = (GridView) convertView
					.findViewById(R.id.gridView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Clears the text left by the previous binding, so a null review shows blank texts.
			viewHolder.tv_item_plname.setText("");
			viewHolder.tv_item_plnow.setText("");
			viewHolder.tv_item_plconent.setText("");
		}

		if (commodityReview != null) {
			Glide.with(mContext).load(commodityReview.getPortrait())
					.diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter()
					.centerCrop().placeholder(R.drawable.ic_launcher)
					.transform(new GlideCircleTransform(mContext))
					.into(viewHolder.iv_logo);
			// Concatenating with "" turns a null name or time into the text "null".
			viewHolder.tv_item_plname.setText(commodityReview.getName() + "");
			viewHolder.tv_item_plnow.setText(commodityReview.getCreate_time()
					+ "");
			// A null content becomes "", so SmileUtils always receives a string.
			String content = null;
			if (commodityReview.getContent() != null) {
				content = commodityReview.getContent();
			} else {
				content = "";
			}
			Spannable span = SmileUtils.getSmiledText(mContext, content);
			// The text is passed as a SPANNABLE buffer so that the smiley spans from getSmiledText
			// are kept.
			viewHolder.tv_item_plconent.setText(span, TextView.BufferType.SPANNABLE);
			if (commodityReview.getImages() != null
					&& !commodityReview.getImages().equals("")) {
				// Example: "a.jpg;b.jpg" yields two cells. Trailing empty pieces are dropped by
				// split, and every binding builds a new grid adapter.
				String[] images = commodityReview.getImages().split(";");
				viewHolder.gridView.setVisibility(View.VISIBLE);
				viewHolder.gridView
						.setAdapter(new ImageGridAdapter3(
								mContext, Arrays.asList(images), true));
			} else {
				// Hides the grid so that a recycled row does not keep the previous review's
				// images.
				viewHolder.gridView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_logo;
		TextView tv_item_plname;
		TextView tv_item_plnow;
		ExpandableTextView tv_item_plconent;
		GridView gridView;
	}

	/**
	 * A null batch is ignored and triggers no redraw.
	 */
	public void addData(List<CommodityReview> list) {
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
