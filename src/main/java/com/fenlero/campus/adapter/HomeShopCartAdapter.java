/*
 * Backs a shopping-cart list in which each row shows one HomeCommdityRecommendList with its
 * thumbnail, name, unit price, rating, quantity and line total, and lets the user select the item,
 * change its quantity or delete it. Row widgets write straight back into the entity objects held
 * in data (selection flag, edit quantity, totals and the details string). notifyDataSetChanged
 * then redraws, and getView recomputes the totals from the new quantity. A selected row ignores
 * quantity changes and deletion, and each selection change is reported through the
 * onCheckedChanged listener. Deletion is a server POST, and the entity is removed only inside its
 * reply callback.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.R;
import com.fenlero.campus.activity.HomeCommodityDetailsActivty;
import com.fenlero.campus.entity.HomeCommdityRecommendList;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车适配器
 */
public class HomeShopCartAdapter extends BaseAdapter {
    private Context context;
    private List<HomeCommdityRecommendList> data;
    /**
     * Receives checkbox toggles. The click handler in getView calls it without a null check, so
     * setOnCheckedChanged must run before the user can tap a checkbox.
     */
    private onCheckedChanged listener;
    /**
     * Keeps a reference to the caller's list rather than a copy, so addData, clear and server
     * deletions also change the list the caller holds.
     */
    public HomeShopCartAdapter(Context context,List<HomeCommdityRecommendList> data){
        this.context = context;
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
        // The position doubles as the id, so ids shift when an earlier row is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HomeCommdityRecommendList entity = data.get(position);
        ViewHolder holder;
        // A view is inflated only when none is recycled; the ViewHolder caches the lookups so
        // later binds skip findViewById.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_homemall_shopcart,null);
            holder = new ViewHolder();
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_item_logo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_taocan);
            holder.tv_danjia = (TextView) convertView.findViewById(R.id.tv_item_danjia);
            holder.tv_zongjine = (TextView) convertView.findViewById(R.id.tv_item_zongjine);
            holder.textView_details= (TextView) convertView.findViewById(R.id.textView_details);
            holder.btn_del = (Button) convertView.findViewById(R.id.btn_item_del);
            holder.btn_add = (TextView) convertView.findViewById(R.id.btn_edittext_add);
            holder.btn_sub = (TextView) convertView.findViewById(R.id.btn_edittext_sub);
            holder.et_num = (TextView) convertView.findViewById(R.id.et_edittext_num2);
            holder.cb_shop = (CheckBox) convertView.findViewById(R.id.ck_item_shopcat);
            holder.rb_pingfen = (RatingBar) convertView.findViewById(R.id.tv_item_jifen);
            //绑定ViewHolder
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }
        if (entity != null){
            // Every listener is set again on each bind because a recycled view may still carry
            // listeners that captured another row's entity and position.
            holder.iv_logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen and passes the whole entity under the key it reads
                    // back.
                    context.startActivity(new Intent(context,HomeCommodityDetailsActivty.class).putExtra("Intent_HomeCommdityRecommendList",entity));
                }
            });
            // Builds an HTML string that Html.fromHtml renders with the values in red. For price
            // "20" and currency "5" it gives 金额:<font color='red'>20</font>, a tab, then 校园币:<font
            // color='red'>5</font>. The string is also stored on the entity before being shown.
            StringBuffer textView_details = new StringBuffer("金额:<font color='red'>");
            textView_details.append(entity.getPrice());
            textView_details.append("</font>\t校园币:<font color='red'>");
            textView_details.append(entity.getCampus_currency());
            textView_details.append("</font>");
            entity.setTextView_details(textView_details.toString());
            holder.textView_details.setText(Html.fromHtml(entity.getTextView_details()), TextView.BufferType.SPANNABLE);
            //Glide 图片加载
            Glide.with(context).load(entity.getThumbnail()).centerCrop().placeholder(R.drawable.image_default).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(holder.iv_logo);
            holder.tv_name.setText(String.valueOf(entity.getName()));
            holder.tv_danjia.setText(String.valueOf(entity.getPrice()));
            // The bar is fixed at five stars. A null fraction skips setRating, and any other
            // string is parsed as a float.
            holder.rb_pingfen.setMax(5);
            holder.rb_pingfen.setNumStars(5);
            if(entity.getFraction()!=null){
                holder.rb_pingfen.setRating(Float.parseFloat(entity.getFraction()));
            }
            // The tap flips the entity's flag and reports the row position with the new state. The
            // box's drawn state is set from the entity again on the next bind.
            holder.cb_shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(entity.isCheckBox()){
                        entity.setCheckBox(false);
                    }else{
                        entity.setCheckBox(true);
                    }
                    listener.getChoiceData(position,entity.isCheckBox());
                }
            });
            //加载CheckBox数据
            holder.cb_shop.setChecked(entity.isCheckBox());
            //选中之后不能删除和更改数量
            if(holder.cb_shop.isChecked()){
                // This toast runs on every bind of a selected row, including each redraw triggered
                // by notifyDataSetChanged.
                ToastUtils.showMessage(context, "选中之后不能删除和更改数量");
            }
            //添加数量
            holder.btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no upper limit on the quantity, and taps are ignored while the row
                    // is selected.
                    if(!entity.isCheckBox()){
                        entity.setEditNum(entity.getEditNum()+1);
                        notifyDataSetChanged();

                    }
                }
            });
            //减少数量，最少为1
            holder.btn_sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quantity never drops below 1. A count of 3 becomes 2, while a count of 1
                    // is left unchanged and no redraw happens.
                    int num = entity.getEditNum();
                    if(num>1){
                        num=num-1;
                        if(!entity.isCheckBox()){
                            entity.setEditNum(num);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            // Totals are computed on each bind from the current quantity and stored on the entity,
            // so code reading the entities through getData sees the values from the last bind. For
            // example, price "12.5" times quantity 3 gives 37.5.
            holder.et_num.setText(String.valueOf(entity.getEditNum()));
            entity.setTotal(Double.parseDouble(entity.getPrice())*entity.getEditNum());
            entity.setTotalCurrency(Double.parseDouble(entity.getCampus_currency())*entity.getEditNum());
            // Only the money total is shown; the campus-currency total is stored on the entity but
            // not displayed.
            holder.tv_zongjine.setText(String.valueOf(entity.getTotal()));
            //删除指定项
            holder.btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A selected row cannot be deleted; the tap is ignored.
                    if(!entity.isCheckBox()){
                        // 从服务器端删除
                        VolleyUtils.ResultWatcher watcher_clear = new VolleyUtils.ResultWatcher() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String success = jsonObject.get("success").toString();
                                    String message = jsonObject.get("message").toString();
                                    // The row leaves the list only when success is exactly "true".
                                    // Any other value, or a reply missing either key, leaves the
                                    // row in place with no message. The item removed is this
                                    // bind's entity, wherever it now stands in the list.
                                    if(success.equals("true")){
                                        data.remove(entity);
                                        notifyDataSetChanged();
                                        ToastUtils.showMessage(context, message);
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not valid JSON, or that lacks either key, is
                                    // only printed, and no message is shown.
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onErrorResponse(String errorMsg) {
                                // A network or server error shows its message, and the row stays.
                                ToastUtils.showMessage(context, errorMsg);
                            }
                        };
                        // The request body carries one field, the encoded order-product id of this
                        // row.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("md5OrderProduct", CampusEncoder.encoder(entity.getOp_id()));
                        VolleyUtils.sendPostRequest(context, "https://m.shop.example/campus/BusinessEvent/delOrderProduct", map, watcher_clear);
                        // This redraw happens as soon as the request is sent, so the row is still
                        // present until the success reply removes it.
                        notifyDataSetChanged();
                    }
                }
            });

        }
        return convertView;
    }
    /**
     * 添加list到listview

     */
    public void addData(List<HomeCommdityRecommendList> list){
        // A null list is ignored; otherwise the items are appended and the list redraws.
        if(list != null){
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 获取数据
     * @return
     */
    public  List<HomeCommdityRecommendList> getData(){
        // Returns the live list, so changes made through it show up on the next redraw.
        return data;
    }

    /**
     * 删除数据
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Callback for selection toggles, given the row position and the new checked state.
     */
    public interface onCheckedChanged{
        void getChoiceData(int pos,boolean isCheck);
    }
    /**
     * 邦定监听控制
     * @param listener
     */
    public void setOnCheckedChanged(onCheckedChanged listener){
        this.listener=listener;
    }
    /**
     * Caches one row's widgets, stored as the view's tag.
     */
    static class ViewHolder {
        public ImageView iv_logo;  //展示图
        public TextView tv_name;  //名称
        public TextView tv_danjia;  //单价
        public TextView tv_zongjine; //总计
        public TextView textView_details; //金额和校园币详情
        public Button btn_del;
        public TextView btn_add;   //增加
        public TextView btn_sub;   //减少
        public TextView et_num;  //展示改变数量
        public CheckBox cb_shop; //选择框
        public RatingBar rb_pingfen;   //评分
    }


}
