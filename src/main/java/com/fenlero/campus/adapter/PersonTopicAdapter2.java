/*
 * Fills list rows from PersonTopic records with the post's day and month, text with smiley spans,
 * good/bad/comment counts and up to four images, laid out according to how many image URLs the
 * post has. getView reuses rows through a ViewHolder kept as the view tag and hides every image
 * view on reuse; one branch then shows only the views that fit the image count. The delete button
 * appears only on the current user's posts. It opens a confirmation dialog whose positive button
 * posts the encoded topic id and, on success, removes that topic from the list this adapter shares
 * with setData, addData and clear.
 */
package com.fenlero.campus.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.activity.TopicDetailActivity;
import com.fenlero.campus.entity.PersonTopic;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.Topic;
import com.fenlero.campus.listener.OnTopicSaveClickListener3;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.widget.NoScrollGridView;
import com.branerio.face.SmileUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonTopicAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is kept by reference, not copied, so addData, clear and a successful
     * delete change the caller's list as well.
     */
    private List<PersonTopic> data;
    private LayoutInflater inflater;
    /**
     * getView's layout callback calls this listener without a null check, so setListener has to be
     * called before any row is laid out.
     */
    private onGetLayoutLeftWidthListener listener;

    public PersonTopicAdapter2(Context cxt, List<PersonTopic> data) {
        context = cxt;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    // 设置布局中左侧布局的宽度的监听器
    public void setListener(onGetLayoutLeftWidthListener listener) {
        this.listener = listener;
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
        // The position doubles as the id, so ids change whenever items are added or removed in
        // front of a row.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        final PersonTopic topic = data.get(position);
        // The image count is read once here and selects the layout branch below: 0, 1, 2, 3, or 4
        // and up.
        int size = topic.getImageArray().length;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_person_topic, parent, false);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.gridView = (NoScrollGridView) view.findViewById(R.id.gridView);
            holder.bad = (TextView) view.findViewById(R.id.bad);
            holder.good = (TextView) view.findViewById(R.id.good);
            holder.comment = (TextView) view.findViewById(R.id.comment);
            holder.tv_day = (TextView) view.findViewById(R.id.tv_day);
            holder.tv_delete = (TextView) view.findViewById(R.id.tv_delete);
            holder.iv_one = (ImageView) view.findViewById(R.id.iv_one);
            holder.iv_two = (ImageView) view.findViewById(R.id.iv_two);
            holder.iv_three = (ImageView) view.findViewById(R.id.iv_three);
            holder.iv_4 = (ImageView) view.findViewById(R.id.iv_4);
            holder.iv_5 = (ImageView) view.findViewById(R.id.iv_5);
            holder.iv_6 = (ImageView) view.findViewById(R.id.iv_6);
            holder.ly_left = (LinearLayout) view.findViewById(R.id.ly_left);
            view.setTag(holder);
        } else {
            // A reused row still shows the previous post's image views, so they are all hidden
            // first and the branch below makes only the needed ones visible again.
            holder = (ViewHolder) view.getTag();
            holder.gridView.setVisibility(View.GONE);
            holder.iv_one.setVisibility(View.GONE);
            holder.iv_two.setVisibility(View.GONE);
            holder.iv_three.setVisibility(View.GONE);
            holder.iv_4.setVisibility(View.GONE);
            holder.iv_5.setVisibility(View.GONE);
            holder.iv_6.setVisibility(View.GONE);
        }

        final ViewHolder finalHolder = holder;
        // The width of ly_left is only known after layout, so a one-shot global layout listener is
        // added on every bind. It removes itself on its first callback and then reports the
        // measured width.
        holder.ly_left.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                finalHolder.ly_left.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.getLayoutLeftWidth(finalHolder.ly_left.getWidth());

            }
        });
        // Visibility is set in both directions because a reused row may come from a post by
        // another account.
        if (!topic.getAccount_id().equals(CampusApp.getUserAccount().getAccount_id())) { // 判断是否可以删除的权限
            holder.tv_delete.setVisibility(View.GONE);
        } else {
            holder.tv_delete.setVisibility(View.VISIBLE);
        }
        // A new click listener is set on every bind so that a reused row deletes its current
        // topic, not the one it showed before.
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlert(position, topic);
            }
        });
        holder.tv_day.setText(topic.getDay());
        holder.time.setText(topic.getMonth() + "");

        Spannable span = SmileUtils.getSmiledText(context, topic.getContent());
        holder.content.setText(span, TextView.BufferType.SPANNABLE);
        holder.good.setText(topic.getGoodNum() + "");
        holder.bad.setText(topic.getBadNum() + "");
        holder.comment.setText(topic.getCommentNum() + "");
        // The vote listeners get a Topic that carries only the id. The third argument is 1 for the
        // good button and 0 for the bad button.
        Topic t = new Topic();
        t.setTopic_id(topic.getTopic_id());
        holder.good.setOnClickListener(new OnTopicSaveClickListener3(context, t, 1));
        holder.bad.setOnClickListener(new OnTopicSaveClickListener3(context, t, 0));
        // With four or more images, only the first four URLs go into the grid. For example, six
        // URLs show array[0] to array[3], and the other two are not shown.
        if (size >= 4) {
            String[] array = topic.getImageArray();
            String[] newArray = {array[0], array[1], array[2], array[3]};
            holder.gridView.setAdapter(new CommonAdapter<String>(context, newArray, R.layout.item_person_image) {

                @Override
                public void convert(CommonAdapter.ViewHolder helper, String item, int position) {
                    // Each cell loads its URL through Glide. It shows a 0.4-scale thumbnail first,
                    // caches on disk, shows the launcher icon until the image loads, then
                    // center-crops and cross-fades in.
                    Glide.with(PersonTopicAdapter2.this.context).load(item).thumbnail(0.4f).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_launcher).centerCrop().crossFade().into((ImageView) helper
                            .getView(R.id.image));
                }
            });
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
                    PersonTopic item = topic;
                    Topic detailTopic = new Topic();
                    detailTopic.setAccount_id(item.getAccount_id());
                    detailTopic.setTitle(item.getTitle());
                    detailTopic.setName(item.getName());
                    detailTopic.setImgs(item.getImgs());
                    detailTopic.setTopic_id(item.getTopic_id());
                    detailTopic.setPortrait(item.getPortrait());
                    detailTopic.setContent(item.getContent());
                    detailTopic.setCreateDate(item.getCreateDate());

                    // The counters arrive as strings, and an empty string is stored as 0. For
                    // example, a level of "" becomes 0 and "12" becomes 12. Any other non-numeric
                    // text would make Integer.parseInt throw.
                    if (!item.getLevel().equals("")) {
                        detailTopic.setLevel(Integer.parseInt(item.getLevel()));
                    } else {
                        detailTopic.setLevel(Integer.parseInt("0"));
                    }

                    if (!item.getGoodNum().equals("")) {
                        detailTopic.setGoodNum(Integer.parseInt(item.getGoodNum()));
                    } else {
                        detailTopic.setGoodNum(Integer.parseInt("0"));
                    }

                    if (!item.getCommentNum().equals("")) {
                        detailTopic.setCommentNum(Integer.parseInt(item.getCommentNum()));
                    } else {
                        detailTopic.setCommentNum(Integer.parseInt("0"));
                    }

                    if (!item.getBadNum().equals("")) {
                        detailTopic.setBadNum(Integer.parseInt(item.getBadNum()));
                    } else {
                        detailTopic.setBadNum(Integer.parseInt("0"));
                    }

                    // The detail screen is started from the adapter's context, which the caller
                    // supplied in the constructor.
                    context.startActivity(TopicDetailActivity.getExtraIntent(context, detailTopic));

                }
            });
            holder.gridView.setVisibility(View.VISIBLE);
            holder.iv_one.setVisibility(View.GONE);
            holder.iv_two.setVisibility(View.GONE);
            holder.iv_three.setVisibility(View.GONE);
            holder.iv_4.setVisibility(View.GONE);
            holder.iv_5.setVisibility(View.GONE);
            holder.iv_6.setVisibility(View.GONE);
        } else if (size == 3) {
            if (topic.getImageArray().length == 3) {
                Glide.with(context).load(topic.getImageArray()[0]).thumbnail(0.4f).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_launcher).centerCrop().crossFade
                        ().into
                        (holder.iv_4);
                Glide.with(context).load(topic.getImageArray()[1]).thumbnail(0.4f).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_launcher).centerCrop().crossFade
                        ().into
                        (holder.iv_5);
                Glide.with(context).load(topic.getImageArray()[2]).thumbnail(0.4f).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_launcher).centerCrop().crossFade
                        ().into
                        (holder.iv_6);
            }
            holder.iv_4.setVisibility(View.VISIBLE);
            holder.iv_5.setVisibility(View.VISIBLE);
            holder.iv_6.setVisibility(View.VISIBLE);
            holder.gridView.setVisibility(View.GONE);
            holder.iv_one.setVisibility(View.GONE);
            holder.iv_two.setVisibility(View.GONE);
            holder.iv_three.setVisibility(View.GONE);
        } else if (size == 2) {
            if (topic.getImageArray().length == 2) {
                Glide.with(context).load(topic.getImageArray()[0]).thumbnail(0.4f).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_launcher).centerCrop().crossFade
                        ().into
                        (holder.iv_two);
                Glide.with(context).load(topic.getImageArray()[1]).thumbnail(0.4f).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_launcher).centerCrop().crossFade
                        ().into
                        (holder.iv_three);
            }
            holder.iv_two.setVisibility(View.VISIBLE);
            holder.iv_three.setVisibility(View.VISIBLE);
            holder.gridView.setVisibility(View.GONE);
            holder.iv_one.setVisibility(View.GONE);
            holder.iv_4.setVisibility(View.GONE);
            holder.iv_5.setVisibility(View.GONE);
            holder.iv_6.setVisibility(View.GONE);
        } else if (size == 1) {
            Glide.with(context).load(topic.getImageArray()[0]).thumbnail(0.4f).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_launcher).centerCrop().crossFade().into
                    (holder.iv_one);
            holder.iv_one.setVisibility(View.VISIBLE);
            holder.gridView.setVisibility(View.GONE);
            holder.iv_two.setVisibility(View.GONE);
            holder.iv_three.setVisibility(View.GONE);
            holder.iv_4.setVisibility(View.GONE);
            holder.iv_5.setVisibility(View.GONE);
            holder.iv_6.setVisibility(View.GONE);
        } else {
            holder.gridView.setVisibility(View.GONE);
            holder.iv_one.setVisibility(View.GONE);
            holder.iv_two.setVisibility(View.GONE);
            holder.iv_three.setVisibility(View.GONE);
            holder.iv_4.setVisibility(View.GONE);
            holder.iv_5.setVisibility(View.GONE);
            holder.iv_6.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Replaces the held list reference. After this, addData, clear and delete change the new list,
     * not the old one.
     */
    public void setData(List<PersonTopic> data) {
        this.data = data;

        notifyDataSetChanged();
    }

    /**
     * A null list is ignored. Items are appended as given, with no check for topics already
     * present.
     */
    public void addData(List<PersonTopic> list) {

        if (list != null) {
            data.addAll(list);

            notifyDataSetChanged();
        }
    }

    /**
     * Empties the shared list in place, so the caller's list becomes empty too.
     */
    public void clear() {
        data.clear();

        notifyDataSetChanged();
    }

    /**
     * The negative button has an empty handler, so it only closes the dialog. Only the positive
     * button reaches delete.
     */
    private void showAlert(final int position, final PersonTopic topic) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("删除帖子");
        alert.setMessage("确定删除?");
        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                delete(position, topic);
            }
        });
        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        alert.show();
    }

    /**
     * 删除帖子
     *
     * @param position
     */
    private void delete(int position, final PersonTopic topic) {
        // The callback runs when the request finishes, after showAlert has returned. It uses the
        // topic that was captured, not the row's current contents.
        VolleyUtils.ResultWatcher resultInterface = new VolleyUtils.ResultWatcher() {

            @Override
            public void onResponse(String response) {
                try {
                    // A successful Result removes the topic by object lookup in the list, not by
                    // index, so an earlier shift in positions does not remove the wrong item.
                    Result result = JsonUtils.getObject(response, new TypeToken<Result>() {
                    }.getType());
                    if (result.isSuccess()) {
                        ToastUtils.showMessage(context, "删除成功!");
                        data.remove(topic);
                        notifyDataSetChanged();
                    } else {
                        // A failed result sends its server message through the same toast path as
                        // a network error.
                        onErrorResponse(result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while parsing or applying the response is reported as a
                    // data-format message instead of being passed on.
                    onErrorResponse("数据格式异常");
                }
            }

            @Override
            public void onErrorResponse(String errorMsg) {
                ToastUtils.showMessage(context, errorMsg);
            }
        };

        Map<String, String> map = new HashMap<String, String>();
        // The topic id is sent only in encoded form, under the md5Topic key.
        map.put("md5Topic", CampusEncoder.encoder(topic.getTopic_id()));
        // The request is asynchronous; the list changes only inside resultInterface once a success
        // response arrives.
        VolleyUtils.sendPostRequest(context, "https://m.campus-app.example/campus/TopicEvent/deleteTopic", map, resultInterface);

    }

    /**
     * Holds the row's child views after the first findViewById calls, so reused rows avoid looking
     * them up again.
     */
    static class ViewHolder {
        public TextView time;
        public TextView content;
        public NoScrollGridView gridView;
        public TextView bad;
        public TextView good;
        public TextView comment;
        public TextView tv_day;
        public TextView tv_delete;
        /**
         * iv_one is for the single-image case and iv_two and iv_three for two images. iv_4 to iv_6
         * are for three images.
         */
        public ImageView iv_one, iv_two, iv_three;
        public ImageView iv_4, iv_5, iv_6;
        /**
         * ly_left is the view whose laid-out width is reported to onGetLayoutLeftWidthListener.
         */
        public LinearLayout ly_left;
    }

    // 取layout布局的左侧宽度的接口
    public interface onGetLayoutLeftWidthListener {
        /**
         * Receives the width of ly_left in pixels, once per bind of each row.
         */
        void getLayoutLeftWidth(int width);
    }
}
