/*
 * Shows an about text passed in by the launching intent together with a fixed logo, with a left
 * button handled by OnLeftButtonClickListener.
 */
package com.fenlero.campus.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlero.campus.R;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.utils.ScreenManager;

public class CenterUserAboutActivity extends BaseActivity {
	private ImageView btn_left, iv_logo;
	private TextView tv_about;
	private String data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_user_about);
		// The intent must carry extras with a "data" entry; getExtras() returns null when none
		// were put, and this line then throws.
		data = (String) this.getIntent().getExtras().get("data");
		initView();
		initData();

	}

	private void initView() {
		btn_left = (ImageView) findViewById(R.id.btn_left);
		tv_about = (TextView) findViewById(R.id.text_centuser_about);
		iv_logo = (ImageView) findViewById(R.id.iv_centuser_logo);
		btn_left.setOnClickListener(new OnLeftButtonClickListener(this));
	}

	private void initData() {
		tv_about.setText(data);
		iv_logo.setBackgroundResource(R.drawable.login02_logo);
	}

	@Override
	protected void onDestroy() {
		// View references are dropped before the superclass teardown.
		btn_left = null;
		tv_about = null;
		iv_logo = null;
		super.onDestroy();
	}

	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(CenterUserAboutActivity.this);
	}
}
