/*
 * Shows syllabus entries fetched page by page from getAllSchoolInfo in a pull-to-refresh list,
 * with a keyword search box. The mode field records which action sent the last request: "dow" for
 * the first load and pull-down refresh, "up" for pull-up paging, and "key" for a search. The
 * shared watcher reads mode to decide whether to replace or extend data, and whether to roll
 * pageNum back on error. Tapping a row opens IntroductionItemActivity with that entry's
 * description.
 */
package com.fenlero.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.R;
import com.fenlero.campus.adapter.SyllabusAdapter;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.Syllabus;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyllabusActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private ImageView btn_left;
    private TextView top_title;
    private PullToRefreshListView listview;
    private LinearLayout ly_key;
    private EditText et_key;
    private ImageButton ib_key;

    /**
     * Page counter for paging. "up" and "key" requests encode it, while "dow" requests always ask
     * for page 1.
     */
    private int pageNum = 1;
    /**
     * The first load runs in "dow" mode, so it replaces the list with page 1.
     */
    private String mode = "dow";
    /**
     * The same list object is given to the adapter, and the watcher changes it in place.
     */
    private List<Syllabus> data = new ArrayList<Syllabus>();
    private SyllabusAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syllabus);
        // Keeps the soft keyboard hidden when the screen opens, even though it contains an
        // EditText.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
        setListeners();
    }

    private void setListeners() {
        btn_left.setOnClickListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent_head = new Intent(getApplicationContext(), IntroductionItemActivity.class);
                // The pull-to-refresh list counts its header row as position 0, so one is
                // subtracted to index data.
                intent_head.putExtra("des", data.get(position - 1).getDescriptions());
                startActivity(intent_head);
            }

        });
    }

    private void init() {
        btn_left = (ImageView) findViewById(R.id.btn_left);
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("课程表");
        listview = (PullToRefreshListView) findViewById(R.id.lv);
        ly_key = (LinearLayout) findViewById(R.id.ly_key);
        et_key = (EditText) findViewById(R.id.et_key);
        ib_key = (ImageButton) findViewById(R.id.ib_key);
        adapter = new SyllabusAdapter(this, data);
        // BOTH enables both pull directions, which lead to onPullDownToRefresh and
        // onPullUpToRefresh.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setAdapter(adapter);
        listview.setOnRefreshListener(this);
        // The first request goes out while et_key is still empty, so its name parameter is empty.
        sendQuest();
        et_key.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ly_key is visible only while the box is empty and is hidden as soon as text is
                // typed.
                if (et_key.getText().toString().equals("")) {
                    ly_key.setVisibility(View.VISIBLE);
                } else {
                    ly_key.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ib_key.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (et_key.getText().toString().equals("")) {
                    ToastUtils.showMessage(getApplicationContext(), "请输入搜索的内容");
                } else {
                    // A search switches to "key" mode at page 1, so the watcher clears data before
                    // adding the results. A later pull-up sets mode to "up" and pageNum to 2, and
                    // sendQuest still sends the keyword, so the next page of the search is
                    // appended.
                    mode = "key";
                    pageNum = 1;
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("name", et_key.getText().toString());
                    map.put("md5GetAllSchoolInfo",
                            CampusEncoder.encoder("1", "6", pageNum + ""));
                    VolleyUtils.sendPostRequest(SyllabusActivity.this,
                            "https://m.campus-portal.example/campus/SchoolEvent/getAllSchoolInfo", map, watcher);
                }
            }
        });
    }

    @Override
    public void addActvity() {
        ScreenManager.getScreenManager().pushActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;

        default:
            break;
        }
    }

    private void sendQuest() {
        Map<String, String> map = new HashMap<String, String>();
        // In "up" mode the current counter is encoded. For example, after two pull-ups pageNum is
        // 3 and "3" is passed to the encoder.
        if (mode.equals("dow")) {
            Log.i("myTest", "pageNum=1");
            map.put("md5GetAllSchoolInfo", CampusEncoder.encoder("1", "6", "1"));
        } else {
            Log.i("myTest", "pageNum=" + pageNum);
            map.put("md5GetAllSchoolInfo",
                    CampusEncoder.encoder("1", "6", pageNum + ""));
        }
        // The keyword is sent on every request, including refreshes and page loads, and is empty
        // when the box is empty.
        map.put("name", et_key.getText().toString());
        VolleyUtils.sendPostRequest(this, "https://m.campus-portal.example/campus/SchoolEvent/getAllSchoolInfo", map, watcher);
    }

    VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

        @Override
        public void onResponse(String response) {
            Result<List<Syllabus>> result;
            try {
                result = JsonUtils.getObject(response, new TypeToken<Result<List<Syllabus>>>() {
                }.getType());
                // "up" replies are appended to the existing rows, while "key" and "dow" replies
                // replace them. A null data list makes addAll throw, and that is reported through
                // the catch as a format error.
                if (result.isSuccess()) {
                    if (mode.equals("up")) {
                        // pageNum was already advanced in load()
                    } else if (mode.equals("key")) {
                        data.clear();
                    } else
                        data.clear();
                    data.addAll(result.getData());
                    adapter.setData(data);
                    listview.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                } else {
                    // A reply that is not successful is handled like a network error, using the
                    // server's message.
                    onErrorResponse(result.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                onErrorResponse("数据格式异常");
            }
        }

        @Override
        public void onErrorResponse(String errorMsg) {
            ToastUtils.showMessage(SyllabusActivity.this, errorMsg);
            // Undoes the increment made in load, so the next pull-up asks for the same page again.
            // For example, if page 3 fails, pageNum returns to 2 and the next pull-up requests 3.
            if (mode.equals("up")) {
                pageNum--;
            }
            adapter.notifyDataSetChanged();
            listview.onRefreshComplete();
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        load();
    }

    private void refresh() {
        // pageNum is reset only after paging; after a search it is already 1. "dow" requests
        // ignore pageNum, but a later pull-up increments from it.
        if (mode.equals("up")) {
            pageNum = 1;
        }
        mode = "dow";
        sendQuest();
    }

    private void load() {
        // Mode is set before the request, so the watcher appends the reply and knows to roll
        // pageNum back if the request fails.
        mode = "up";
        pageNum++;
        sendQuest();
    }

    @Override
    protected void onDestroy() {
        // Pending requests tagged with this activity are cancelled before the superclass teardown.
        VolleyUtils.cancelByTag(this);
        super.onDestroy();
    }
}
