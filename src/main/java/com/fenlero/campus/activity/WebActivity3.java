/*
 * Shows a web page whose URL and title arrive as the "data" and "title" intent extras. onCreate
 * first finds the progress bar, then initView sets up the WebView and the back button, then
 * initData loads the URL and keeps the bar visible until the page finishes. The system back key
 * walks the WebView's history before leaving the screen. The WebView pauses and resumes with the
 * activity and is detached and destroyed in onDestroy, which also hands the activity to
 * VolleyUtils.cancelByTag.
 */
package com.fenlero.campus.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlero.campus.R;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.VolleyUtils;

/**
 * Webview界面
 * 详情页面
 */
public class WebActivity3 extends BaseActivity implements
		View.OnClickListener {
	// 定义浏览器地址栏及webview属性、名称、图标
	// 由于是在activity中使用的浏览器，
	// 因此使用到了Android.webkit.WebView;
	private ProgressBar progress;
	/**
	 * Assigned in initView. onPause, onResume, onDestroy and onBackPressed all dereference it, so
	 * the activity_web layout must contain R.id.webView.
	 */
	private WebView webView;
	/**
	 * Used as the WebView's default text encoding, which applies only to pages that declare no
	 * charset of their own.
	 */
	private String encoding = "UTF-8";
	private String mimeType = "text/html";
	private ImageView btnBack;
	private TextView textTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress bar is looked up before initView() and initData(), because initData() shows
		// it.
		setContentView(R.layout.activity_web);
		progress = (ProgressBar) findViewById(R.id.progressBar2);
		initView();
		initData();

	}

	/**
	 * 初始化webview
	 */
	private void initData() {
		// 接受数据
		Bundle bundle = getIntent().getExtras();

		// Without extras nothing is loaded, the title is left unchanged and the progress bar keeps
		// its layout visibility.
		if (bundle != null) {
			progress.setVisibility(View.VISIBLE);
			// 取出webview中要显示的网页地址
			String data = bundle.getString("data");
			String title = bundle.getString("title");
			textTitle.setText(title);

			// Setting any WebViewClient also keeps followed links inside this WebView instead of
			// handing them to an external browser.
			webView.setWebViewClient(new WebViewClient() {

				/** 当网页加载结束 */
				@Override
				public void onPageFinished(WebView view, String url) {
					progress.setVisibility(View.GONE);
				}
			});

			// 加载此链接的网页
			webView.loadUrl(data);

		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btn_back);

		webView = (WebView) findViewById(R.id.webView);

		textTitle = (TextView) findViewById(R.id.top_title);

		// 使能javascript
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Together with overview mode, a page that has a viewport meta tag is laid out at its own
		// width and first shown zoomed out to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName(encoding);

		btnBack.setOnClickListener(this);
	}

	// 设置回退
	@Override
	public void onBackPressed() {
		// Each back press pops one history entry, and the activity closes only when none is left.
		// The top-bar button finishes immediately instead.
		if (webView.canGoBack()) {
			webView.goBack();// goBack()表示返回WebView的上一页面
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView's extra processing while the activity is in the background; onResume
		// restores it.
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((ViewGroup) webView.getParent())
				.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		VolleyUtils.cancelByTag(this);
	}

	/**
	 * 添加到管理栈中
	 */
	@Override
	public void addActvity() {
		// Registers this activity with the ScreenManager singleton.
		ScreenManager.getScreenManager().pushActivity(this);
	}

	@Override
	public void onClick(View v) {
		// Only btn_back is registered with this listener.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

}
