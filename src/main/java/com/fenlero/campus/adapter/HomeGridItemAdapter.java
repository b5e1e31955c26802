/*
 * Shows merchant cards in a list, each with a cover image, name, address, distance in kilometres
 * and a phone field that starts a call when tapped. Rows reuse a ViewHolder kept in the view tag.
 * The data field holds the item that callPhone dials, which is why each click handler sets it
 * before calling. setFig controls whether the distance label is visible.
 */
package com.fenlero.campus.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.HomeGridItem;

import java.util.List;

public class HomeGridItemAdapter extends BaseAdapter {
    private List<HomeGridItem> lists;
    private Context context;
    private HomeGridItem data;
    /**
     * -1 makes the distance label invisible while keeping its space, and any other value shows it.
     */
    private int fig =
1;

    /**
     * setLists and UpListData both replace the list without notifying, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setLists(List<HomeGridItem> lists) {
        this.lists = lists;
    }

    public HomeGridItemAdapter(Context context, List<HomeGridItem> lists) {
        this.context = context;
        this.lists = lists;


    }


    public void UpListData(List<HomeGridItem> lists) {
        this.lists = lists;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // The last bound item is kept in a field because callPhone reads it. The click handler
        // restores the tapped row's item first.
        data = lists.get(position);
        final HomeGridItem item = data;
        final ViewHolder hold;
        if (null == view) {
            hold = new ViewHolder();

            view = View.inflate(context, R.layout.itm_home_grid_list, null);
            hold.name = (TextView) view.findViewById(R.id.tv_merchant_name);
            hold.loction = (TextView) view.findViewById(R.id.tv_address);
            hold.distance = (TextView) view.findViewById(R.id.tv_distance);
            hold.background = (ImageView) view.findViewById(R.id.iv_merchant_background);
            hold.mobile= (TextView) view.findViewById(R.id.tv_owner_phone1);

            view.setTag(hold);
        } else {
            hold = (ViewHolder) view.getTag();
            hold.distance.setVisibility(View.VISIBLE);
        }
        hold.mobile.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Call the merchant of the tapped row, not the last one bound
                        data = item;
                        callPhone();
                    }
                });

        Glide.with(context).load(data.getHead()).centerCrop().crossFade().into(hold.background);
        hold.name.setText(data.getName());

        hold.distance.setVisibility(fig==-1?View.INVISIBLE:View.VISIBLE);
        // A null distance counts as 0. The value is divided by 1000, so 1500 is shown as 1.5 km
        // and 0 as 0.0 km.
        hold.distance.setText("离我:"+(Double.parseDouble((data.getDistance()==null?0:data.getDistance())+"")/1000)+"km");
        hold.loction.setText(data.getAddress());

        return view;
    }
    /**
     * Dials the number of whichever item data currently holds. ACTION_CALL needs the CALL_PHONE
     * permission, and FLAG_ACTIVITY_NEW_TASK lets the call start from a context that is not an
     * activity. A number that is empty after trimming does nothing.
     */
    protected void callPhone(){
        //跳转到打电话界面
        String phone_number = data.getMobile();
        phone_number = phone_number.trim();
        if (phone_number==null||phone_number.equals("")){
        }else {
            Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone_number));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        };
    }


    private static class ViewHolder {

        private TextView name, loction, distance,mobile;
        private ImageView background;
    }
public void setFig(int fig) {
        this.fig = fig;
    }

}
