/*
 * Lists Syllabus items as an image above a plain-text description, reusing row views through a
 * Holder stored in each row's tag. setData only swaps the list reference and does not call
 * notifyDataSetChanged, so the list redraws with the new data only after that call is made on the
 * adapter.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.Syllabus;

import java.util.List;

/**
 * 课程表/考试介绍列表适配器：图片和简介文字
 */
public class SyllabusAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	private List<Syllabus> data;

	public SyllabusAdapter(Context ctx, List<Syllabus> data) {
		this.ctx = ctx;
		this.data = data;
		inflater = LayoutInflater.from(ctx);
	}

	public void setData(List<Syllabus> data) {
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
		return position;
	}

	@Override
	public View getView(int position, View container, ViewGroup vg) {
		Holder holder;
		Syllabus item = data.get(position);
		if (container == null) {
			holder = new Holder();
			container = inflater.inflate(R.layout.item_syllabus, null);
			holder.iv = (ImageView) container.findViewById(R.id.iv);
			holder.tv_des = (TextView) container.findViewById(R.id.tv_des);
			container.setTag(holder);
		} else {
			holder = (Holder) container.getTag();
		}
		// Every bind starts a new Glide request into the holder's ImageView, replacing any earlier
		// request on that reused view; image_default shows until the picture arrives.
		Glide.with(ctx).load(item.getImage()).centerCrop().placeholder(R.drawable.image_default).into(holder.iv);
		String des = item.getDescriptions();
		// fromHtml strips markup and toString drops styling, then trim cuts surrounding
		// whitespace; for example "<p> Exam week </p>" becomes "Exam week", and a null or empty
		// value shows "".
		holder.tv_des.setText(TextUtils.isEmpty(des) ? "" : Html.fromHtml(des).toString().trim());
		return container;
	}

	class Holder {
		public ImageView iv;
		public TextView tv_des;
	}
}
