/*
 * Feeds a grid of image URLs. Each cell loads its URL through Glide, decoded at 40 by 40 pixels,
 * and on tap opens ImageViewActivity with a full URL array and the tapped index. A non-empty
 * hDatas list is sent to the viewer in place of mDatas, matched by position. Unlike the
 * square-sizing grid, cell size comes only from the layout or from the isMaxSize params. add and
 * removeLast change mDatas in place, so they need a resizable list rather than the fixed-size
 * lists built from arrays.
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

public class ImageGridAdapter3 extends BaseAdapter {
    private Context context;
    private List<String> mDatas;
    private LayoutInflater inflater;
    private TextView content;
    /**
     * When true, each cell's layout params are set to 200 by 100 pixels, and that size is kept.
     */
    private boolean isMaxSize;
    /**
     * Optional second URL list, sent to the viewer in place of mDatas when it is non-empty.
     */
    private List<String> hDatas;

    public ImageGridAdapter3(Context context, List<String> data) {
        this.context = context;
        mDatas = data;
        this.inflater = LayoutInflater.from(this.context);
    }
    public ImageGridAdapter3(Context context, List<String> data,List<String> hData) {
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

    public ImageGridAdapter3(Context context, String[] data, String[] hData) {
        // Arrays.asList gives fixed-size lists, so add and removeLast cannot be used on an adapter
        // built this way.
        this(context, Arrays.asList(data),Arrays.asList(hData));
    }

    public ImageGridAdapter3(Context context, List<String> mDatas, boolean isMaxSize) {
        this.context = context;
        this.mDatas = mDatas;
        this.isMaxSize = isMaxSize;
        this.inflater = LayoutInflater.from(this.context);
    }

    public ImageGridAdapter3(Context context, String[] data, TextView content) {
        this.context = context;
        // A null array leaves mDatas null, which getCount turns into an empty grid.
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
            params.width = 200;
            params.height = 100;
            holder.imageView.setLayoutParams(params);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped position indexes whichever list is sent, so both lists must line up
                // slot for slot.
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
        // A null or empty URL skips loading, so the recycled view keeps its previous image.
        if (!TextUtils.isEmpty(url)) {
            // override makes Glide decode a 40 by 40 pixel image, which centerCrop then fills, so
            // large sources are never held at full size here.
            Glide.with(context)
                    .load(url)
                    .override(40, 40)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.mall01_content_img01_bg)
                    .into(holder.imageView);
        }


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
        // Does not redraw, so the caller must call notifyDataSetChanged, and the list must not be
        // empty.
        mDatas.remove(mDatas.size() - 1);
    }

    static class ViewHolder {
        public ImageView imageView;
    }

    /**
     * Opens ImageDisplayActivity on the URL with "_1" put before its last dot-separated part. For
     * example, "p/b.png" becomes "p/b_1.png".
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
                    // Removes the trailing dot left by the previous part before appending "_1."
                    // and the last part.
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append("_1.").append(strs[i]);
                }
            }
            context.startActivity(ImageDisplayActivity.getExtraIntent(context, sb.toString()));
        }
    }
}
