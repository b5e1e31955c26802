/*
 * Binds Message1 items to the same item_message row layout, showing a circular avatar, the name,
 * the content and the time. SmileUtils turns smiley codes in the content into a Spannable before
 * it is shown. Rows are recycled through the Holder kept in the view tag, and an avatar tap goes
 * to an OnIntentCenterListener built from the item's account id, name and portrait.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.Message1;
import com.fenlero.campus.listener.OnIntentCenterListener;
import com.fenlero.campus.widget.CircularImageView;
import com.fenlero.campus.widget.GlideCircleTransform;
import com.branerio.face.SmileUtils;

import java.util.List;

public class MessageAdapter1 extends BaseAdapter{
	private Context ctx;
	private LayoutInflater inflater;
	private List<Message1> data;
	private int type=0;
	ColorStateList blue;
	ColorStateList red;
	private int index=-1;

	public MessageAdapter1(Context ctx,List<Message1> data){
		this.ctx=ctx;
		this.data=data;
		this.inflater=LayoutInflater.from(ctx);
		blue=ctx.getResources().getColorStateList(R.color.app_color);
		 red=ctx.getResources().getColorStateList(R.color.red);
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
	public void setData(List<Message1> data){
		this.data=data;
	}
	@Override
	public View getView(int position, View container, ViewGroup parent) {
		Holder holder;
		Message1 item=data.get(position);
		if(container==null){
			holder=new Holder();
			container=inflater.inflate(R.layout.item_message, null);
			holder.iv_logo=(CircularImageView)container.findViewById(R.id.iv_logo);
			holder.tv_title=(TextView)container.findViewById(R.id.tv_title);
			holder.tv_des=(TextView)container.findViewById(R.id.tv_des);
			holder.tv_time=(TextView)container.findViewById(R.id.tv_time);
			container.setTag(holder);
		}else{
			holder=(Holder)container.getTag();
			// Reused rows have their title color set to blue; new rows keep the layout's color.
			holder.tv_title.setTextColor(blue);
		}
		// The avatar is decoded at 70 by 70 pixels, then center-cropped and made round. A load
		// starts on every bind and replaces any earlier load on the same view.
		Glide.with(ctx).load(item.getPortrait()).override(70, 70).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().transform(new GlideCircleTransform(ctx)).into(holder.iv_logo);
		holder.tv_title.setText(item.getName());
		Spannable span = SmileUtils.getSmiledText(ctx, item.getContent());
		// The SPANNABLE buffer type keeps the text as a Spannable so the span formatting stays on
		// it.
		holder.tv_des.setText(span, TextView.BufferType.SPANNABLE);
		holder.tv_time.setText(item.getCreate_time());
		
		//照片头像点击事件
		holder.iv_logo.setOnClickListener(new OnIntentCenterListener(ctx, item.getAccount_id()+"", item.getName(), item.getPortrait(), 0));
		
		return container;
	}
	class Holder{
		CircularImageView iv_logo;
		TextView tv_title,tv_des,tv_time;
	}
	
	public void setType(int type){
		this.type=type;
	}
	/**
	 * Stores the index and asks the list view to rebind its visible rows.
	 */
	public void setIndex(int index){
		this.index=index;
		notifyDataSetChanged();
	}
}
