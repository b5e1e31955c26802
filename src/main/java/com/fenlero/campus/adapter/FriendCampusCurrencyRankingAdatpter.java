/*
 * Binds a list of ranking entries to list rows in list order, marking the top three positions with
 * a medal icon and a bracketed title. Rows are recycled through a Holder kept in each view's tag,
 * so every bind must undo what the top-three branch may have changed. The value passed to setIndex
 * picks which extras appear: 10 shows the titles and the own-row marker, and -1 shows the rating
 * bar on the top three. Tapping a portrait opens the user topic screen for that entry's account.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.activity.CenterUserTopicActivity;
import com.fenlero.campus.entity.FriendCampusCurrencyRanking;
import com.fenlero.campus.widget.CircularImageView;
import com.fenlero.campus.widget.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园币 排行榜
 */
public class FriendCampusCurrencyRankingAdatpter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<FriendCampusCurrencyRanking> data;
    private Context context;
    private int category=0;
    /**
     * Display mode read by getView, -1 until setIndex is called; only the values 10 and -1 change
     * what is shown.
     */
    private int index=-1;
    ColorStateList blue, red;



    public FriendCampusCurrencyRankingAdatpter(Context context, List<FriendCampusCurrencyRanking> data) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.data = null == data ? new ArrayList<>() : data;
        inflater = LayoutInflater.from(context);

        Resources res = context.getResources();
        blue = res.getColorStateList(R.color.app_color);
        red = res.getColorStateList(R.color.red);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    /**
     * The list is swapped without notifyDataSetChanged, so the caller must refresh the view.
     * Unlike the constructor, null is not replaced here, so datas must not be null.
     */
    public void setData(List<FriendCampusCurrencyRanking> datas) {
        this.data = datas;
    }
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final  FriendCampusCurrencyRanking friendCampusCurrencyRanking=data.get(position);
        final Holder holder;

        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.item_friend_campus_currency_ranking, viewGroup, false);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.head= (ImageView) view.findViewById(R.id.image_head);
            holder.textName = (TextView) view.findViewById(R.id.text_name);
            holder.textBalance = (TextView) view.findViewById(R.id.text_balance);
            holder.level = (RatingBar) view.findViewById(R.id.ratingBar);
            holder.tv_xy0=(TextView)view.findViewById(R.id.tv_xy0);
            holder.t01=(TextView)view.findViewById(R.id.T01);
            holder.tv_text=(TextView)view.findViewById(R.id.tv_text);
            holder.text_My=(TextView)view.findViewById(R.id.text_My);
            view.setTag(holder);
        } else {
            // A recycled row may come from a top-three position, so its icon, title and rating bar
            // are put back to the rest-of-list state. The switch below only overrides them for
            // positions 0 to 2.
            holder = (Holder) view.getTag();
            holder.icon.setImageResource(R.drawable.friend05_content_nub4);
            holder.tv_xy0.setVisibility(View.GONE);
            holder.level.setVisibility(View.VISIBLE);
        }

        // Both getUserAccount() and its account id are dereferenced here and on the lines below,
        // so they must be non-null while rows are bound.
        Log.d("看用户id: ",CampusApp.getUserAccount().getAccount_id()+"---"+data.get(position).getAccount_id());
        holder.text_My.setVisibility(index==10?View.VISIBLE:View.GONE);
        // The text is set on every bind and stays empty for other users, so a recycled row drops a
        // marker left over from the signed-in user's row.
        holder.text_My.setText( CampusApp.getUserAccount().getAccount_id().equals(data.get(position).getAccount_id())?"自己":"");
        switch (position){
            case 0:
                holder.icon.setImageResource(R.drawable.friend05_content_nub1);
                holder.tv_xy0.setVisibility(index==10?View.VISIBLE:View.GONE);
                holder.tv_xy0.setText("[富可敌国]");
                // For the top three, index 10 shows the title and hides the rating bar, and -1
                // does the reverse.
                holder.level.setVisibility(index==-1?View.VISIBLE:View.GONE);
                break;
            case 1:
                holder.icon.setImageResource(R.drawable.friend05_content_nub2);
                holder.tv_xy0.setVisibility(index==10?View.VISIBLE:View.GONE);
                holder.tv_xy0.setText("[腰缠万贯]");
                holder.level.setVisibility(index==-1?View.VISIBLE:View.GONE);
                break;
            case 2:
                holder.tv_xy0.setVisibility(index==10?View.VISIBLE:View.GONE);
                holder.tv_xy0.setText("[日进斗金]");
                holder.level.setVisibility(index==-1?View.VISIBLE:View.GONE);
                holder.icon.setImageResource(R.drawable.friend05_content_nub3);
                break;
            default:
                break;
        }
        // The first three rows are ranked by their medal, so the number shows only from the fourth
        // row on, as position + 1: position 3 shows 4.
        holder.tv_text.setVisibility(position>2?View.VISIBLE:View.GONE);
        holder.tv_text.setText(position>2?(position+1)+"":position+"");
        holder.textName.setText(friendCampusCurrencyRanking.getName());
        holder.t01.setText("校园币：");
        holder.textBalance.setText(friendCampusCurrencyRanking.getBalance());
        holder.level.setRating(friendCampusCurrencyRanking.getLevel());
        // Shows a thumbnail at 30% size first, then the full portrait, cropped to a circle by
        // GlideCircleTransform.
        Glide.with(context).load(friendCampusCurrencyRanking.getPortrait()).thumbnail(
                0.3f).centerCrop().crossFade().transform(new GlideCircleTransform(context)).into(holder.head);



        holder.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The entry is looked up at click time from the current list, so after setData a
                // tap follows whatever now sits at that position.
                FriendCampusCurrencyRanking ranking=data.get(position);

                Intent intent=new Intent(context, CenterUserTopicActivity.class);
                intent.putExtra("accountId",ranking.getAccount_id());
                context.startActivity(intent);
            }
        });


        return view;
    }

    public void setType(int type){
        this.category = type;
    }

    /**
     * Rebinds the visible rows so that the new mode takes effect at once.
     */
    public void setIndex(int index){
        this.index = index;
        notifyDataSetChanged();
    }
    class Holder {
        public ImageView icon ,head;
        CircularImageView iv_logo;
        public TextView textName,textBalance;
        public RatingBar level;
        public TextView tv_xy0,t01;
        public TextView tv_text;
        public TextView text_My;

        TextView tv_des;
        TextView tv_time;
        TextView to1;
        TextView tv_title;
    }
}
