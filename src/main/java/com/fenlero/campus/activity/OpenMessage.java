/*
 * Shows one message's text, passed as the "des" extra, as the spannable that SmileUtils builds
 * from it, and closes when the header back button is tapped.
 */
package com.fenlero.campus.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlero.campus.R;
import com.branerio.face.SmileUtils;

/**
 * 查看留言 内容
 * **/
public class OpenMessage extends BaseActivity implements View.OnClickListener{
	private TextView tv_title;
	private ImageView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_message);
		initTitle();
		// The content view uses id tv_title, which is separate from the header top_title set in
		// initTitle.
		TextView tv_content = (TextView) findViewById(R.id.tv_title);
		Bundle bundle=getIntent().getExtras();
		if (bundle!=null) {
			if (bundle.containsKey("des")) {
				String des=bundle.getString("des");
				Spannable span = SmileUtils.getSmiledText(this, des);
				tv_content.setText(span,TextView.BufferType.SPANNABLE);
			}
			
		}
		
	}

	@Override
	public void addActvity() {

	}
	
	private void initTitle() {
		tv_title = (TextView) findViewById(R.id.top_title);
		tv_title.setText("留言");

		iv_back = (ImageView) findViewById(R.id.btn_left);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}
}
