/*
 * Lets the signed-in user report another account, named by the "accountId" extra, by picking one
 * of five categories and adding optional text. onCheckedChanged stores the chosen category in
 * denounceType and highlights that radio button. The submit click in onClick sends the report only
 * once a category is set and then closes the screen. sendMSG packs reporter, target and
 * category-plus-text into one encoded parameter and posts it, and watcher turns the JSON reply
 * into a success or failure toast.
 */
package com.fenlero.campus.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DenounceActivity extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private Button btnSubmit;
	private ImageView btn_left;
	private EditText inMsg;
	private RadioGroup rg;
	private RadioButton r1, r2, r3, r4, r5;
	/**
	 * Stays null until a radio button is picked; onClick relies on that to refuse submission
	 * without a category.
	 */
	private String denounceType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_denounce);
		initID();
		Listener();
	}

	/**
	 * The category label and the message are joined with no separator, for example 欺诈 followed by
	 * the typed text, and then encoded together with the two account ids.
	 */
	private void sendMSG() {
		Log.d("举报内容: ", CampusApp.getUserAccount().getAccount_id() + "--"
				+ getIntent().getStringExtra("accountId") + "--" + denounceType
				+ inMsg.getText().toString());
		Map<String, String> map = new HashMap<String, String>();
		map.put("md5DenounceInfo", CampusEncoder.encoder(CampusApp.getUserAccount().getAccount_id(),
				getIntent().getStringExtra("accountId"), denounceType+inMsg.getText().toString()));
		// The success and failure toasts in watcher use the application context, which outlives
		// this activity after onClick has finished it.
		VolleyUtils.sendPostRequest(getApplicationContext(),
				"https://m.campus.example/campus/AccountEvent/saveDenounceInfo", map, watcher);
	}

	/** 监听器 **/
	private void Listener() {
		btnSubmit.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		rg.setOnCheckedChangeListener(this);
	}

	/** 初始化组件 **/
	private void initID() {
		btnSubmit = (Button) findViewById(R.id.btn_tj);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		inMsg = (EditText) findViewById(R.id.ed_input_denounce_msg);
		rg = (RadioGroup) findViewById(R.id.radioGroup1);
		r1 = (RadioButton) findViewById(R.id.radio0);
		r2 = (RadioButton) findViewById(R.id.radio1);
		r3 = (RadioButton) findViewById(R.id.radio2);
		r4 = (RadioButton) findViewById(R.id.radio3);
		r5 = (RadioButton) findViewById(R.id.radio4);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_left:
			ToCenterUserPageActivity();
			break;
		case R.id.btn_tj:
			try {
				// 未选择举报类型时 denounceType 为 null，抛出异常后提示补充信息
				if (!denounceType.equals(null)) {
					// The activity closes right after posting, without waiting for the reply.
					sendMSG();
					ToCenterUserPageActivity();
				}
			} catch (Exception e) {
				ToastUtils.showMessage(getApplicationContext(),
						"信息不完整,请补充!");
			}
			break;
		}
	}

	private void ToCenterUserPageActivity() {
		finish();
	}
	@Override
	protected void onDestroy() {
		// Cancels requests tagged with this activity before it is torn down.
		VolleyUtils.cancelByTag(this);
		super.onDestroy();
	}
	/** 单选 **/
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case marks its own button green and selected and resets the other four to black, so
		// exactly one is highlighted; the label it stores is the one that gets sent.
		switch (checkedId) {
		case R.id.radio0:
			denounceType = "色情";
			r1.setTextColor(Color.rgb(21, 220, 35));
			r2.setTextColor(Color.rgb(0, 0, 0));
			r3.setTextColor(Color.rgb(0, 0, 0));
			r4.setTextColor(Color.rgb(0, 0, 0));
			r5.setTextColor(Color.rgb(0, 0, 0));
			r1.setSelected(true);
			r2.setSelected(false);
			r3.setSelected(false);
			r4.setSelected(false);
			r5.setSelected(false);
			break;
		case R.id.radio1:
			r1.setSelected(false);
			r2.setSelected(true);
			r3.setSelected(false);
			r4.setSelected(false);
			r5.setSelected(false);
			r2.setTextColor(Color.rgb(21, 220, 35));
			r1.setTextColor(Color.rgb(0, 0, 0));
			r3.setTextColor(Color.rgb(0, 0, 0));
			r4.setTextColor(Color.rgb(0, 0, 0));
			r5.setTextColor(Color.rgb(0, 0, 0));
			denounceType = "欺诈";
			break;
		case R.id.radio2:
			r1.setSelected(false);
			r2.setSelected(false);
			r3.setSelected(true);
			r4.setSelected(false);
			r5.setSelected(false);
			r3.setTextColor(Color.rgb(21, 220, 35));
			r2.setTextColor(Color.rgb(0, 0, 0));
			r1.setTextColor(Color.rgb(0, 0, 0));
			r4.setTextColor(Color.rgb(0, 0, 0));
			r5.setTextColor(Color.rgb(0, 0, 0));
			denounceType = "侮辱诋毁";
			break;
		case R.id.radio3:
			r1.setSelected(false);
			r2.setSelected(false);
			r3.setSelected(false);
			r4.setSelected(true);
			r5.setSelected(false);
			r4.setTextColor(Color.rgb(21, 220, 35));
			r2.setTextColor(Color.rgb(0, 0, 0));
			r3.setTextColor(Color.rgb(0, 0, 0));
			r1.setTextColor(Color.rgb(0, 0, 0));
			r5.setTextColor(Color.rgb(0, 0, 0));
			denounceType = "广告骚扰";
			break;
		case R.id.radio4:
			r1.setSelected(false);
			r2.setSelected(false);
			r3.setSelected(false);
			r4.setSelected(false);
			r5.setSelected(true);
			r5.setTextColor(Color.rgb(21, 220, 35));
			r2.setTextColor(Color.rgb(0, 0, 0));
			r3.setTextColor(Color.rgb(0, 0, 0));
			r4.setTextColor(Color.rgb(0, 0, 0));
			r1.setTextColor(Color.rgb(0, 0, 0));
			denounceType = "政治";
			break;
		}
	}
	/**
	 * 举报后返回的监听
	 */
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
		@Override
		public void onResponse(String response) {
			try {
				JSONObject json = new JSONObject(response);
				// optString gives "true" for both a boolean and a string true; a missing key gives
				// an empty string and counts as failure.
				if(json.optString("success").equals("true"))
				{
					ToastUtils.showMessage(getApplicationContext(), "举报成功!");
				}
				else {
					ToastUtils.showMessage(getApplicationContext(), "举报失败!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			ToastUtils.showMessage(DenounceActivity.this, errorMsg);
		}
	};
}
