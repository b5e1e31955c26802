/*
 * Lets the user score a product on three rating bars, write text and attach up to five photos,
 * then posts the comment. Photos picked from the gallery or camera come back through
 * onActivityResult, are added to the grid adapter as local paths and uploaded on a background
 * thread, whose handler appends each returned server path to imageList or sets isImageFailed. The
 * send button compares imageList's size with the adapter count to tell whether uploads are still
 * running, joins the server paths into imgs, and sendRequest posts them with the ratings. The
 * watcher shows the server message and closes the screen on success.
 */
package com.fenlero.campus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.adapter.ImageGridAdapter;
import com.fenlero.campus.entity.MallMarkMan;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.task.UploadImageToServerUtil;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.widget.NoScrollGridView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImmediatelyCommentActivity extends BaseActivity {
	/** 拍照 **/
	private static final int PHOTO_REQUEST_CAMERA = 1;
	/** 相册 **/
	private static final int PHOTO_REQUEST_GALLERY = 2;

	private ImageView iv_user_head;
	private RatingBar rb_environment, rb_taste, rb_service;

	private Button btn_photo;
	private TextView btn_send_publish, tv_commodity_name, tv_commodity_price;
	private EditText ed_input;
	private ImageView btnLeft;
	private NoScrollGridView gridView;
	private ImageGridAdapter adapter;
	/**
	 * Server-side paths returned by successful uploads, in arrival order; while its size is below
	 * adapter.getCount(), some upload has not answered yet.
	 */
	private List<String> imageList = new ArrayList<String>();
	/**
	 * Set on the first failed upload and never reset here, so sending stays blocked for the rest
	 * of this screen's life.
	 */
	private boolean isImageFailed = false;
	private MallMarkMan man;
	private StringBuffer imgs;// 评论里的图片地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_immediately_comment);
		// The extras must hold a "MallMarkMan"; it fills the header and supplies the product id
		// used when signing the request.
		man = (MallMarkMan) getIntent().getExtras().get("MallMarkMan");
		init();
		ShowMsg(man);
		setListeners();
	}

	private void setListeners() {

		btn_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count includes photos still uploading; with five already shown the picker is
				// refused, so at most five are added.
				if (adapter.getCount() > 4) {
					ToastUtils.showMessage(getApplicationContext(), "图片不能多于5张");
				} else
					showPhotoChoose();
			}
		});

		btn_send_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilt on each tap so repeated taps don't append twice; for example ["a.jpg",
				// "b.jpg"] becomes "a.jpg;b.jpg;" and the trailing separator is then dropped,
				// giving "a.jpg;b.jpg".
				imgs = new StringBuffer();
				for (String imagePath : imageList) {
					if (!TextUtils.isEmpty(imagePath))
						imgs.append(imagePath).append(";");
				}
				if (imgs.length() > 0) {
					imgs.deleteCharAt(imgs.length() - 1);
				}
				// 若输入为空，且图片为空。不提交
				if (TextUtils.isEmpty(ed_input.getText().toString()) && adapter.getCount() == 0) {
					ToastUtils.showMessage(ImmediatelyCommentActivity.this, "请输入内容，或添加图片");
				}
				// 图片上传失败
				else if (isImageFailed) {
					ToastUtils.showMessage(ImmediatelyCommentActivity.this, "图片上传失败，无法提交");
				}
				// 图片上传未完成
				else if (imageList.size() < adapter.getCount()) {
					ToastUtils.showMessage(ImmediatelyCommentActivity.this, "图片上传中，请稍后提交");
				} else if ((rb_service.getRating() == 0 || rb_environment.getRating() == 0 || rb_taste
						.getRating() == 0)) {
					ToastUtils.showMessage(ImmediatelyCommentActivity.this, "请为商品评分");
				}

				else {
					sendRequest();
				}
			}
		});

	}

	private void sendRequest() {
		Map<String, String> map = new HashMap<>();

		// The product id reaches the request only through this encoded value together with the
		// account id.
		map.put("md5Comment", CampusEncoder.encoder(CampusApp.getUserAccount().getAccount_id(), man.getProduct_id()));
		map.put("accountId", CampusApp.getUserAccount().getAccount_id());
		map.put("content", ed_input.getText().toString());
		// Appending "" turns the buffer into a string; with no photos it is the empty string.
		map.put("images", imgs + "");

		map.put("serve", rb_service.getRating() + "");
		map.put("taste", rb_taste.getRating() + "");
		map.put("environment", rb_environment.getRating() + "");
		VolleyUtils.sendPostRequest(this, "https://m.campus.example/campus/BusinessEvent/saveBusinessComment", map,
				watcher);

	}

	private void init() {
		btnLeft = (ImageView) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(new OnLeftButtonClickListener(this));
		iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
		tv_commodity_name = (TextView) findViewById(R.id.tv_commodity_name);
		tv_commodity_price = (TextView) findViewById(R.id.tv_commodity_price);
		rb_environment = (RatingBar) findViewById(R.id.rb_environment);
		rb_taste = (RatingBar) findViewById(R.id.rb_taste);
		rb_service = (RatingBar) findViewById(R.id.rb_serve);
		btn_photo = (Button) findViewById(R.id.btn_photo);
		btn_send_publish = (TextView) findViewById(R.id.btn_send_publish);
		ed_input = (EditText) findViewById(R.id.ed_input);
		gridView = (NoScrollGridView) findViewById(R.id.gv_gridView);
		// Holds local absolute paths for display only, separate from the server paths in
		// imageList.
		adapter = new ImageGridAdapter(this, new ArrayList<String>());
		gridView.setAdapter(adapter);
	}

	private void ShowMsg(MallMarkMan man) {
		Glide.with(this).load(man.getThumbnail()).centerCrop().crossFade().into(iv_user_head);
		tv_commodity_name.setText(man.getName());
		tv_commodity_price.setText(man.getAmount());

	}

	/**
	 * The last picked or captured file, handed to the grid and the uploader.
	 */
	private File tempFile;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker skips everything; for the camera, decoding confirms a readable image
		// was written at mPhotoPath before it is used.
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_REQUEST_GALLERY) {
				if (data != null) {
					Uri uri = data.getData();
					tempFile = uriToFilePath(uri);
				}
			} else if (requestCode == PHOTO_REQUEST_CAMERA) {
				Bitmap bm = BitmapFactory.decodeFile(mPhotoPath, null);
				if (bm != null) {
					tempFile = new File(mPhotoPath);
				}
			}
			if (tempFile != null) {
				// Added to the grid before uploading so the adapter count runs ahead of imageList,
				// which blocks sending until the result arrives.
				adapter.add(tempFile.getAbsolutePath());
				uploadImage(tempFile);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops requests tagged with this activity so their callbacks don't reach a closed screen.
		VolleyUtils.cancelByTag(this);
		super.onDestroy();
	}

	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
		@Override
		public void onResponse(String response) {
			try {
				Result<String> r = JsonUtils.getObject(response, new TypeToken<Result<String>>() {
				}.getType());
				// onErrorResponse only shows a toast, so it is reused here to display the server's
				// success message before closing.
				if (r.isSuccess()) {
					onErrorResponse(r.getMessage());
					finish();
				} else
					onErrorResponse(r.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			ToastUtils.showMessage(ImmediatelyCommentActivity.this, errorMsg);
		}
	};

	private File mPhotoFile;
	private String mPhotoPath;

	private void showPhotoChoose() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择图片获取方式");
		// The array's item order must match the switch below: index 0 opens the gallery, index 1
		// the camera.
		final String[] marks = getResources().getStringArray(R.array.photo_choose);
		builder.setItems(marks, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// 相册
					gallery();
					break;
				case 1:// 拍照
					camera();
					break;
				}
			}
		});
		builder.show();
	}

	private void gallery() {
		Intent aIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
		// 设置文件类型
		aIntent.setType("image/*");
		startActivityForResult(aIntent, PHOTO_REQUEST_GALLERY);
	}

	private void camera() {
		Intent aIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 存储照片文件
		mPhotoPath = "mnt/sdcard/DCIM/Camera/" + getPhotoFileName();
		mPhotoFile = new File(mPhotoPath);// 存在内存卡里
		// Creates the empty file first so the output URI given to the camera points at an existing
		// file.
		if (!mPhotoFile.exists()) {
			try {
				mPhotoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		aIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
		startActivityForResult(aIntent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * 使用当前系统时间作为照片名称格式
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, giving names like "IMG_" plus date and time to the
		// second, then ".jpg".
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private File uriToFilePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// If the DATA column is absent its index is -1, so no path is read and null is returned.
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actual_image_column_index < 0 ? null : actualimagecursor.getString(actual_image_column_index);
		return img_path == null ? null : new File(img_path);
	}

	private void uploadImage(final File file) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because the upload is network work; the outcome goes to
				// handler as what=1 with the server path in obj, or what=0 on empty response, bad
				// JSON or success false.
				Message msg = handler.obtainMessage();
				String result = UploadImageToServerUtil.uploadFile(file,
						"https://www.campus.example/rs/uploadTopicImg?category=topic");
				if (TextUtils.isEmpty(result)) {
					msg.what = 0;// 失败
				} else {
					msg.what = 1;
					try {
						JSONObject obj = new JSONObject(result);
						// "data" is read before the success flag, so a missing key throws and is
						// also treated as failure.
						msg.obj = obj.getString("data");
						if (!obj.optBoolean("success")) {
							msg.what = 0;
						}
					} catch (JSONException e) {
						msg.what = 0;
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * can touch imageList and show toasts.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String path = (String) msg.obj;
				// An empty path on success adds nothing, so imageList stays short and sending
				// remains blocked as still uploading.
				if (!TextUtils.isEmpty(path)) {
					imageList.add(path);
					ToastUtils.showMessage(ImmediatelyCommentActivity.this, imageList.size() + "张图片上传成功");
				}
				break;
			default:
				ToastUtils.showMessage(ImmediatelyCommentActivity.this, "图片上传失败");
				isImageFailed = true;
				break;
			}
		};
	};

	@Override
	public void addActvity() {
		// Registers this screen on the ScreenManager stack.
		ScreenManager.getScreenManager().pushActivity(this);
	}
}
