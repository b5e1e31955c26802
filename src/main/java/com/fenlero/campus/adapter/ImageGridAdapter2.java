/*
 * Feeds a grid of ZanModel avatars. Each cell shows the portrait URL loaded by Glide, or a fixed
 * icon when the portrait is the string "1", which marks a load-more cell. A tap shows "加载更多" for
 * that marker and the model's name for any other cell. add redraws after appending, while
 * removeLast leaves the redraw to the caller.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.ZanModel;
import com.fenlero.campus.utils.ToastUtils;

import java.util.List;

public class ImageGridAdapter2 extends BaseAdapter {
    private Context context;
    private List<ZanModel> mDatas;
    private LayoutInflater inflater;

    public ImageGridAdapter2(Context context, List<ZanModel> data) {
        this.context = context;
        mDatas = data;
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
        final ZanModel zan = mDatas.get(position);
        final ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.item_image2, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) v.findViewById(R.id.image);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constant is compared first, so a null portrait falls through to showing the
                // name.
                if("1".equals(zan.getPortrait())){
                    ToastUtils.showMessage(context,"加载更多");
                }else{
                    ToastUtils.showMessage(context,zan.getName());
                }
            }
        });
        // Nothing is loaded or reset when the portrait is null or empty.
        if (!TextUtils.isEmpty(zan.getPortrait())) {
            if(zan.getPortrait().equals("1")){
                // Cancels any Glide request still pending on this recycled view so it cannot paint
                // over the icon. Setting the drawable to null then lets the background icon show
                // through.
                Glide.clear(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundResource(R.drawable.info09_2_content_icon02);
            }else{
                // Clears the icon background that a recycled load-more cell may have left behind
                // before loading the avatar.
                holder.imageView.setBackgroundResource(0);
                Glide.with(context)
                        .load(zan.getPortrait())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_launcher)
                        .into(holder.imageView);
            }
        }
        return v;
    }

    /**
     * @param zan 需要展示的数据项
     * 在适配器中添加需要展示的图片
     * List完成之后，刷新View
     */
    public void add(ZanModel zan) {
        // Appends the model and redraws the grid.
        mDatas.add(zan);
        this.notifyDataSetChanged();
    }

    /**
     * 删除列表的最后一项
     */
    public void removeLast() {
        // Does not redraw, and the list must not be empty.
        mDatas.remove(mDatas.size() - 1);
    }

    static class ViewHolder {
        public ImageView imageView;
    }

}
