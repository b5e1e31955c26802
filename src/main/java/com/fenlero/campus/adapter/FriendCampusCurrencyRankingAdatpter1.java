/*
 * Binds ranking entries to list rows that show the balance as an amount with a "元" suffix, and
 * gives the top three positions a medal icon and a bracketed title. Each row's Holder is stored in
 * its view tag, and a recycled row is reset before the position-specific values are applied.
 * setIndex selects the extras: 20 shows the titles and the own-row marker, and -1 shows the rating
 * bar on the top three. Tapping a portrait starts the user topic screen with that entry's account
 * id.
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
 * 人民币 排行
 */
public class FriendCampusCurrencyRankingAdatpter1 extends BaseAdapter {
    private LayoutInflater inflater;
    private List<FriendCampusCurrencyRanking> data;
    private Context context;
    private int category=0;
    ColorStateList blue, red;
    /**
     * Mode read by getView, starting at -1; only 20 and -1 affect the row layout.
     */
    private int index=-1;


    public FriendCampusCurrencyRankingAdatpter1(Context context, List<FriendCampusCurrencyRanking> data) {
        this.context = context;
        // Substituting an empty list for null keeps getCount and getView from failing on a missing
        // list.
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
     * No refresh is triggered here, so the caller must call notifyDataSetChanged. A null argument
     * is kept as is, which means datas must not be null.
     */
    public void setData(List<FriendCampusCurrencyRanking> datas) {
        this.data = datas;
    }
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final   FriendCampusCurrencyRanking friendCampusCurrencyRanking= data.get(position);
        final     Holder holder;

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
            // The switch below touches only positions 0 to 2, so a recycled row gets the plain
            // icon, a hidden title and a visible rating bar first. Otherwise a medal could carry
            // over into a lower row.
            holder = (Holder) view.getTag();
            holder.icon.setImageResource(R.drawable.friend05_content_nub4);
            holder.tv_xy0.setVisibility(View.GONE);
            holder.level.setVisibility(View.VISIBLE);
        }

        // The signed-in account and its id must exist here, because both are dereferenced for the
        // log and for the own-row check below.
        Log.d("看用户id 2: ",CampusApp.getUserAccount().getAccount_id()+"---"+data.get(position).getAccount_id());
        holder.text_My.setVisibility(index==20?View.VISIBLE:View.GONE);
        // An empty string is written for other users, which clears a marker that a recycled row
        // may still hold.
        holder.text_My.setText( CampusApp.getUserAccount().getAccount_id().equals(data.get(position).getAccount_id())?"自己":"");
        switch (position){
            case 0:
                holder.icon.setImageResource(R.drawable.friend05_content_nub1);
                holder.tv_xy0.setVisibility(index==20?View.VISIBLE:View.GONE);
                holder.tv_xy0.setText("[省委书记]");
                // Index 20 shows the title and hides the rating bar, and -1 shows only the rating
                // bar.
                holder.level.setVisibility(index==-1?View.VISIBLE:View.GONE);
                break;
            case 1:
                holder.icon.setImageResource(R.drawable.friend05_content_nub2);
                holder.tv_xy0.setVisibility(index==20?View.VISIBLE:View.GONE);
                holder.tv_xy0.setText("[省        长]");
                holder.level.setVisibility(index==-1?View.VISIBLE:View.GONE);
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.friend05_content_nub3);
                holder.tv_xy0.setVisibility(index==20?View.VISIBLE:View.GONE);
                holder.tv_xy0.setText("[副  省  长]");
                holder.level.setVisibility(index==-1?View.VISIBLE:View.GONE);
                break;
            default:
                break;
        }
        // Ranks from the fourth row on are shown as text, using position + 1: position 5 shows 6.
        // The first three rows rely on the medal icon.
        holder.tv_text.setVisibility(position>2?View.VISIBLE:View.GONE);
        holder.tv_text.setText(position>2?(position+1)+"":position+"");
        holder.textName.setText(friendCampusCurrencyRanking.getName());
        holder.t01.setText("节省人民币：");
        // Balance text is concatenated with the unit suffix: a balance of 12.5 shows "12.5元".
        holder.textBalance.setText(friendCampusCurrencyRanking.getBalance()+"元");
        holder.level.setRating(friendCampusCurrencyRanking.getLevel());
        // A 30% thumbnail loads first, then the circle-cropped portrait replaces it.
        Glide.with(context).load(friendCampusCurrencyRanking.getPortrait()).thumbnail(
                0.3f).centerCrop().crossFade().transform(new GlideCircleTransform(context)).into(holder.head);



        holder.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The entry is read again when the tap happens, using the list the adapter holds
                // at that moment.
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
     * Calls notifyDataSetChanged so that visible rows are rebound under the new mode.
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
