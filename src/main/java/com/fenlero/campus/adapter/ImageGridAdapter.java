/*
 * Feeds a grid of image URLs. Each cell loads its URL with Glide, is made square from its measured
 * width, and on tap opens ImageViewActivity with a full URL array and the tapped index. When a
 * non-empty hDatas list was supplied, the tap sends that list instead of mDatas, so the grid can
 * show one set of images while the viewer gets another set at the same positions. add and
 * removeLast change mDatas in place, which works only when mDatas is a resizable list and not the
 * fixed-size Arrays.asList list made by the array constructors.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.fenlero.campus.activity.ImageDisplayActivity;
import com.fenlero.campus.myImageView.ImageViewActivity;

import java.util.Arrays;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> mDatas;
    private LayoutInflater inflater;
    /**
     * Set only by the constructor that takes a TextView.
     */
    private TextView content;
    /**
     * When true, each cell is first given 200 by 100 pixel layout params.
     */
    private boolean isMaxSize;
    /**
     * Optional second URL list, sent to the viewer in place of mDatas when it is non-empty.
     */
    private List<String> hDatas;

    public ImageGridAdapter(Context context, List<String> data) {
        this.context = context;
        mDatas = data;
        this.inflater = LayoutInflater.from(this.context);
    }
    public ImageGridAdapter(Context context, List<String> data,List<String> hData) {
        this.context = context;
        mDatas = data;
        this.hDatas = hData;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * @param context context
     * @param data    源数据链接
     * @param hData   高清数据链接,展示高清数据
     */

    public ImageGridAdapter(Context context, String[] data,String[] hData) {
        // Arrays.asList wraps the arrays in fixed-size lists, so add and removeLast cannot be used
        // on an adapter built this way.
        this(context, Arrays.asList(data),Arrays.asList(hData));
    }

    public ImageGridAdapter(Context context, List<String> mDatas, boolean isMaxSize) {
        this.context = context;
        this.mDatas = mDatas;
        this.isMaxSize = isMaxSize;
        this.inflater = LayoutInflater.from(this.context);
    }

    public ImageGridAdapter(Context context, String[] data, TextView content) {
        this.context = context;
        // A null array leaves mDatas null, and getCount then reports 0 so the grid stays empty.
        this.mDatas = data != null ? Arrays.asList(data) : null;
        this.content = content;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        final String url = mDatas.get(position);
        final ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.item_image, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) v.findViewById(R.id.image);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        if (isMaxSize) {
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            // The 100 pixel height set here is replaced further down, where the height is set
            // equal to the measured width.
            params.width = 200;
            params.height = 100;
            holder.imageView.setLayoutParams(params);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped position indexes whichever list is sent, so the viewer opens at the
                // same slot in hDatas as in mDatas.
                if(hDatas==null||hDatas.size()==0){
                    Intent intent = new Intent(context, ImageViewActivity.class);
                    String[]array=new String[mDatas.size()];
                    array = mDatas.toArray(array);
                    intent.putExtra("data",array).putExtra("extra_image", position);
                    context.startActivity(intent);
                }else{
                    Intent intent = new Intent(context, ImageViewActivity.class);
                    String[]array=new String[hDatas.size()];
                    array = hDatas.toArray(array);
                    intent.putExtra("data",array).putExtra("extra_image", position);
                    context.startActivity(intent);
                }
            }
        });
        // A null or empty URL skips loading, so the view keeps whatever image it already had.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.mall01_content_img01_bg)
                    .centerCrop()
                    .crossFade()
                    .into(holder.imageView);
        }

        // The cell is measured with no size limits, and its height and max height are then set to
        // the measured width. For example, a measured width of 180 gives a 180 by 180 cell.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        holder.imageView.measure(w,
                h);
        int width = holder.imageView.getMeasuredWidth();
        holder.imageView.setMaxHeight(width);
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        params.height = width;
        holder.imageView.setLayoutParams(params);
        return v;
    }

    /**
     * @param path 图片地址
     * 在适配器中添加需要展示的图片
     * List完成之后，刷新View
     */
    public void add(String path) {
        // Appends and redraws at once.
        mDatas.add(path);
        this.notifyDataSetChanged();
    }

    /**
     * 删除列表的最后一项
     */
    public void removeLast() {
        // Does not redraw, so the caller must call notifyDataSetChanged itself, and the list must
        // not be empty.
        mDatas.remove(mDatas.size() - 1);
    }

    static class ViewHolder {
        public ImageView imageView;
    }

    /**
     * Opens ImageDisplayActivity on a variant of the URL with "_1" put before the last
     * dot-separated part. For example, "pics/a.jpg" becomes "pics/a_1.jpg", and "x.y.png" becomes
     * "x.y_1.png".
     */
    private class OnImageClickListener implements View.OnClickListener {
        private String url;

        public OnImageClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            String[] strs = url.split("\\.");
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < strs.length; i++) {
                if (i != strs.length - 1) {
                    sb.append(strs[i]).append(".");
                } else {
                    // Drops the dot appended after the previous part, so the suffix can be written
                    // as "_1." followed by the last part.
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append("_1.").append(strs[i]);
                }
            }

            context.startActivity(ImageDisplayActivity.getExtraIntent(context, sb.toString()));
        }
    }
}
