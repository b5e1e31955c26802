/*
 * Screen for writing and posting a campus topic. It shows the signed-in account's avatar, level,
 * balance and name, and lets the user type content with an emoji pager, pick a category, attach up
 * to nine pictures and set a pin cost. On submit, a post with no pictures goes straight to
 * sendRequest. Otherwise the picture paths go to an UploadTask on the thread pool, and its
 * getImages callback posts with the uploaded image string. selecteds, topCost and myRanking are
 * shared between the click handlers, the popups, the picker result and the network callbacks.
 */
package com.fenlero.campus.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.adapter.FivePhotoAdapter;
import com.fenlero.campus.adapter.FivePhotoAdapter.DelListener;
import com.fenlero.campus.adapter.ImageGridAdapter;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.task.UploadImageToServerUtil;
import com.fenlero.campus.task.UploadTask;
import com.fenlero.campus.task.UploadTask.onGetImagesListener;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.widget.CircularImageView;
import com.fenlero.campus.widget.GlideCircleTransform;
import com.fenlero.campus.widget.NoScrollGridView;
import com.fenlero.campus.wxphotoview.ImageBean;
import com.fenlero.campus.wxphotoview.PicSelectActivity;
import com.branerio.face.BiaoQingUtils;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户发表话题演示
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PublishTopicActivity extends BaseActivity implements OnClickListener, onGetImagesListener {

    /**
     * Request codes for the camera and gallery intents; onActivityResult branches on the result
     * code only, so it does not tell these apart from the picker request started in onClick.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

    /**
     * Maps a category label as shown in tvMark to the category id sent to the server, e.g. "二手"
     * becomes "7"; a label that is not a key yields null from get.
     */
    public static Map<String, String> marksMap = new HashMap<>();

    static {
        marksMap.put("最美", "5");
        marksMap.put("心墙", "6");
        marksMap.put("二手", "7");
        marksMap.put("寻物", "8");
        marksMap.put("活动", "9");
        marksMap.put("协会", "10");
        marksMap.put("兼职", "11");
    }

    private ImageView btnLeft;

    private ScrollView scrollView;

    private RelativeLayout rl_title;

    private CircularImageView head;
    private RatingBar ratingBar;
    private TextView tvBalance;
    private TextView tvName;

    /**
     * 话题分类
     */
    private TextView tvMark;

    private EditText editTitle;
    private EditText editContent;

    private ImageView typeImage;

    private File mPhotoFile;// 相机拍照得到的图片文件
    private String mPhotoPath;// 相机拍照的地址
    private File tempFile;
    private NoScrollGridView gridView;

    private Button btnSubmit;

    private ImageGridAdapter adapter;

    /**
     * Pin cost in campus coins, signed into the post by sendRequest; it stays "0" unless a pin
     * popup sets it to the typed text, or to "" on cancel.
     */
    private String topCost = "0";
    private GridView mGridView;

    private FivePhotoAdapter adapter_p;

    // 置顶
    private TextView tvTop;
    // 发表头部
    private LinearLayout ly_head;
    private ImageView iv_face;

    // 查看排名
    private TextView tvLookRangking;

    /**
     * Set to true by handler when an upload thread reports failure (any message code other than
     * 1).
     */
    private boolean isImageFailed = false;
    // 上传后的图片列表
    private List<String> imageList = new ArrayList<String>();


    /**
     * Filled asynchronously by watcher_getMyRanking; it stays null until that reply arrives
     * successfully.
     */
    private String myRanking;// 排名
    private ViewPager expressionViewpager;
    private LinearLayout ly_main;
    private InputMethodManager manager;

    /**
     * initView must run before setUserInfo, because setUserInfo writes into the views it looks up;
     * getMyRanking then starts the ranking request in the background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_topic);
        initView();
        setUserInfo();
        getMyRanking();

    }

    /**
     * Does nothing when no account is stored; the balance is turned into text by concatenation
     * with an empty string.
     */
    private void setUserInfo() {
        if (CampusApp.getUserAccount() != null) {
            Glide.with(this)
                    .load(CampusApp.getUserAccount().getPortrait())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_launcher)
                    .crossFade()
                    .transform(new GlideCircleTransform(
                            getApplicationContext())).into(head);
            ratingBar.setRating(CampusApp.getUserAccount().getLevel());
            tvBalance.setText(CampusApp.getUserAccount().getBalance() + "");
            tvName.setText(CampusApp.getUserAccount().getName());

        }
    }

    /**
     * Looks up all views and wires this activity as their click listener. The selected-picture
     * grid starts hidden and is shown by onActivityResult; the title field is hidden, so the user
     * never types a title.
     */
    private void initView() {
        btnLeft = (ImageView) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(new OnLeftButtonClickListener(this));
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        mGridView = (GridView) findViewById(R.id.child_grid);
        mGridView.setVisibility(View.GONE);
        head = (CircularImageView) findViewById(R.id.head);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvMark = (TextView) findViewById(R.id.tv_mark);
        editTitle = (EditText) findViewById(R.id.edit_title);
        editTitle.setVisibility(View.GONE);
        editContent = (EditText) findViewById(R.id.edit_content);
        typeImage = (ImageView) findViewById(R.id.type_image);
        gridView = (NoScrollGridView) findViewById(R.id.gridView);

        tvTop = (TextView) findViewById(R.id.tv_top);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        tvLookRangking = (TextView) findViewById(R.id.tv_look_ranking);
        ly_main = (LinearLayout) findViewById(R.id.ly_main);
        ly_head = (LinearLayout) findViewById(R.id.ly_head);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        tvMark.setOnClickListener(this);
        tvLookRangking.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvTop.setOnClickListener(this);
        typeImage.setOnClickListener(this);
        editContent.setOnClickListener(this);
        ly_main.setOnClickListener(this);
        ly_head.setOnClickListener(this);

        // The upload grid starts on an empty list. adapter_p is handed the selecteds list itself;
        // that field's initializer runs at construction, so the list already exists here even
        // though it is declared further down.
        adapter = new ImageGridAdapter(this, new ArrayList());
        gridView.setAdapter(adapter);
        adapter_p = new FivePhotoAdapter(this, selecteds, mGridView, true);
        mGridView.setAdapter(adapter_p);

        // Deleting a thumbnail removes that index from selecteds and passes the list back to the
        // adapter so the grid redraws.
        adapter_p.setDelListener(new DelListener() {
            @Override
            public void delOnClick(int position) {
                selecteds.remove(position);
                adapter_p.setList(selecteds);
            }
        });

        // 表情
        initBiaoQing();
    }

    /**
     * Connects the emoji pager to the content field and fetches the input-method service that
     * hideKeyboard uses.
     */
    private void initBiaoQing() {

        iv_face = (ImageView) findViewById(R.id.iv_face);
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);

        iv_face.setOnClickListener(this);

        BiaoQingUtils bqu = new BiaoQingUtils(this, expressionViewpager,
                editContent);

        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        bqu.initBiaoQing();
    }

    /**
     * Taps on the background layouts close the emoji pager. Opening the pager also hides the soft
     * keyboard, so the two do not stack on screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_main:
                expressionViewpager.setVisibility(View.GONE);
                break;
            case R.id.ly_head:
                expressionViewpager.setVisibility(View.GONE);
                break;
            case R.id.tv_top:
                showWindow2();
                hideFace();
                break;
            case R.id.iv_face:
                if (expressionViewpager.isShown()) {
                    expressionViewpager.setVisibility(View.GONE);
                } else {
                    expressionViewpager.setVisibility(View.VISIBLE);
                    hideKeyboard();
                }
                break;
            case R.id.tv_look_ranking:
                hideFace();
                startActivity(new Intent(PublishTopicActivity.this, TopicRankingActivity.class));
                break;
            case R.id.edit_content:
                hideFace();
                break;
            case R.id.type_image:
                hideFace();
                Intent intent = new Intent(this, PicSelectActivity.class);
                startActivityForResult(intent, 1);
                break;
            // Content is the only required field: an empty content shows a toast and stops the
            // submit.
            case R.id.btn_submit:
                // 获取标题，分类，话题，图片
                String title = editTitle.getText().toString();
                String content = editContent.getText().toString();
                String mark = tvMark.getText().toString();

                StringBuffer buffer = new StringBuffer();
                title = "title";

                if (TextUtils.isEmpty(title)) {
                    ToastUtils.showMessage(this, "请输入标题");
                }

                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showMessage(this, "请输入内容");
                    return;
                }

                System.out.println("btn_submit");


                // With no pictures, the post is sent at once with an empty image string. The
                // category is "0" when tvMark is empty, or otherwise the marksMap id; e.g. tvMark
                // "活动" sends "9".
                if (selecteds == null || selecteds.size() == 0) {
                    sendRequest(title, TextUtils.isEmpty(mark) ? "0" : marksMap.get(mark), content, "");

                } else {
                    // More than nine pictures are refused before any upload starts.
                    if (selecteds.size() > 9) {
                        ToastUtils.showMessage(this, "图片不能大于9张");
                        return;
                    }
                    String[] arrayStr = new String[selecteds.size()];

                    // This activity is the task's listener, so getImages receives the uploaded
                    // image string and sends the post.
                    UploadTask task = new UploadTask(getApplicationContext());
                    task.setListener(this);

                    for (int i = 0; i < arrayStr.length; i++) {
                        arrayStr[i] = selecteds.get(i).path;
                    }

                    // Runs on the shared thread pool instead of the default serial executor, so it
                    // does not wait behind other AsyncTasks.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrayStr);
                    ToastUtils.showMessage(this, "发布中");

                }
                // Reached on both the no-picture and picture paths, so the screen closes right
                // after the request or upload has started.
                finish();
                break;
            case R.id.tv_mark:
                showMarks();
                hideFace();
                break;
            default:
                break;
        }

    }

    /**
     * Called by UploadTask with the uploaded image string. It re-reads the form fields and maps
     * the category the same way as the no-picture submit path.
     */
    @Override
    public void getImages(String images) {
        String title = editTitle.getText().toString();
        String content = editContent.getText().toString();
        String mark = tvMark.getText().toString();

        title = "title";

        sendRequest(title, TextUtils.isEmpty(mark) ? "0" : marksMap.get(mark), content, images);
    }

    /**
     * Any OK result that carries data is treated as the picker's "images" list and appended to
     * selecteds, so repeated picks add up; e.g. picking 3 and then 4 gives 7. Null data returns
     * without calling super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                if (data != null) {
                    mGridView.setVisibility(View.VISIBLE);
                    List<ImageBean> list = (List<ImageBean>) data
                            .getSerializableExtra("images");
                    for (int i = 0; i < list.size(); i++) {
                        selecteds.add(list.get(i));
                    }
                    adapter_p.setList(selecteds);
                } else {
                    return;
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Dialog form of the pin-cost prompt. The custom layout is set on the window after show(), and
     * the view lookups go through that window once its content is set.
     */
    private void showWindow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 自定义样式
        final View view = View.inflate(this, R.layout.pop_publish_top, null);
        final AlertDialog alert = builder.create();
        alert.show();
        Window window = alert.getWindow();
        window.setContentView(view);

        TextView tv_pm = (TextView) window.findViewById(R.id.tv_paiming);
        tv_pm.setText(myRanking + "  名");
        TextView tv_xyb = (TextView) window.findViewById(R.id.tv_xyb);
        tv_xyb.setText(CampusApp.getUserAccount().getBalance() + "");
        final EditText et_num = (EditText) window.findViewById(R.id.et_num);

        window.findViewById(R.id.btn_ok)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the raw typed text as the pin cost; an empty field gives "".
                        topCost = et_num.getText().toString();
                        Log.i("myTest", "置顶消耗校园币:" + topCost);
                        alert.dismiss();
                    }
                });

        window.findViewById(R.id.iv_can).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        topCost = "";
                        Log.i("myTest", "置顶消耗校园币:" + topCost);
                        alert.dismiss();
                    }
                });
    }

    /**
     * Full-screen popup form of the pin-cost prompt, opened from tv_top. It shows the current
     * ranking and balance and writes the result into topCost.
     */
    private void showWindow2() {

        final View view = View.inflate(this, R.layout.pop_publish_top, null);

        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        // On older platform versions, a PopupWindow without a background drawable does not close
        // on an outside touch or the back key.
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.pop_bg));
        popupWindow.setBackgroundDrawable(dw);

        TextView tv_pm = (TextView) view.findViewById(R.id.tv_paiming);
        // If the ranking reply has not arrived yet, myRanking is null and this shows "null  名".
        tv_pm.setText(myRanking + "  名");
        TextView tv_xyb = (TextView) view.findViewById(R.id.tv_xyb);
        tv_xyb.setText(CampusApp.getUserAccount().getBalance() + "");
        final EditText et_num = (EditText) view.findViewById(R.id.et_num);

        view.findViewById(R.id.btn_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        topCost = et_num.getText().toString();
                        Log.i("myTest", "置顶消耗校园币:" + topCost);
                        popupWindow.dismiss();
                    }
                });

        view.findViewById(R.id.iv_can).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        topCost = "";
                        Log.i("myTest", "置顶消耗校园币:" + topCost);
                        popupWindow.dismiss();
                    }
                });

        // Anchored below the title bar; since the popup is full size, it covers the rest of the
        // screen.
        popupWindow.showAsDropDown(rl_title);

    }

    /**
     * Builds the post form. The account id, topCost and category id go only into the encoded
     * md5AddTopic value, while title, content and imgs are sent as they are. The reply goes to
     * watcher.
     */
    private void sendRequest(String title, String category, String content,
                             String imgs) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("md5AddTopic", CampusEncoder.encoder(CampusApp.getUserAccount()
                .getAccount_id(), topCost, category));
        map.put("title", title);
        map.put("content", content);
        map.put("imgs", imgs);
        VolleyUtils
                .sendPostRequest(
                        this,
                        "https://m.campus-app.example/campus/TopicEvent/saveTopic",
                        map, watcher);
    }

    /**
     * Parses the reply as Result<String>. Success, failure and parse errors all end in
     * onErrorResponse, which here only shows the given text as a toast.
     */
    VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
        public void onResponse(String response) {
            try {
                Result<String> result = JsonUtils.getObject(response,
                        new TypeToken<Result<String>>() {
                        }.getType());

                if (result.isSuccess()) {
                    onErrorResponse("发表成功");
                } else {
                    onErrorResponse("发表失败");
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                onErrorResponse("数据格式异常");
                return;
            }

        }

        public void onErrorResponse(String errorMsg) {
            ToastUtils.showMessage(PublishTopicActivity.this, errorMsg);
        }
    };

    /**
     * Requests the user's topic ranking, signed from the account id alone; the reply is handled by
     * watcher_getMyRanking.
     */
    private void getMyRanking() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("md5getMyRanking",
                CampusEncoder.encoder(CampusApp.getUserAccount().getAccount_id()));
        VolleyUtils
                .sendPostRequest(this,
                        "https://m.campus-app.example/campus/TopicEvent/getMyRanking",
                        map, watcher_getMyRanking);
    }

    /**
     * On success, stores the returned string in myRanking for the pin popups; on failure, toasts
     * the server's message; an unparsable reply toasts a format error.
     */
    VolleyUtils.ResultWatcher watcher_getMyRanking = new VolleyUtils.ResultWatcher() {

        @SuppressWarnings("unchecked")
        public void onResponse(String response) {
            try {
                Result<String> result = JsonUtils.getObject(response,
                        new TypeToken<Result<String>>() {
                        }.getType());
                if (result.isSuccess()) {
                    myRanking = result.getData();
                } else {
                    onErrorResponse(result.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                onErrorResponse("数据格式异常");
            }

        }

        public void onErrorResponse(String errorMsg) {
            ToastUtils.showMessage(PublishTopicActivity.this, errorMsg);
        }
    };

    /**
     * 选择图片获取方式
     */
    private void showPhotoChoose() {
        // Item 0 of the photo_choose array opens the gallery and item 1 opens the camera, so the
        // array order decides which action each entry starts.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择图片获取方式");
        final String[] marks = getResources().getStringArray(R.array.photo_choose);
        builder.setItems(marks, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        gallery();
                        break;
                    case 1:
                        camera();
                        break;

                    default:
                        break;
                }
            }
        });
        builder.show();

    }

    /**
     * 选择类别
     */
    private void showMarks() {
        // The chosen label is written into tvMark as shown; submit and getImages later turn it
        // into an id through marksMap.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择分类");
        final String[] marks = getResources().getStringArray(R.array.topic_marks);
        builder.setItems(marks, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvMark.setText(marks[which]);
            }
        });
        builder.show();

    }

    /**
     * 从相册中选取图片
     */
    private void gallery() {
        // Opens any app that can pick an image; the result returns with request code
        // PHOTO_REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * 拍照
     */
    private void camera() {
        // Creates an empty file at a timestamped path and passes its Uri as EXTRA_OUTPUT, so the
        // camera app writes the photo there. A failed createNewFile is only printed, and the
        // intent is still started.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mPhotoPath = "mnt/sdcard/DCIM/Camera/" + getPhotoFileName();
        mPhotoFile = new File(mPhotoPath);
        if (!mPhotoFile.exists()) {
            try {
                mPhotoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    /**
     * 实现URI与File之间的转化
     */
    private File uriToFilePath(Uri uri) {
        // Reads the DATA column of the first row for the Uri; managedQuery ties the cursor to the
        // activity lifecycle. If the cursor has no rows, getString on it throws.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
        int actual_image_column_index = actualimagecursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();
        String img_path = actualimagecursor
                .getString(actual_image_column_index);
        return new File(img_path);
    }

    /**
     * 保存修改之后的图片
     *
     * @param spath 路径
     */
    public static String saveImage(Bitmap photo, String spath) {
        // Writes the bitmap as JPEG at quality 100, replacing any existing file. It returns the
        // same path on success and null if any step throws.
        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(spath, false));
            photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
            spath = null;
        }
        return spath;
    }

    /**
     * 用当前时间给取得的图片命名
     */
    private String getPhotoFileName() {
        // The name is the literal "IMG", an underscore, the date as yyyyMMdd, an underscore, the
        // time as HHmmss, then ".jpg"; two photos taken in the same second get the same name.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }


    /**
     * Pictures chosen for the post, in order. It is appended to by onActivityResult, trimmed by
     * the delete callback and read on submit.
     */
    private List<ImageBean> selecteds = new ArrayList<ImageBean>();

    /**
     * Pushes this screen onto the ScreenManager activity stack.
     */
    @Override
    public void addActvity() {
        ScreenManager.getScreenManager().pushActivity(this);
    }

    /**
     * Created while the activity is constructed on the main thread, so upload results are handled
     * on the UI thread. Code 1 with a non-empty path appends it and toasts the running count; e.g.
     * the third success shows "3张图片上传成功".
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String path = (String) msg.obj;
                    if (!TextUtils.isEmpty(path)) {
                        imageList.add(path);
                        ToastUtils.showMessage(PublishTopicActivity.this,
                                imageList.size() + "张图片上传成功");
                    }
                    break;
                default:
                    ToastUtils.showMessage(PublishTopicActivity.this, "图片上传失败");
                    isImageFailed = true;
                    break;
            }

        }
    };

    /**
     * 判断是否有sd卡
     */
    private boolean hasSdcard() {
        // True only when external storage reports MEDIA_MOUNTED; read-only and other states give
        // false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uploads one file on a new thread and reports back through handler. An empty server reply
     * sends code 0, which is treated as failure.
     */
    private void uploadImage(final File file) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                String result = UploadImageToServerUtil
                        .uploadFile(
                                file,
                                "https://www.campus-app.example/rs/uploadTopicImg?category=topic");
                if (TextUtils.isEmpty(result)) {
                    msg.what = 0;
                } else {
                    msg.what = 1;
                }
                // If the reply is not JSON or lacks "data", obj stays null; the message still goes
                // out with code 1, and handler then adds nothing and shows no toast.
                try {
                    msg.obj = new JSONObject(result).getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void hideKeyboard() {
        // The keyboard is hidden only when the window's soft input mode is not STATE_HIDDEN and
        // some view holds focus, because the focused view's token is needed.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void hideFace() {
        // Same soft-input-mode gate as hideKeyboard; when the mode is STATE_HIDDEN, the emoji
        // pager is left as it is.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            expressionViewpager.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // While the emoji pager is open, the first back press only closes it, and the next one
        // leaves the screen.
        if (expressionViewpager.isShown()) {
            expressionViewpager.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

}
