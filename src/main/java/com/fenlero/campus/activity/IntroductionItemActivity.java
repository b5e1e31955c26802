/*
 * Detail screen that loads the HTML from the "des" extra into a WebView under the title 详情. The
 * back button finishes it.
 */
package com.fenlero.campus.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenlero.campus.R;
import com.fenlero.campus.utils.ScreenManager;

/**
 * 详情界面：显示传入的HTML或文字(des)
 */
public class IntroductionItemActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction_item);
		findViewById(R.id.btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.top_title)).setText("详情");
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// A null base URL is used, and the string is loaded as given, with no wrapper around it.
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra("des"), "text/html", "UTF-8", null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((ViewGroup) webView.getParent()).removeView(webView);
		webView.destroy();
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
		}
	}
}
