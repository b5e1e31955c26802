/*
 * Shows a profile form that either edits the signed-in user's own details or shows another
 * account's details read-only, chosen by the "isAccountIdUpdate" intent extra. onCreate runs
 * initView, which reads the extras and styles every EditText and TextView nested one level inside
 * the update layout; in view mode it also clears and disables those fields. initData then loads
 * data in edit mode, so each mode sends one getPersonDetail request. The reply fills the fields
 * through initValues, which also sets isModify, and only after that does the submit button post
 * the edited values through saveData. Both requests share the dialog field, so whichever callback
 * answers dismisses the latest loading dialog.
 */
package com.fenlero.campus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.PersonDetail;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.widget.LoadingDialog;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements View.OnClickListener itself, so the submit button and the three pick-list fields all
 * go through onClick.
 */
public class CenterUserUpdateActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText editNick, editName, editBirthDay, editAddress,
			editLoveState, editDegrees, editDpment, editDormitory,
			editClassName, editGender, editSignature, editTrends, editLike,
			editMdSchool, editSchoolYear, editSchool;
	private Button btnSubmit;
	private ImageView btnLeft;
	private TextView text_sex, top_title;
	private LinearLayout layout;
	/**
	 * Replaced by each request; the response callbacks dismiss whichever instance is current at
	 * that moment.
	 */
	private LoadingDialog dialog;

	/**
	 * 判断是修改信息还是查看信息，false为查看信息
	 */
	private boolean isAccountIdUpdate, isModify = false;
	/**
	 * Account shown in view mode, read from the "isAccountId" extra; it is ignored when editing,
	 * because sendRequest then uses the signed-in account.
	 */
	private String accountId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_user_update);
		initView();
		initData();
	}

	/**
	 * Requests only in edit mode, because in view mode initView has already called sendRequest and
	 * returned, so the profile is fetched once either way.
	 */
	private void initData() {
		if (isAccountIdUpdate) {
			sendRequest();
		}

	}

	/**
	 * Reads the mode from the intent after finding the widgets, so view mode can hide submit and
	 * lock the fields before any data arrives.
	 */
	private void initView() {
		btnLeft = (ImageView) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(new OnLeftButtonClickListener(this));
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		// 顶部控件
		top_title = (TextView) findViewById(R.id.top_title);
		text_sex = (TextView) findViewById(R.id.text_centuser_setting_sex);
		editNick = (EditText) findViewById(R.id.edit_nickname);
		editGender = (EditText) findViewById(R.id.edit_six);
		editName = (EditText) findViewById(R.id.edit_name);
		editBirthDay = (EditText) findViewById(R.id.edit_birthday);
		editAddress = (EditText) findViewById(R.id.edit_address);
		editLoveState = (EditText) findViewById(R.id.edit_love_state);
		editSignature = (EditText) findViewById(R.id.edit_signature);
		editTrends = (EditText) findViewById(R.id.edit_trends);
		editLike = (EditText) findViewById(R.id.edit_like);
		editDegrees = (EditText) findViewById(R.id.edit_degrees);
		editSchool = (EditText) findViewById(R.id.edit_school);// 学院
		editDpment = (EditText) findViewById(R.id.edit_dpment);// 院系
		editSchoolYear = (EditText) findViewById(R.id.edit_schoolyear);
		editClassName = (EditText) findViewById(R.id.edit_classname);
		editDormitory = (EditText) findViewById(R.id.edit_dormitory);
		editMdSchool = (EditText) findViewById(R.id.edit_mdschool);
		layout = (LinearLayout) findViewById(R.id.linearlaout_update);
		// Clicking these three fields opens a pick-list that writes the chosen item into the
		// field.
		editGender.setOnClickListener(this);
		editLoveState.setOnClickListener(this);
		editDegrees.setOnClickListener(this);
		Intent intent = getIntent();
		// A missing extra defaults to true, which means editing the signed-in user's own profile.
		isAccountIdUpdate = intent.getBooleanExtra("isAccountIdUpdate", true);
		accountId = intent.getStringExtra("isAccountId");

		if (!isAccountIdUpdate) {
			btnSubmit.setVisibility(View.GONE);
			top_title.setText("查看资料");
			// Walks only two levels: the container's direct LinearLayout children and their direct
			// children; widgets nested deeper keep their default style and stay enabled.
			for (int i = 0; i < layout.getChildCount(); i++) {
				if (layout.getChildAt(i) instanceof LinearLayout) {
					// 如果第一层里面是个线性布局就取出来进入下一层循环
					LinearLayout layout2 = (LinearLayout) layout.getChildAt(i);
					for (int j = 0; j < layout2.getChildCount(); j++) {
						if (layout2.getChildAt(j) instanceof EditText) {
							EditText e = (EditText) layout2.getChildAt(j);
							e.setTextAppearance(this, R.style.editUpdate);
							e.setText("");
							// Clearing and disabling makes the fields display-only; initValues
							// later fills them with setText, which still works on disabled views.
							e.setFocusable(false);
							e.setEnabled(false);
						} else if (layout2.getChildAt(j) instanceof TextView) {
							TextView t = (TextView) layout2.getChildAt(j);
							t.setTextAppearance(this, R.style.editUpdate);
						}
					}
				}
			}
			// Fetches the other account's details and returns, so the edit-mode styling loop below
			// is skipped.
			sendRequest();
			return;
		}
		// Edit mode applies the same text style but leaves the fields enabled.
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof LinearLayout) {
				// 如果第一层里面是个线性布局就取出来进入下一层循环
				LinearLayout layout2 = (LinearLayout) layout.getChildAt(i);
				for (int j = 0; j < layout2.getChildCount(); j++) {
					if (layout2.getChildAt(j) instanceof EditText) {
						EditText e = (EditText) layout2.getChildAt(j);
						e.setTextAppearance(this, R.style.editUpdate);
					} else if (layout2.getChildAt(j) instanceof TextView) {
						TextView t = (TextView) layout2.getChildAt(j);
						t.setTextAppearance(this, R.style.editUpdate);
					}
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// isModify becomes true only in initValues, so taps before a successful load, or after
			// a failed one, do nothing.
			if (isModify) {
				saveData();
			}
			break;
		case R.id.edit_six:
			showGender();
			break;
		case R.id.edit_love_state:
			showLovestatus();
			break;
		case R.id.edit_degrees:
			showDegrees();
			break;
		}
	}

	/**
	 * Copies the tapped entry of R.array.degrees into the degree field; saveData later maps that
	 * text to a code, so entries must match the labels it compares against.
	 */
	private void showDegrees() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择学历");

		final String[] degrees = getResources().getStringArray(
				R.array.degrees);
		builder.setItems(degrees, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				editDegrees.setText(degrees[which]);
			}
		});

		builder.show();
	}

	private void showLovestatus() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择恋爱状态");

		final String[] status = getResources().getStringArray(
				R.array.lovestatus);
		builder.setItems(status, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				editLoveState.setText(status[which]);
			}
		});

		builder.show();
	}

	/**
	 * The tapped index goes straight to setDrawable, where 0 picks the male icon and 1 the female
	 * one, so the gender array's order decides which icon shows.
	 */
	private void showGender() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择性别");
		final String[] genders = getResources().getStringArray(R.array.gender);
		builder.setItems(genders, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				editGender.setText(genders[which]);
				setDrawable(which);
			}
		});
		builder.show();
	}

	/**
	 * Collects every field into form parameters and posts them, with the reply handled by watcher.
	 * The account comes from the signed-in user, not accountId, so only one's own profile is
	 * saved.
	 */
	private void saveData() {
		dialog = new LoadingDialog(this);
		dialog.setMessage("加载中...");
		dialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("mdAccount",
				CampusEncoder.encoder(CampusApp.getUserAccount().getAccount_id()));// 账号
		map.put("name", editNick.getText().toString());
		map.put("signature", editSignature.getText().toString());
		map.put("real_name", editName.getText().toString());
		map.put("birthday", editBirthDay.getText().toString());
		map.put("homeaddress", editAddress.getText().toString());
		// Love state is sent as "1" only for the exact 恋爱中 label; any other text, including empty,
		// becomes "2".
		if ("恋爱中".equals(editLoveState.getText().toString())) {
			map.put("lovestatus", "1");
		} else {
			map.put("lovestatus", "2");
		}
		map.put("trends", editTrends.getText().toString());
		map.put("like", editLike.getText().toString());
		// Degree labels map to codes 1 to 4 (for example 本科 gives "2"); any other text, such as
		// 其它, leaves the degrees key out of the request.
		if ("专科".equals(editDegrees.getText().toString())) {
			map.put("degrees", "1");
		} else if ("本科".equals(editDegrees.getText().toString())) {
			map.put("degrees", "2");
		} else if ("研究生".equals(editDegrees.getText().toString())) {
			map.put("degrees", "3");
		} else if ("博士生".equals(editDegrees.getText().toString())) {
			map.put("degrees", "4");
		}
		map.put("school", editSchool.getText().toString());
		map.put("dpment", editDpment.getText().toString());
		map.put("schoolyear", editSchoolYear.getText().toString());
		map.put("classname", editClassName.getText().toString());
		map.put("mdschool", editMdSchool.getText().toString());
		map.put("dormitory", editDormitory.getText().toString());
		// Gender is "1" for 男 and "0" for anything else, the same codes initValues reads back.
		if ("男".equals(editGender.getText().toString())) {
			map.put("gender", "1");
		} else {
			map.put("gender", "0");
		}
		VolleyUtils.sendPostRequest(this,
				"https://m.campus.example/campus/AccountEvent/editAccount", map,
				watcher);
	}

	/**
	 * 发送请求获取信息
	 */
	private void sendRequest() {
		dialog = new LoadingDialog(this);
		dialog.setMessage("加载中...");
		dialog.show();
		Map<String, String> map = new HashMap<String, String>();
		// Asks for the signed-in user's details in edit mode and for accountId's details in view
		// mode.
		map.put("md5PersonDetail",
				CampusEncoder.encoder(isAccountIdUpdate ? CampusApp.getUserAccount()
						.getAccount_id() : accountId));
		VolleyUtils.sendPostRequest(this,
				"https://m.campus.example/campus/AccountEvent/getPersonDetail", map,
				new VolleyUtils.ResultWatcher() {
					@Override
					public void onResponse(String response) {
						// Dismisses before parsing, so the dialog closes on both the success and
						// the failure paths.
						if (dialog != null) {
							dialog.dismiss();
						}
						// A parse exception, or a null result that then throws on isSuccess, ends
						// in the catch and shows a generic data-format message.
						try {
							Result<PersonDetail> result = JsonUtils.getObject(
									response,
									new TypeToken<Result<PersonDetail>>() {
									}.getType());
							// Only a successful result fills the form; a failure shows the
							// server's message and leaves isModify false.
							if (result.isSuccess()) {
								initValues(result.getData());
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
						ToastUtils.showMessage(CenterUserUpdateActivity.this,
								errorMsg);
					}
				});
	}

	/**
	 * 保存资料后返回的监听
	 */
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
		// Whatever the outcome of the save, the server's message is shown as a toast through
		// onErrorResponse, which also dismisses the dialog.
		@Override
		public void onResponse(String response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				Result<String> result = JsonUtils.getObject(response,
						new TypeToken<Result<String>>() {
						}.getType());
				onErrorResponse(result.getMessage());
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
			ToastUtils.showMessage(CenterUserUpdateActivity.this, errorMsg);
		}
	};

	/**
	 * 初始化界面资料
	 * 
	 * @param person
	 */
	private void initValues(PersonDetail person) {
		// Comparing through + "" works whether the getter returns a number or a string; code 0
		// shows 女 with setDrawable(1), and any other value shows 男 with setDrawable(0).
		editNick.setText(person.getName());
		if ("0".equals(person.getGender() + "")) {
			editGender.setText("女");
			setDrawable(1);
		} else {
			editGender.setText("男");
			setDrawable(0);
		}
		editName.setText(person.getReal_name());
		editBirthDay.setText(person.getBirthday());
		editAddress.setText(person.getHomeaddress());
		// Only love-state code 1 shows 恋爱中; every other value shows 单身贵族, which saveData would
		// send back as "2".
		if ("1".equals(person.getLovestatus() + "")) {
			editLoveState.setText("恋爱中");
		} else {
			editLoveState.setText("单身贵族");
		}
		editSignature.setText(person.getSignature());
		editTrends.setText(person.getTrends());
		editLike.setText(person.getLike());
		// Codes 1 to 4 become the same labels that saveData maps back; any other code shows 其它,
		// which saveData leaves out.
		if ("1".equals(person.getDegrees() + "")) {
			editDegrees.setText("专科");
		} else if ("2".equals(person.getDegrees() + "")) {
			editDegrees.setText("本科");
		} else if ("3".equals(person.getDegrees() + "")) {
			editDegrees.setText("研究生");
		} else if ("4".equals(person.getDegrees() + "")) {
			editDegrees.setText("博士生");
		} else {
			editDegrees.setText("其它");
		}
		editSchool.setText(person.getSchool());
		editDpment.setText(person.getDpment());
		editSchoolYear.setText(person.getSchoolyear());
		editClassName.setText(person.getClassname());
		editDormitory.setText(person.getDormitory());
		editMdSchool.setText(person.getMdschool());
		// Set last, so a getter that throws part-way through (caught in onResponse) leaves saving
		// disabled.
		isModify = true;
	}

	/**
	 * 
	 * @param man
	 *            0:男 1:女
	 */
	public void setDrawable(int man) {
		// Picks the icon by index: 0 is the male icon and 1 the female one.
		Drawable drawable = null;
		switch (man) {
		case 0:
			drawable = getResources().getDrawable(
					R.drawable.info07_content_icon16_men);
			break;
		case 1:
			drawable = getResources().getDrawable(
					R.drawable.info07_content_icon17_woman);
			break;
		default:
			break;
		}
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		// setCompoundDrawables uses the bounds set above instead of the intrinsic size, so the
		// icon is drawn at its minimum size, left of the sex label, with 10 px of padding.
		text_sex.setCompoundDrawablePadding(10);
		text_sex.setCompoundDrawables(drawable, null, null, null);

	}

	@Override
	public void addActvity() {
		// Pushes this activity onto ScreenManager's shared stack.
		ScreenManager.getScreenManager().pushActivity(this);
	}
}
