/*
 * Shows a topic ranking list that is fetched once when the screen opens. initView wires the back
 * button and calls sendRequest, which shows a loading dialog and posts with no parameters. The
 * watcher dismisses the dialog; on success it sets a new TopicRankingAdapter over the returned
 * list, and on failure it shows a toast and leaves the list as it was.
 */
package com.fenlero.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenlero.campus.R;
import com.fenlero.campus.adapter.TopicRankingAdapter;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.Topic;
import com.fenlero.campus.entity.TopicRanking;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.widget.LoadingDialog;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicRankingActivity extends BaseActivity {

    private ListView listView;
    private ImageView btnLeft;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_ranking);
        initView();
    }

    private void initView() {
        btnLeft = (ImageView) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(new OnLeftButtonClickListener(this));
        listView = (ListView) findViewById(R.id.listView);
        sendRequest();
    }

    private void sendRequest() {
        dialog = new LoadingDialog(TopicRankingActivity.this);
        dialog.setMessage("加载中...");
        dialog.show();
        // The map stays empty, so the request carries no signature or parameters.
        Map<String, String> map = new HashMap<String, String>();
        VolleyUtils.sendPostRequest(TopicRankingActivity.this,
                "https://m.campus.example/campus/TopicEvent/getTopicRankingByPostion", map, watcher);
    }

    VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(String response) {
            if (dialog != null)
                dialog.dismiss();
            try {
                Result<List<TopicRanking>> result = JsonUtils
                        .getObject(
                                response,
                                new TypeToken<Result<List<TopicRanking>>>() {
                                }.getType());
                if (result.isSuccess()) {
                    // Every successful response builds a fresh adapter over the returned list
                    // instead of updating an existing one.
                    listView.setAdapter(new TopicRankingAdapter(TopicRankingActivity.this, result.getData()));
                } else {
                    onErrorResponse(result.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                onErrorResponse("数据格式异常");
            }
        }

        @Override
        public void onErrorResponse(String errorMsg) {
            if (dialog != null)
                dialog.dismiss();
            ToastUtils.showMessage(TopicRankingActivity.this, errorMsg);
        }
    };

    /**
     * Builds an Intent for this screen with the topic stored under "topic".
     */
    public static Intent getExtraIntent(Context context,
                                        Topic topic) {
        Intent intent = new Intent(context, TopicRankingActivity.class);
        intent.putExtra("topic", topic);
        return intent;
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled before super.onDestroy, so a late response cannot reach
        // the dialog or the list.
        VolleyUtils.cancelByTag(this);
        super.onDestroy();
    }

    @Override
    public void addActvity() {
        // Registers this screen with the ScreenManager stack.
        ScreenManager.getScreenManager().pushActivity(this);
    }

}
