/*
 * Binds School items to item_sliding_center rows showing an image, a title and a name. Images are
 * fetched with Glide, which caches them on disk and shows a default drawable while loading.
 * setData swaps in a new list.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.School;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义轮播适配器
 */
public class CenterAdapter extends BaseAdapter {
	private Context ctx;// 上下文对象
	private LayoutInflater inflater;
	/**
	 * The empty list is only an initial value; the constructor replaces it with the caller's list.
	 */
	private List<School> data = new ArrayList<>();// 数据源

	public CenterAdapter(Context context, List<School> data) {
		ctx = context;
		this.data = data;
		inflater = LayoutInflater.from(ctx);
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
	 * Accepts a raw List whose elements getView casts to School. It only swaps the reference, so
	 * rows change once notifyDataSetChanged is called.
	 */
	public void setData(List data) {
		this.data=data;
	}

	@Override
	public View getView(int position, View container, ViewGroup parent) {
		Holder holder = null;
		School item = data.get(position);
		if (container == null) {
			holder = new Holder();
			container = inflater.inflate(R.layout.item_sliding_center, null);
			holder.iv = (ImageView) container.findViewById(R.id.iv);
			holder.tv_title = (TextView) container.findViewById(R.id.tv_title);
			holder.tv_conment = (TextView) container
					.findViewById(R.id.tv_conment);
			container.setTag(holder);
		} else {
			holder = (Holder) container.getTag();
		}
		String url = item.getImage();
		// A null or empty URL issues no load at all.
		if(!TextUtils.isEmpty(url)) {
		// DiskCacheStrategy.ALL stores both the downloaded source and the cropped result.
		Glide.with(ctx).load(url).centerCrop()
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.placeholder(R.drawable.image_default)
		.into(holder.iv);
		}
		holder.tv_title.setText(item.getTitle());
		holder.tv_conment.setText(item.getName());
		return container;
	}

	class Holder {
		public ImageView iv;
		public TextView tv_title;
		public TextView tv_conment;
	}

}
