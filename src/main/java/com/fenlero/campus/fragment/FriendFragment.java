/*
 * Fragment that lists topics in a list that loads more on pull-up, filtered by a RadioGroup and a
 * check box. The twelve handled radio ids map to categories 0 to 11, and the box switches type
 * between 1 and 2. Either filter change clears the adapter, resets pageNum to 1 and requests the
 * first page; a category change also cancels requests first. Each successful response appends its
 * rows and advances pageNum, so pageNum names the next page to fetch. The header portrait and its
 * click target come from the signed-in account, with placeholder values when there is none.
 */
package com.fenlero.campus.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.bumptech.glide.Glide;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.adapter.TopicAdapter;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.Topic;
import com.fenlero.campus.entity.UserAccount;
import com.fenlero.campus.listener.OnIntentCenterListener;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.widget.CircularImageView;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener2<ListView>, CompoundButton.OnCheckedChangeListener {

    /**
     * The host activity, captured in onAttach; Glide, the requests, the toasts and the adapter use
     * it instead of getActivity().
     */
    private Context context;
    private RadioGroup group;
    private int pageNum = 1;
    /**
     * Category index sent with requests, from 0 to 11; a radio id outside the switch leaves it
     * unchanged.
     */
    private int category = 0;
    private TopicAdapter adapter;
    private PullToRefreshListView listView;
    private CheckBox box;
    private CircularImageView imageHead;
    /**
     * 1 while the box is checked and 2 while unchecked; it starts at 1 before the box is touched.
     */
    private int type = 1;

    public static Fragment newInstance() {
        return new FriendFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        // Only pull-from-end is enabled, so onPullDownToRefresh is not triggered and paging only
        // moves forward.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);
        box = (CheckBox) view.findViewById(R.id.checkBox);
        imageHead = (CircularImageView) view.findViewById(R.id.head);
        group = (RadioGroup) view.findViewById(R.id.group);
        group.setOnCheckedChangeListener(this);
        box.setOnCheckedChangeListener(this);
        UserAccount user = CampusApp.getUserAccount();
        // Without an account, Glide is given a null model and nothing else is loaded here.
        Glide.with(context).load(user != null ? user.getPortrait() : null).centerCrop().crossFade().into(imageHead);
        System.out.println(user != null ? user.getPortrait() : null);
        if (user != null) {
            imageHead.setOnClickListener(new OnIntentCenterListener(context, user.getAccount_id(), user.getName(), user.getPortrait(), user.getLevel()));
        } else {
            // Without an account, the header click gets a null id and portrait, a placeholder name
            // and level 1.
            imageHead.setOnClickListener(new OnIntentCenterListener(context, null, "用户名", null, 1));
        }
        // The adapter starts empty; rows arrive only through addData in the response callback.
        adapter = new TopicAdapter(context, new ArrayList<Topic>());
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void loadData() {
        // needLoad is not consulted. Each base-class hook (view created, every visibility change)
        // sends a request for category 0 at the current pageNum, whatever category is selected.
        isPrepared = false;
        sendRequest(0);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Cancels requests filed under this fragment as tag, then clears the rows and restarts at
        // page 1 before sending the new request.
        VolleyUtils.cancelByTag(this);
        adapter.clear();
        pageNum = 1;
        // The ids map in order: top1 gives 0 and top12 gives 11, so top5 gives 4.
        switch (checkedId) {
            case R.id.top1:
                category = 0;
                break;
            case R.id.top2:
                category = 1;
                break;
            case R.id.top3:
                category = 2;
                break;
            case R.id.top4:
                category = 3;
                break;
            case R.id.top5:
                category = 4;
                break;
            case R.id.top6:
                category = 5;
                break;
            case R.id.top7:
                category = 6;
                break;
            case R.id.top8:
                category = 7;
                break;
            case R.id.top9:
                category = 8;
                break;
            case R.id.top10:
                category = 9;
                break;
            case R.id.top11:
                category = 10;
                break;
            case R.id.top12:
                category = 11;
                break;
            default:
                break;
        }
        sendRequest(category);
    }

    private void sendRequest(int category) {
        Map<String, String> map = new HashMap<String, String>();
        // Encoded fields are account id, page, category and type. The account id comes from
        // CampusApp.getUserAccount() on every request, and is empty while no one is signed in.
        map.put("md5GetFrientTopic", CampusEncoder.encoder(CampusApp.getUserAccount() != null ? CampusApp.getUserAccount().getAccount_id() : "", pageNum + "", category + "", type + ""));
        // The URL is fixed; the filters travel only inside the encoded parameter.
        VolleyUtils.sendPostRequest(context, "https://m.campus.example/campus/TopicEvent/getFrientTopic", map, watcher);
    }

    VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
        @Override
        public void onResponse(String response) {
            // The indicator is stopped before parsing, so it stops even when parsing throws.
            listView.onRefreshComplete();
            try {
                Result<List<Topic>> result = JsonUtils.getObject(response, (new TypeToken<Result<List<Topic>>>() {
                }).getType());
                if (result.isSuccess()) {
                    // pageNum advances only on success, so after a failure the next pull-up
                    // retries the same page. Once pages 1 and 2 are loaded, pageNum is 3.
                    pageNum++;
                    List<Topic> data = result.getData();
                    // Rows are appended, so the list grows page by page until a filter change
                    // clears it.
                    adapter.addData(data);
                } else {
                    onErrorResponse(result.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure, including a null result, goes through the error path: the
                // indicator stops and a toast is shown.
                onErrorResponse("数据格式异常");
            }
        }

        @Override
        public void onErrorResponse(String errorMsg) {
            listView.onRefreshComplete();
            ToastUtils.showMessage(context, errorMsg);
        }
    };


    @Override
    public void onDestroy() {
        VolleyUtils.cancelByTag(this);
        super.onDestroy();
    }

    /**
     * Left empty, because the list mode never raises a pull-down.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests the next page with the current category; sendRequest reads type and pageNum
        // from the fields.
        sendRequest(category);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked selects type 1 and unchecked selects type 2, and the box label changes to match.
        if (isChecked) {
            box.setText("我关注的");
            type = 1;
        } else {
            box.setText("关注我的");
            type = 2;
        }
        // Clears the rows so that pages for the old type are not mixed with those for the new one.
        adapter.clear();
        // the list restarts from the first page after switching
        pageNum = 1;
        sendRequest(category);
    }
}
