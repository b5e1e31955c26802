/*
 * Shows the signed-in user's own page: name, level stars, avatar, balance, a menu list and an
 * unread message count. Name, avatar URL and level arrive as extras built by getExtraIntent. The
 * unread count and balance come from one POST on create, and the balance is written back into
 * CampusApp's account. Tapping the avatar opens PicSelectActivity. The chosen picture is uploaded
 * on a worker thread and then saved to the account by a second request. Tapping the message count
 * opens MessageActivity, whose returned count replaces the shown one.
 */
package com.fenlero.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.adapter.CommonAdapter;
import com.fenlero.campus.config.Config;
import com.fenlero.campus.entity.CenterMessage;
import com.fenlero.campus.entity.MenuItem;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.provider.DataProvider;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.task.UploadImageToServerUtil;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.widget.GlideCircleTransform;
import com.fenlero.campus.widget.LoadingDialog;
import com.fenlero.campus.wxphotoview.ImageBean;
import com.fenlero.campus.wxphotoview.PicSelectActivity;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自己的用户主页
 */
@SuppressWarnings("unchecked")
public class CenterUserPageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes let onActivityResult tell the picture picker from the message screen.
	 */
	private static final int REQUEST_HEAD = 1;
	private static final int REQUEST_MESSAGE = 2;
	private ImageView imageHead;
	private TextView textName, textBalance, textMsg;
	private RatingBar ratingLevel;
	private ListView listView;
	private String headUrl;
	/**
	 * Stays "0" until the server or MessageActivity reports a count.
	 */
	private String unreadNum = "0";
	/**
	 * Taken from the intent, shown as stars and forwarded to every menu screen.
	 */
	private int level;
	/**
	 * Created in uploadHead and dismissed by whichever step ends the upload flow: a failed upload,
	 * or either callback of sendHeadRequest.
	 */
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// initView must run before initData, which writes into the views it finds.
		setContentView(R.layout.activity_center_user_page);
		initView();
		initData();
		sendRequest();
	}

	/**
	 * Extra keys here must match the ones initData reads. A missing level reads as 0.
	 */
	public static Intent getExtraIntent(Context context, String accountId, String name, String headUrl, int level) {
		Intent intent = new Intent(context, CenterUserPageActivity.class);
		intent.putExtra("accountId", accountId);
		intent.putExtra("name", name);
		intent.putExtra("headUrl", headUrl);
		intent.putExtra("level", level);
		return intent;
	}

	private void initView() {
		findViewById(R.id.btn_left).setOnClickListener(new OnLeftButtonClickListener(this));
		imageHead = (ImageView) findViewById(R.id.image_head);
		textName = (TextView) findViewById(R.id.text_name);
		textBalance = (TextView) findViewById(R.id.text_balance);
		textMsg = (TextView) findViewById(R.id.text_centuser_msg);
		ratingLevel = (RatingBar) findViewById(R.id.rating_level);
		listView = (ListView) findViewById(R.id.listView);
		imageHead.setOnClickListener(this);
		textMsg.setOnClickListener(this);

		List<MenuItem> menus = DataProvider.getCenterUserMenus();
		listView.setAdapter(new CommonAdapter<MenuItem>(this, menus.toArray(new MenuItem[0]),
				R.layout.item_center_user_menu) {
			@Override
			public void convert(CommonAdapter.ViewHolder helper, MenuItem item, int position) {
				((ImageView) helper.getView(R.id.image_icon)).setImageResource(item.getIconRes());
				((TextView) helper.getView(R.id.text_menu)).setText(item.getTitle());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's MenuItem names the activity class to open.
				MenuItem item = (MenuItem) parent.getItemAtPosition(position);
				Intent intent = new Intent(CenterUserPageActivity.this, item.getActivity());
				// Every menu screen gets the account id, the level and the balance as a string.
				intent.putExtra("accountId", CampusApp.getUserAccount().getAccount_id());
				intent.putExtra("level", level);
				intent.putExtra("balance", CampusApp.getUserAccount().getBalance() + "");
				startActivity(intent);
			}
		});
	}

	private void initData() {
		String name = getIntent().getStringExtra("name");
		headUrl = getIntent().getStringExtra("headUrl");
		level = getIntent().getIntExtra("level", 0);
		textName.setText(name != null && !name.equals("") ? name : "匿名");
		ratingLevel.setRating(level);
		showHead();
		showMessageNum();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume, so a balance changed in CampusApp's account by another screen
		// shows on return.
		textBalance.setText("校园币：" + CampusApp.getUserAccount().getBalance());
	}

	private void showHead() {
		// Called again after a successful upload, with headUrl already set to the new URL.
		Glide.with(this).load(headUrl).transform(new GlideCircleTransform(this))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.ic_launcher).into(imageHead);
	}

	private void showMessageNum() {
		textMsg.setText("消息(" + unreadNum + ")");
	}

	// 请求未读消息数和校园币
	private void sendRequest() {
		Map<String, String> map = new HashMap<String, String>();
		// The account id is sent only as the CampusEncoder output.
		map.put("md5MessageNum", CampusEncoder.encoder(CampusApp.getUserAccount().getAccount_id()));
		VolleyUtils.sendPostRequest(this, Config.URL_GET_MESSAGENUM, map, watcher);
	}

	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

		@Override
		public void onResponse(String response) {
			try {
				Result<CenterMessage> result = JsonUtils.getObject(response,
						new TypeToken<Result<CenterMessage>>() {
						}.getType());
				// The balance is stored into the account first, and the label then reads it back
				// from there.
				if (result.isSuccess()) {
					unreadNum = result.getData().getUnreadNum();
					showMessageNum();
					CampusApp.getUserAccount().setBalance(result.getData().getBalance());
					textBalance.setText("校园币：" + CampusApp.getUserAccount().getBalance());
				} else {
					// A non-success reply goes through the same toast as a network error.
					onErrorResponse(result.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse failure, including missing data, shows the same format-error message.
				onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			ToastUtils.showMessage(CenterUserPageActivity.this, errorMsg);
		}
	};

	// 上传新头像，成功后保存到账号
	private void uploadHead(final File file) {
		// The dialog stays up across both the upload and sendHeadRequest. Here it is dismissed
		// only on upload failure.
		dialog = new LoadingDialog(this);
		dialog.setMessage("上传中...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// url stays empty if the upload throws or the reply has no "data" string, and the
				// UI step treats empty as failure.
				String url = "";
				try {
					url = new JSONObject(UploadImageToServerUtil.uploadFile(file,
							Config.URL_UPLOAD_IMAGE_USER)).getString("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String portrait = url;
				// Toasts, the dialog and the next Volley request are started from the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (TextUtils.isEmpty(portrait)) {
							dialog.dismiss();
							ToastUtils.showMessage(CenterUserPageActivity.this, "头像上传失败");
						} else {
							sendHeadRequest(portrait);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Second step: records the uploaded URL on the server account, then updates the local copy.
	 */
	private void sendHeadRequest(final String portrait) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("md5AccountImg", CampusEncoder.encoder(CampusApp.getUserAccount().getAccount_id()));
		map.put("portrait", portrait);
		VolleyUtils.sendPostRequest(this, Config.URL_EDIT_ACCOUNT_IMG, map, new VolleyUtils.ResultWatcher() {

			@Override
			public void onResponse(String response) {
				// Dismissed first, so the dialog closes on every reply, including format errors.
				dialog.dismiss();
				try {
					Result result = JsonUtils.getObject(response, new TypeToken<Result>() {
					}.getType());
					if (result.isSuccess()) {
						headUrl = portrait;
						CampusApp.getUserAccount().setPortrait(portrait);
						showHead();
						// Result code 114 with the new headUrl tells the calling screen the avatar
						// changed.
						setResult(114, new Intent().putExtra("headUrl", headUrl));
						ToastUtils.showMessage(CenterUserPageActivity.this, "头像修改成功");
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
				dialog.dismiss();
				ToastUtils.showMessage(CenterUserPageActivity.this, errorMsg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs RESULT_OK and a non-empty list, and only the first picture is uploaded.
		if (requestCode == REQUEST_HEAD && resultCode == RESULT_OK && data != null) {
			List<ImageBean> list = (List<ImageBean>) data.getSerializableExtra("images");
			if (list != null && !list.isEmpty()) {
				uploadHead(new File(list.get(0).path));
			}
		} else if (requestCode == REQUEST_MESSAGE && resultCode == 112 && data != null) {
			unreadNum = data.getStringExtra("num");
			showMessageNum();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_head:// 更换头像
			startActivityForResult(new Intent(this, PicSelectActivity.class).putExtra("max", 1), REQUEST_HEAD);
			break;
		case R.id.text_centuser_msg:// 消息
			startActivityForResult(new Intent(this, MessageActivity.class).putExtra("num", unreadNum), REQUEST_MESSAGE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels requests sent with this activity as their first argument, so no callback runs
		// against a destroyed screen.
		VolleyUtils.cancelByTag(this);
		super.onDestroy();
	}

	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}
}
