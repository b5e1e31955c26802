/*
 * Shows another user's profile and lets the current user follow or unfollow them, leave a message,
 * and set a remark name. onCreate binds the views, fills the name, head image and rating from the
 * intent extras that getExtraIntent writes, and then requests the full profile. Each server action
 * has its own ResultWatcher. isAttr links the profile watcher to the follow watcher: the first
 * sets it and the second flips it. The single dialog field is shown by sendMessage and
 * sendRemarkName and dismissed by their watchers. Every request is tagged with this activity and
 * is cancelled in onDestroy.
 */
package com.fenlero.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.AccountById;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.myImageView.ImageViewActivity;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ScreenUtils;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.widget.GlideCircleTransform;
import com.fenlero.campus.widget.LoadingDialog;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 别人的用户主页
 */

@SuppressWarnings({ "unchecked", "rawtypes" })
public class CenterUserPageActivity2 extends BaseActivity implements
		View.OnClickListener {

	private ImageView btnLeft;
	private ImageView imageHead;
	private ImageView imageBg;
	private RelativeLayout rl_bg;
	private TextView textName;
	private RatingBar ratingLevel;
	private TextView textCount,tv_signature,top_title;
	private Button btn_attr, btn_message;
	private LinearLayout ly_message;
	private EditText et_comment;
	private TextView tv_send, tv_sex, tv_address;
	private EditText et_des_name;
	private Button btn_rename;
	private String name;
	private String balance = "0";
	private String accountId;
	private String headUrl;
	private String accountcategory; // 类型
	private int level;
	// Set from the profile response's attention flag and flipped by attentionWatcher after each
	// successful follow request; onResponse there reads it to choose the new label and toast.
	private int isAttr = 0; // 0为已关注 1为取消关注
	// One loading dialog shared by the message and remark-name flows; each send creates a fresh
	// one and replaces the reference, and the matching watcher dismisses it on success or error.
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_user_page2);
		initView();
		initData();
		sendRequest();
	}

	// Runs after initView because every view it fills must already be bound. A null or empty name
	// shows "匿名", and a missing level extra gives 0 stars until the profile reply updates the
	// rating.
	private void initData() {
		accountId = getIntent().getStringExtra("accountId");
		name = getIntent().getStringExtra("name");
		headUrl = getIntent().getStringExtra("headUrl");
		level = getIntent().getIntExtra("level", 0);
		accountcategory = getIntent().getStringExtra("accountcategory");
		textName.setText(name != null && !name.equals("") ? name : "匿名");
		ratingLevel.setRating(level);
		
		// Loads the head image from the intent URL, cropped to a circle and cached on disk, with
		// the launcher icon shown until it arrives.
		Glide.with(this).load(headUrl).transform(new GlideCircleTransform(this))
		.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.ic_launcher).into(imageHead);
		
		// For account category "1" the rename button is hidden and the remark field cannot take
		// focus, so no remark can be sent.
		if (accountcategory.equals("1")) {
			btn_rename.setVisibility(View.GONE);
			et_des_name.setFocusable(false);
		}

	}

	// Builds the launch intent with the five extras that initData reads, so the keys here must
	// match the keys there.
	public static Intent getExtraIntent(Context context, String accountId,
			String name, String headUrl,
			int level,String accountcategory) {
		Intent intent = new Intent(context,
				CenterUserPageActivity2.class);
		intent.putExtra("accountId", accountId);
		intent.putExtra("name", name);
		intent.putExtra("headUrl", headUrl);
		intent.putExtra("level", level);
		intent.putExtra("accountcategory", accountcategory);
		return intent;
	}

	
	private void initView() {
		btnLeft = (ImageView) findViewById(R.id.btn_left);
		imageHead = (ImageView) findViewById(R.id.image_head);
		imageBg = (ImageView) findViewById(R.id.image_bg);
		textName = (TextView) findViewById(R.id.text_name);
		textCount = (TextView) findViewById(R.id.text_count);
		top_title = (TextView)findViewById(R.id.top_title);

		ratingLevel = (RatingBar) findViewById(R.id.rating_level);

		// Sizes the background block to full width and half the screen width in height; for
		// example, a 1080px-wide screen gives a 540px-tall banner.
		rl_bg = (RelativeLayout) findViewById(R.id.bg); // 设置背景布局比例
		ViewGroup.LayoutParams params = rl_bg.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		int screenWidth = ScreenUtils.getScreenWidth(this);
		params.height = (int) (screenWidth * 0.5);
		rl_bg.setLayoutParams(params);

		btn_attr = (Button) findViewById(R.id.btn_attr);
		btn_message = (Button) findViewById(R.id.btn_message);

		// 选项卡
		LinearLayout ly1 = (LinearLayout) findViewById(R.id.ly1);
		ly1.setOnClickListener(this);
		LinearLayout ly111 = (LinearLayout) findViewById(R.id.ly111);
		ly111.setOnClickListener(this);
		LinearLayout ly2 = (LinearLayout) findViewById(R.id.ly2);
		ly2.setVisibility(View.GONE);
		LinearLayout ly3 = (LinearLayout) findViewById(R.id.ly3);
		ly3.setVisibility(View.GONE);
		LinearLayout ly4 = (LinearLayout) findViewById(R.id.ly4);
		LinearLayout ly5 = (LinearLayout) findViewById(R.id.ly5);
		ly_message = (LinearLayout) findViewById(R.id.ly_message);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_des_name = (EditText) findViewById(R.id.et_des_name);

		tv_signature = (TextView) findViewById(R.id.text_qianming);
		// The message input panel starts hidden and is toggled by btn_message.
		ly_message.setVisibility(View.GONE);

		et_comment = (EditText) findViewById(R.id.et_comment);
		tv_send = (TextView) findViewById(R.id.tv_send);
		btn_rename = (Button) findViewById(R.id.btn_rename);

		imageHead.setOnClickListener(this);
		textCount.setVisibility(View.GONE);
		textCount.setOnClickListener(this);
		btnLeft.setOnClickListener(new OnLeftButtonClickListener(this));
		btn_attr.setOnClickListener(this);
		btn_message.setOnClickListener(this);
		ly4.setOnClickListener(this);
		ly5.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		btn_rename.setOnClickListener(this);

		et_des_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i("myTest", "onTextChanged");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				Log.i("myTest", "beforeTextChanged");

			}

			@Override
			public void afterTextChanged(Editable s) {

				Log.i("myTest", "afterTextChanged");
			}
		});

	}

	// 发送请求 请求用户信息
	private void sendRequest() {
		// The current user's account id and the viewed user's id go into one encoded parameter, so
		// the server gets both in a single field.
		Map<String, String> map = new HashMap<String, String>();
		map.put("md5AccountId", CampusEncoder.encoder(CampusApp.getUserAccount()
				.getAccount_id(), accountId));

		VolleyUtils.sendPostRequest(this,
				"https://m.campus-server.example/campus/AccountEvent/getAccountById", map, watcher);
	}

	// 发送请求 添加 取消 关注
	private void sendAttentionRequest() {
		Map<String, String> map = new HashMap<String, String>();
		// The request sends the same parameters whether isAttr is 0 or 1; the follow state shown
		// on screen is switched locally in attentionWatcher.
		map.put("md5Attention",
				CampusEncoder.encoder(CampusApp.getUserAccount().getAccount_id(),
						accountId, "1"));

		VolleyUtils.sendPostRequest(this,
				"https://m.campus-server.example/campus/TopicEvent/saveAttentionOrBlack", map,
				attentionWatcher);
	}

	/**
	 * 这是一个监听器，用于监听网络请求的返回
	 */
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

		// Parses the profile into Result<AccountById>. The background is loaded only for a
		// non-empty URL. An attention value of "1" marks the user as followed (isAttr 0) and any
		// other value marks them as not followed (isAttr 1). Gender "1" shows "男" and any other
		// value shows "女". The level string is parsed as a float, so "3" shows 3 stars. Any
		// exception, such as a non-numeric level, ends in the catch and shows the fixed error
		// text.
		@Override
		public void onResponse(String response) {
			try {
				Result<AccountById> result = JsonUtils.getObject(
						response, new TypeToken<Result<AccountById>>() {
						}.getType());

				if (result.isSuccess()) {
					AccountById account = result.getData();

					if (!account.getBackground().equals("")) {
						Glide.with(CenterUserPageActivity2.this)
								.load(account.getBackground())
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.placeholder(R.drawable.friend01_top_bar)
								.into(imageBg);
					}
					if (account.getAttention().equals("1")) {
						btn_attr.setText("已关注");
						isAttr = 0;
					} else {
						btn_attr.setText("未关注");
						isAttr = 1;
					}

					tv_sex.setText(account.getGender().equals("1") ? "男" : "女");
					tv_address.setText(account.getAddress());
					et_des_name.setText(account.getRemarkname());
					tv_signature.setText(account.getSignature());
					ratingLevel.setRating(Float.parseFloat(account.getLevel()));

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
			ToastUtils.showMessage(CenterUserPageActivity2.this, errorMsg);
		}

	};

	/**
	 * 这是一个监听器，用于监听网络请求的返回 添加关注
	 */
	VolleyUtils.ResultWatcher attentionWatcher = new VolleyUtils.ResultWatcher() {

		// On success, isAttr 1 becomes "已关注" with isAttr 0, and isAttr 0 becomes "未关注" with isAttr
		// 1. This keeps the button label and the flag in step for the next tap.
		@Override
		public void onResponse(String response) {
			try {
				Result<AccountById> result = JsonUtils.getObject(
						response, new TypeToken<Result<AccountById>>() {
						}.getType());

				if (result.isSuccess()) {
					if (isAttr == 1) {// 1需要关注
						btn_attr.setText("已关注");
						ToastUtils.showMessage(CenterUserPageActivity2.this,
								"关注成功");
						isAttr = 0;
					} else {
						btn_attr.setText("未关注");
						ToastUtils.showMessage(CenterUserPageActivity2.this,
								"取消成功");
						isAttr = 1;
					}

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
			ToastUtils.showMessage(CenterUserPageActivity2.this, errorMsg);
		}

	};
	/**
	 * 这是一个监听器，用于监听网络请求的返回 发送留言
	 */
	VolleyUtils.ResultWatcher messageWatcher = new VolleyUtils.ResultWatcher() {

		// Dismisses the loading dialog before parsing, so it closes on success, on a server error
		// and on a parse exception. On success the comment box is cleared for the next message.
		@Override
		public void onResponse(String response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				Result result = JsonUtils.getObject(response,
						new TypeToken<Result>() {
						}.getType());

				if (result.isSuccess()) {

					ToastUtils.showMessage(CenterUserPageActivity2.this, "留言成功");
					et_comment.setText("");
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
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtils.showMessage(CenterUserPageActivity2.this, errorMsg);
		}

	};
	/**
	 * 这是一个监听器，用于监听网络请求的返回 修改备注
	 */
	VolleyUtils.ResultWatcher remarkNameWatcher = new VolleyUtils.ResultWatcher() {

		// Closes the dialog first, as messageWatcher does; on success the remark field is made
		// focusable again.
		@Override
		public void onResponse(String response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				Result result = JsonUtils.getObject(response,
						new TypeToken<Result>() {
						}.getType());

				if (result.isSuccess()) {
					ToastUtils.showMessage(CenterUserPageActivity2.this,
							"备注修改成功");
					et_des_name.setFocusable(true);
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
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtils.showMessage(CenterUserPageActivity2.this, errorMsg);
		}

	};

	@Override
	public void onDestroy() {
		// 取消网络请求
		VolleyUtils.cancelByTag(this);
		super.onDestroy();
	}


	// Routes all clicks registered in initView by view id; ids with no case here do nothing.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.image_head:// 查看图片
			Intent intent_head = new Intent(CenterUserPageActivity2.this,
					ImageViewActivity.class);
			Bundle bundle = new Bundle();
			// The image viewer receives the head URL as a one-element array under "data".
			bundle.putStringArray("data", new String[] { headUrl });
			intent_head.putExtras(bundle);
			startActivity(intent_head);
			Log.d("TT", "别人图片");
			break;
		case R.id.btn_attr:// 添加 取消 关注
			sendAttentionRequest();
			break;
		case R.id.btn_message:// 点击就弹出 输入框 发送信息
			// isShown is also false when an ancestor is hidden, so in that case this branch makes
			// the panel visible.
			if (ly_message.isShown()) {
				ly_message.setVisibility(View.GONE);
			} else {
				ly_message.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ly1:
			Intent intent = new Intent(CenterUserPageActivity2.this,
					CenterUserTopicActivity.class);
			intent.putExtra("accountId", accountId);
			startActivity(intent);
			break;
		case R.id.ly111:
			Intent intent2 = new Intent(CenterUserPageActivity2.this, CenterUserUpdateActivity.class);
			// Opens the update screen in view mode for the viewed account rather than the current
			// user.
			intent2.putExtra("isAccountIdUpdate", false);
			intent2.putExtra("isAccountId", accountId);
			startActivity(intent2);
			break;
		case R.id.btn_rename:
			sendRemarkName(et_des_name.getText().toString());
			break;
		case R.id.ly5:// 举报
			Intent intent1 = new Intent(CenterUserPageActivity2.this,
					DenounceActivity.class);
			intent1.putExtra("accountId", accountId);
			startActivity(intent1);
			break;
		case R.id.tv_send:// 点击发送留言

			String content = et_comment.getText().toString();
			// TextUtils.isEmpty treats an empty box as missing input, so a toast is shown and no
			// request is sent.
			if (TextUtils.isEmpty(content)) {// 是空
				ToastUtils.showMessage(this, "请输入内容");
				return;
			}

			sendMessage(content);// 发送留言，上传文本

			break;

		}
	}

	// 用户点击发送 留言
	private void sendMessage(String content) {
		// Shows the dialog before posting; messageWatcher dismisses it whichever way the request
		// ends.
		dialog = new LoadingDialog(this);
		dialog.setMessage("加载中...");
		dialog.show();
		
		Map<String, String> map = new HashMap<String, String>();

		map.put("md5SaveMessage",
				CampusEncoder.encoder(CampusApp.getUserAccount().getAccount_id(),
						accountId));
		map.put("content", content);

		VolleyUtils.sendPostRequest(this, "https://m.campus-server.example/campus/AccountEvent/saveMessage", map,
				messageWatcher);

	}
	// 用户点击修改 备注名
	private void sendRemarkName(String content) {
		// The remark text is sent as typed, even when it is empty; remarkNameWatcher closes the
		// dialog when the reply or error arrives.
		dialog = new LoadingDialog(this);
		dialog.setMessage("加载中...");
		dialog.show();

		Map<String, String> map = new HashMap<String, String>();

		map.put("md5Remarkname",
				CampusEncoder.encoder(CampusApp.getUserAccount().getAccount_id(),
						accountId));
		map.put("remarkname", content);

		VolleyUtils.sendPostRequest(this, "https://m.campus-server.example/campus/AccountEvent/saveRemarkName",
				map, remarkNameWatcher);

	}
	
	// Registers this screen on the ScreenManager stack.
	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}
	
}
