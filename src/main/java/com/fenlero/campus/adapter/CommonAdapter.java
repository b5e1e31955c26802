/*
 * Backs a list view with a fixed array and one row layout, leaving row filling to subclasses.
 * getView inflates a row only when no recycled view is offered, keeps a ViewHolder in the row's
 * tag, and then calls convert with that holder, the item and the position. The holder caches each
 * child view by id in a SparseArray, so findViewById runs once per id per row view.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 通用适配器：一个数组，一个行布局，子类在 convert 中填充
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	private Context context;
	private T[] data;
	private int layoutId;

	public CommonAdapter(Context context, T[] data, int layoutId) {
		this.context = context;
		this.data = data;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// Counts straight from the array the constructor stored, so the array must not be null.
		return data.length;
	}

	@Override
	public T getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with attachToRoot false lets the row's root layout attributes
			// resolve against the list without adding the row to it here.
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convert(holder, getItem(position), position);
		return convertView;
	}

	public abstract void convert(ViewHolder helper, T item, int position);

	public static class ViewHolder {
		private SparseArray<View> views = new SparseArray<View>();
		private View convertView;

		ViewHolder(View convertView) {
			this.convertView = convertView;
		}

		public View getView(int viewId) {
			View view = views.get(viewId);
			// A null cache entry is looked up again, so an id absent from the layout is searched
			// on every call.
			if (view == null) {
				view = convertView.findViewById(viewId);
				views.put(viewId, view);
			}
			return view;
		}
	}
}
