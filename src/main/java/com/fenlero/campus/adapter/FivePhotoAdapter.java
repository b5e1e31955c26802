/*
 * Adapter for a photo grid showing local image files from ImageBean paths in MyImageView cells.
 * When deletion is enabled, each cell shows a delete badge whose click reports the cell position
 * to a DelListener. Removing the image is left to that listener. Cell measurements are recorded in
 * mPoint, and setList replaces the data and redraws.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenlero.campus.R;
import com.fenlero.campus.wxphotoview.ImageBean;
import com.fenlero.campus.wxphotoview.MyImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格添加图片物品适配器
 */
public class FivePhotoAdapter extends BaseAdapter {
	private Context context;
	private List<ImageBean> list = new ArrayList<ImageBean>();
	private LayoutInflater inflater;
	// 是否显示删除按钮
	private boolean isDel = false;
	// 图片控件测量出的尺寸
	private Point mPoint = new Point(0, 0);
	// 设置删除适配器回调
	private DelListener delListener = null;
	// 设置要显示gridview
	private GridView mGridView;

	/**
	 * 设置删除事件操作
	 */
	public interface DelListener {
		/**
		 * Receives the adapter position of the tapped badge. Removing the item and calling setList
		 * is up to the implementer.
		 */
		void delOnClick(int position);
	}

	public FivePhotoAdapter(Context con, List<ImageBean> data, GridView mGridView) {
		this.context = con;
		this.list = data;
		this.mGridView = mGridView;
		inflater = LayoutInflater.from(con);
	}

	public FivePhotoAdapter(Context con, List<ImageBean> data,
			GridView mGridView, boolean isDel) {
		this.context = con;
		this.list = data;
		this.mGridView = mGridView;
		this.isDel = isDel;
		inflater = LayoutInflater.from(con);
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

	public void setList(List<ImageBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_five_photo, null);
			vh.child_image = (MyImageView) convertView
					.findViewById(R.id.child_image);
			vh.child_image
					.setOnMeasureListener(new MyImageView.OnMeasureListener() {
						@Override
						public void onMeasureSize(int width, int height) {
							mPoint.set(width, height);
						}
					});
			vh.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
			// The recycled cell shows the launcher icon until the new file is decoded.
			vh.child_image.setImageResource(R.drawable.ic_launcher);
		}

		final ImageBean ib = list.get(position);
		// A null entry skips both the image load and the badge setup.
		if (ib != null) {
			// ib.path is read as a local file path.
			Glide.with(context).load(new File(ib.path)).crossFade()
					.centerCrop().placeholder(R.drawable.ic_launcher)// 显示占位图

					.into(vh.child_image);
			if (isDel) {
				vh.iv_del.setVisibility(View.VISIBLE);
				// A new listener is made on every bind with the current position, so a recycled
				// badge reports its new position. delListener is read at click time, so a listener
				// set after binding still receives clicks.
				vh.iv_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (delListener != null) {
							delListener.delOnClick(position);
						}
					}

				});

			} else {
				vh.iv_del.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public DelListener getDelListener() {
		return delListener;
	}

	public void setDelListener(DelListener delListener) {
		this.delListener = delListener;
	}

	public class ViewHolder {
		public MyImageView child_image;
		public ImageView iv_del;
	}

}
