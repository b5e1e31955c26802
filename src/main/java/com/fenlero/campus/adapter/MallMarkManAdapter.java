/*
 * Shows a user's mall orders as rows of the item_mark_man_mall layout and turns taps on a row into
 * navigation or a callback. getView fills in the order id, the amounts and a status derived from
 * the status string, and sizes the thumbnail from the height of the text block beside it. It
 * attaches four click handlers: the business name opens the shop details, the row body opens
 * commodity details, the delete label hands position and order id to the MallBtnDeleteData
 * callback, and the comment label opens the comment screen with the whole order. removeItem drops
 * a row by position and redraws.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.R;
import com.fenlero.campus.activity.HomeCommodityDetailsActivty;
import com.fenlero.campus.activity.HomeMallDetailsActivty;
import com.fenlero.campus.activity.ImmediatelyCommentActivity;
import com.fenlero.campus.entity.HomeCommdityRecommendList;
import com.fenlero.campus.entity.MallMarkMan;
import com.fenlero.campus.utils.MallBtnDeleteData;

import java.util.List;

public class MallMarkManAdapter extends BaseAdapter{
	/**
	 * Receives delete taps; the adapter itself removes nothing when delete is tapped.
	 */
	private MallBtnDeleteData deleteData;
	private Context context;
	private List<MallMarkMan> commdityRecommendLists;

	public MallMarkManAdapter(Context context, List<MallMarkMan> commdityRecommendLists, MallBtnDeleteData deleteData) {
		this.context = context;
		this.deleteData = deleteData;
		this.commdityRecommendLists = commdityRecommendLists;
	}


	@Override
	public int getCount() {
		return commdityRecommendLists.size();
	}

	@Override
	public Object getItem(int position) {
		return commdityRecommendLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MallMarkMan data = commdityRecommendLists.get(position);
		ViewHolder hold;
		if (convertView == null) {
			hold = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_mark_man_mall, null);
			hold.thumbnail = (ImageView) convertView.findViewById(R.id.iv_indent_thumbnail);
			hold.name = (TextView) convertView.findViewById(R.id.tv_indent_name);
			hold.tv_order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
			hold.business_name = (TextView) convertView.findViewById(R.id.tv_indent_business_name);
			hold.amount = (TextView) convertView.findViewById(R.id.tv_indent_amount);
			hold.campus_amount = (TextView) convertView.findViewById(R.id.tv_indent_campus_amount);
			hold.delete = (TextView) convertView.findViewById(R.id.tv_indent_delete);
			hold.tv_indent_comment = (TextView) convertView.findViewById(R.id.tv_indent_comment);
			hold.status = (TextView) convertView.findViewById(R.id.tv_indent_status);
			hold.layout_mark_man_business_name = (LinearLayout) convertView.findViewById(R.id.layout_mark_man_business_name);
			hold.layout_mark_man_item_ = (LinearLayout) convertView.findViewById(R.id.layout_mark_man_item_);
			convertView.setTag(hold);
			// Set after setTag but still seen on reuse, because the tag holds this same holder
			// object.
			hold.ly_three = (LinearLayout) convertView.findViewById(R.id.ly_three);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}
		hold.name.setText(data.getName());
		hold.business_name.setText(data.getBusiness_name());
		hold.tv_order_id.setText("订单编号:" + data.getOrder_id());
		hold.amount.setText(data.getAmount() + " 元");
		hold.campus_amount.setText(data.getCampus_currency() + " 校园币");
		// A status above zero means a finished deal in black; zero or below means reserved in red.
		// The status must be an integer string, or parseInt throws NumberFormatException.
		hold.status.setTextColor(Integer.parseInt(data.getStatus()) > 0?Color.BLACK:Color.RED);
		hold.status.setText(Integer.parseInt(data.getStatus()) > 0?"交易成功":"已预定");
		// Measuring with 0, 0 means unspecified width and height, which gives the text block's
		// natural height. The thumbnail then gets that height and 1.5 times it as width, e.g. 120
		// px high gives 180 px wide.
		hold.ly_three.measure(0, 0);
		int three_height = hold.ly_three.getMeasuredHeight();
		ViewGroup.LayoutParams params = hold.thumbnail.getLayoutParams();
		params.height = three_height;
		params.width = (int) (three_height * 1.5);
		Glide.with(context).load(data.getThumbnail()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().into(hold.thumbnail);
		// Listeners are set on every bind so a recycled row acts on its current position, not the
		// one it was created for.
		hold.layout_mark_man_business_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,HomeMallDetailsActivty.class);
				// NEW_TASK lets startActivity run from a Context that is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("homeMall", commdityRecommendLists.get(position).getBusiness_id());
				context.startActivity(intent);
			}
		});
		hold.layout_mark_man_item_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intoCommdityRecommend(position);
			}
		});
		// Delete is shown on every row. For reserved orders the comment label is INVISIBLE rather
		// than GONE, so it still takes up its space in the row.
		hold.delete.setVisibility(View.VISIBLE);
		hold.tv_indent_comment.setVisibility(Integer.parseInt(data.getStatus()) > 0?View.VISIBLE:View.INVISIBLE);
		hold.delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the order captured at this bind; after the list changes, a fresh bind
				// replaces this listener.
				deleteData.getMsg(position, data.getOrder_id());
			}
		});
		hold.tv_indent_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MallMarkMan data = commdityRecommendLists.get(position);
				Intent intent = new Intent(context, ImmediatelyCommentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("MallMarkMan", data);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Opens commodity details with a HomeCommdityRecommendList built from the order's fields; the
	 * paid amount goes in as the price and the thumbnail fills both image and thumbnail.
	 */
	protected void intoCommdityRecommend(int position) {
		MallMarkMan data = commdityRecommendLists.get(position);
		Intent intent = new Intent(context, HomeCommodityDetailsActivty.class);
		HomeCommdityRecommendList homeCommdityRecommendList = new HomeCommdityRecommendList();
		homeCommdityRecommendList.setBusiness_id(data.getBusiness_id());
		homeCommdityRecommendList.setCampus_currency(data.getCampus_currency());
		homeCommdityRecommendList.setDescriptions(data.getDescriptions());
		homeCommdityRecommendList.setImage(data.getThumbnail());
		homeCommdityRecommendList.setName(data.getName());
		homeCommdityRecommendList.setNum(data.getNum());
		homeCommdityRecommendList.setPrice(data.getAmount());
		homeCommdityRecommendList.setProduct_id(data.getProduct_id());
		homeCommdityRecommendList.setThumbnail(data.getThumbnail());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Intent_HomeCommdityRecommendList", homeCommdityRecommendList);
		context.startActivity(intent);
	}
	
	/**
	 * Removes by index and redraws; an index outside 0..size-1 makes remove throw
	 * IndexOutOfBoundsException. The caller's list is changed too, because the adapter holds its
	 * reference.
	 */
	public void removeItem(int position) {
		commdityRecommendLists.remove(position);
		this.notifyDataSetChanged();
	}

	public static class ViewHolder {
		ImageView thumbnail;
		TextView name, amount,campus_amount, delete, status, business_name, tv_order_id, tv_indent_comment;
		LinearLayout ly_three,layout_mark_man_business_name,layout_mark_man_item_;
	}

}
