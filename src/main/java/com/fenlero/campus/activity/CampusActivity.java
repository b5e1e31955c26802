/*
 * Main screen: a title bar with a settings button, a content area that holds a
 * SlidingMenuFragment, and a bottom bar of four tabs plus an add button. The first tab swaps a new
 * fragment into the content area; the other tabs and the add button open separate activities with
 * the Intent built in onClick. On create it also asks the server whether a newer version exists,
 * showing an update dialog that opens the download link in a browser, and starts the message
 * service. onResume highlights the first tab again, and two back presses within two seconds end
 * the process.
 */
package com.fenlero.campus.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlero.campus.R;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.Version;
import com.fenlero.campus.fragment.SlidingMenuFragment;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class CampusActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_setting;
    private ImageView ib_add;
    private ImageView btnRight;
    private TextView tv_tab1, tv_tab2, tv_tab3, tv_tab4,tv_title;
    private LinearLayout ly_main;
    private FragmentTransaction fragmentTransaction;
    SlidingMenuFragment slidingMenuFragment;
    /**
     * Time of the last back press in milliseconds; starting at 0 makes the first press always show
     * the toast.
     */
    private Long lastTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus);
        initTitle();
        initView();
        sendRequest();

        //启动消息服务
        Intent intent = new Intent("com.fenlero.GetMessageServce").setPackage(getPackageName());
        startService(intent);


    }

    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.top_title);
        tv_title.setText("示例大学");

        btn_setting = (Button) findViewById(R.id.button1);
        btn_setting.setVisibility(View.VISIBLE);
        btn_setting.setText("");
        btn_setting.setBackgroundResource(R.drawable.cam_set);
        btn_setting.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CampusActivity.this,CenterUserSettingActivity.class));
            }
        });
        findViewById(R.id.btn_left).setVisibility(View.GONE);


        // Display size is read only to be logged.
        Display d = getWindowManager().getDefaultDisplay();
        int width = d.getWidth();
        int height = d.getHeight();
        Log.i("myTest","分辨率:"+width+"*"+height);
    }

    private void initView() {
        btnRight = (ImageView) findViewById(R.id.btn_right);
        ly_main = (LinearLayout) findViewById(R.id.ly_main);
        tv_tab1 = (TextView) findViewById(R.id.tv_1);
        ib_add = (ImageView) findViewById(R.id.ib_add);
        tv_tab2 = (TextView) findViewById(R.id.tv_2);
        tv_tab3 = (TextView) findViewById(R.id.tv_3);
        tv_tab4 = (TextView) findViewById(R.id.tv_4);
        setListener();


        // The first fragment is built with false; tab-1 clicks later build one with true. It is
        // added with the tag leftFragment.
        slidingMenuFragment = new SlidingMenuFragment(CampusActivity.this,false);
        fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.ly_main, slidingMenuFragment, "leftFragment");
        fragmentTransaction.commit();
    }

    private void setListener() {
        tv_tab1.setOnClickListener(this);
        tv_tab2.setOnClickListener(this);
        tv_tab3.setOnClickListener(this);
        tv_tab4.setOnClickListener(this);
        ib_add.setOnClickListener(this);
        // The first tab starts highlighted before any click.
        tv_tab1.setSelected(true);

    }

    @Override
    public void onClick(View v) {
        // One Intent serves every branch; only the tab branches call select, so the add button
        // leaves the highlight unchanged.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_1:
                select(0);
                // Each click makes a new fragment, and replace removes whatever ly_main held,
                // including the tagged first one.
                slidingMenuFragment = new SlidingMenuFragment(CampusActivity.this,true);
                fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.ly_main, slidingMenuFragment);
                fragmentTransaction.commit();
                break;
            case R.id.tv_2:
                select(1);

                intent.setClass(CampusActivity.this, FriendShipActivity2.class);
                Bundle bundle2 = new Bundle();
                // Tabs 2 and 3 open the same activity and differ only in the type extra, 0 here
                // and 1 below.
                bundle2.putInt("type", 0);
                intent.putExtras(bundle2);

                startActivity(intent);
                break;
            case R.id.ib_add:
                intent.setClass(CampusActivity.this, PublishTopicActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_3:
                select(2);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                intent.putExtras(bundle);
                intent.setClass(CampusActivity.this, FriendShipActivity2.class);
                startActivity(intent);
                break;
            case R.id.tv_4:
                select(3);
                intent.setClass(CampusActivity.this, HomeMallActivity.class);
                startActivity(intent);
                break;
        }
    }



    /**
     * Leaves exactly one of the four tabs selected; a type outside 0 to 3 changes nothing.
     */
    private void select(int type) {

        switch (type) {
            case 0:
                tv_tab1.setSelected(true);
                tv_tab2.setSelected(false);
                tv_tab3.setSelected(false);
                tv_tab4.setSelected(false);
                break;
            case 1:
                tv_tab1.setSelected(false);
                tv_tab2.setSelected(true);
                tv_tab3.setSelected(false);
                tv_tab4.setSelected(false);
                break;
            case 2:
                tv_tab1.setSelected(false);
                tv_tab2.setSelected(false);
                tv_tab3.setSelected(true);
                tv_tab4.setSelected(false);
                break;
            case 3:
                tv_tab1.setSelected(false);
                tv_tab2.setSelected(false);
                tv_tab3.setSelected(false);
                tv_tab4.setSelected(true);
                break;
        }
    }


    public void download(Context context, String url) {
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Html.fromHtml turns HTML entities in the server's URL, such as &amp;, back into
            // characters before parsing.
            Uri content_url = Uri.parse(Html.fromHtml(url).toString());
            intent.setData(content_url);
            // CATEGORY_BROWSABLE limits the match to activities that can open web links, such as a
            // browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        }
    }

    private void showDialog(String des, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("更新");
        // The message shows the installed version name from getVersion followed by the server's
        // description; "否" only closes the dialog.
        builder.setMessage("是否更新版本\n当前版本" + getVersion(this) + "\n" + des);
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 下载任务
                download(CampusActivity.this, url);
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private void sendRequest() {
        VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

            @Override
            public void onResponse(String response) {
                try {
                    // Parse errors are only printed, and no dialog appears unless the answer
                    // reports success.
                    Result<Version> result = JsonUtils.getObject(response, new TypeToken<Result<Version>>() {
                    }.getType());
                    if (result.isSuccess()) {
                        showDialog(result.getData().getDes(), result.getData().getUrl());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(String errorMsg) {
                ToastUtils.showMessage(CampusActivity.this, errorMsg);
            }
        };

        // The school id is fixed to "1"; it is encoded with the version into the single request
        // field.
        String school_id = "1";
        // Only the first character of the version name is sent, e.g. "2.3.1" gives "2".
        String v = getVersion(this).substring(0, 1);
        Map<String, String> map = new HashMap<String, String>();
        map.put("md5getSystemVersion", CampusEncoder.encoder(school_id,v));
        VolleyUtils.sendPostRequest(this, "https://m.campus-app.example/campus/AccountEvent/getSystemVersion", map, watcher);

    }
    /**
     * Returns the installed versionName, or "" when there is no package manager, no package info
     * or the package is not found.
     */
    public static String getVersion(Context con) {
        try {
            PackageManager manager = con.getPackageManager();
            if (manager == null) {
                return "";
            }
            PackageInfo info = manager.getPackageInfo(con.getPackageName(), 0);
            return info == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at time t stores t and shows the toast. A second press before t + 2000
        // ms kills the process, while a later one just restarts the two-second window.
        if (System.currentTimeMillis() - lastTime < 2000) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            ToastUtils.showMessage(this, "再按一次退出");
            lastTime = System.currentTimeMillis();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the highlight goes back to the first tab after a
        // tab opened another activity.
        select(0);
    }

    @Override
    public void addActvity() {
        ScreenManager.getScreenManager().pushActivity(CampusActivity.this);
    }
}
