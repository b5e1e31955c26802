/*
 * Binds Message items to item_message rows with a circular avatar, name, content and time. When
 * type is 2, unread messages get their title drawn red. setIndex records the tapped position and
 * redraws, and the next bind of that row sets the item's status to 1 so it no longer shows as
 * unread. A tap on an avatar is handled by an OnIntentCenterListener built from the item's account
 * id, name and portrait.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.Message;
import com.fenlero.campus.listener.OnIntentCenterListener;
import com.fenlero.campus.widget.CircularImageView;
import com.fenlero.campus.widget.GlideCircleTransform;

import java.util.List;

public class MessageAdapter extends BaseAdapter{
	private Context ctx;
	private LayoutInflater inflater;
	private List<Message> data;
	/**
	 * Type 0 leaves highlighting off and index -1 matches no row, so nothing is marked until
	 * setType(2) and setIndex are called.
	 */
	private int type=0;
	ColorStateList blue;
	ColorStateList red;
	private int index=-1;

	public MessageAdapter(Context ctx,List<Message> data){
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
	/**
	 * Swaps the list reference without notifying, so the list view shows the old rows until
	 * notifyDataSetChanged runs.
	 */
	public void setData(List<Message> data){
		this.data=data;
	}
	@Override
	public View getView(int position, View container, ViewGroup parent) {
		Holder holder;
		Message item=data.get(position);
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
			// A reused row may carry red from an unread message, so its title is reset to blue
			// before the checks below; a new row takes the layout's color.
			holder.tv_title.setTextColor(blue);
		}
		// With an empty portrait no load is started: a reused row drops its earlier load and shows the default image.
		if(!TextUtils.isEmpty(item.getPortrait())){
			Glide.with(ctx).load(item.getPortrait()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().transform(new GlideCircleTransform(ctx)).into(holder.iv_logo);
		}else{
			Glide.clear(holder.iv_logo);
			holder.iv_logo.setImageResource(R.drawable.ic_launcher);
		}
		holder.tv_title.setText(item.getName());
		holder.tv_des.setText(item.getContent());
		holder.tv_time.setText(item.getCreate_time());
		//消息列表中点击item的时候记录位置
		if(type==2&&index==position){
			// Changes the model itself, so the message stays read on later binds even after index
			// moves; e.g. after setIndex(3), row 3 gets status 1 and is not drawn red.
			item.setStatus(1);
		}
		//拥有标识的未读标识红色
		if(type==2&&item.getStatus()==0){
			holder.tv_title.setTextColor(red);
		}
		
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
	public void setIndex(int index){
		this.index=index;
		notifyDataSetChanged();
	}
	public void removeItem(int position){
		data.remove(position);
		notifyDataSetChanged();
	}
}
