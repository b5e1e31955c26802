/*
 * Lets a signed-in user post a text comment on a topic. The Topic arrives in the "topic" extra
 * that getExtraIntent sets; initData reads it, and its id is signed together with the account id
 * when sending. onClick rejects empty text, and sendRequest shows a loading dialog and posts the
 * comment. The watcher dismisses the dialog, then either closes the screen on success or shows the
 * server's message or a fixed parse-error message.
 */
package com.fenlero.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.Topic;
import com.fenlero.campus.entity.TopicComment;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.widget.LoadingDialog;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicCommentActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText editText;
    private TextView btnSend;
    private ImageView btnLeft;
    private Topic topic;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_comment);
        initView();
        initData();
    }

    private void initView() {
        btnLeft = (ImageView) findViewById(R.id.btn_left);
        editText = (EditText) findViewById(R.id.edit_content);
        btnSend = (TextView) findViewById(R.id.btn_send);
        btnLeft.setOnClickListener(new OnLeftButtonClickListener(this));
        btnSend.setOnClickListener(this);
    }

    private void initData() {
        // The Intent must carry extras containing "topic", as getExtraIntent provides; getExtras()
        // returns null when the Intent has no extras.
        topic = (Topic) getIntent().getExtras().get("topic");
    }

    /**
     * Requires a non-null user account, since getAccount_id is called on it directly. The entered
     * content is sent unsigned in its own field.
     */
    private void sendRequest(String content) {
        dialog = new LoadingDialog(TopicCommentActivity.this);
        dialog.setMessage("加载中...");
        dialog.show();

        Map<String, String> map = new HashMap<String, String>();
        map.put("md5CommentTopic", CampusEncoder.encoder(CampusApp.getUserAccount().
                getAccount_id(), topic.getTopic_id()));
        map.put("content", content);
        VolleyUtils.sendPostRequest(TopicCommentActivity.this,
                "https://m.campus.example/campus/TopicEvent/saveComment", map, watcher);
    }

    VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(String response) {
            if (dialog != null)
                dialog.dismiss();
            try {
                // The response is parsed as a list of comments, but only the success flag and the
                // message are used.
                Result<List<TopicComment>> result = JsonUtils
                        .getObject(
                                response,
                                new TypeToken<Result<List<TopicComment>>>() {
                                }.getType());
                if (result.isSuccess()) {
                    ToastUtils.showMessage(TopicCommentActivity.this, "提交成功");
                    // After success the screen closes and the user returns to the previous screen.
                    TopicCommentActivity.this.finish();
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
            ToastUtils.showMessage(TopicCommentActivity.this, errorMsg);
        }
    };

    /**
     * putExtra with a Topic compiles only because Topic is Serializable or Parcelable. initData
     * reads it back under the same "topic" key.
     */
    public static Intent getExtraIntent(Context context,
                                        Topic topic) {
        Intent intent = new Intent(context, TopicCommentActivity.class);
        intent.putExtra("topic", topic);
        return intent;
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled before super.onDestroy, so callbacks stop before the
        // dialog or views are used.
        VolleyUtils.cancelByTag(this);
        super.onDestroy();
    }

    @Override
    public void addActvity() {
        ScreenManager.getScreenManager().pushActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                String content = editText.getText().toString();
                // Empty text shows a prompt, and no request is sent.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showMessage(TopicCommentActivity.this, "请输入内容");
                    return;
                }
                sendRequest(content);
                break;
        }
    }

}
