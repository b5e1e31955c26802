/*
 * Web screen with three sources, tried in order: HTML from the "des" extra, the school
 * introduction fetched from the server when type is -1, or a page loaded from the "url" extra.
 * Both passed and fetched HTML go through loadHtml, which wraps it in WebFragment.start and
 * WebFragment.end. Progress from the chrome client drives the progress bar, and back walks the
 * WebView history first. WebView pause, resume and teardown follow the activity's lifecycle.
 */
package com.fenlero.campus.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlero.campus.R;
import com.fenlero.campus.fragment.WebFragment;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.SchoolInfo;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网页界面：显示传入的HTML(des)、学校简介(type=-1)或网址(url)
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

	private ProgressBar progress;
	private WebView webView;
	private TextView textTitle;
	/**
	 * Shared by the WebView's default encoding and loadHtml.
	 */
	private String encoding = "UTF-8";
	private String mimeType = "text/html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initView();
		initData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		textTitle = (TextView) findViewById(R.id.top_title);
		progress = (ProgressBar) findViewById(R.id.progress);
		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Together with overview mode, pages are laid out at their own width and zoomed out to fit
		// the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDefaultTextEncodingName(encoding);
		// A plain WebViewClient keeps followed links inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setProgress(newProgress);
				// Hidden at 100 and shown again when a new load reports less.
				progress.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		// The title changes only when one is passed, and type -1 then sets its own title anyway.
		if (intent.getStringExtra("title") != null) {
			textTitle.setText(intent.getStringExtra("title"));
		}
		// Checked by presence, so "des" takes precedence over type and url.
		if (intent.hasExtra("des")) {
			loadHtml(intent.getStringExtra("des"));
		} else if (intent.getIntExtra("type", 0) == -1) {
			textTitle.setText("学校简介");
			sendQuest();
		} else if (intent.getStringExtra("url") != null) {
			webView.loadUrl(intent.getStringExtra("url"));
		}
	}

	private void loadHtml(String data) {
		// The fragment's start and end wrap every HTML body shown here.
		webView.loadDataWithBaseURL(null, WebFragment.start + data + WebFragment.end, mimeType, encoding, null);
	}

	private void sendQuest() {
		Map<String, String> map = new HashMap<String, String>();
		// The request argument is always the encoder output of "1".
		map.put("md5GetAllSchoolInfo", CampusEncoder.encoder("1"));
		VolleyUtils.sendPostRequest(this, "https://m.campus.example/campus/SchoolEvent/getAllSchool", map, watcher);
	}

	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
		@Override
		public void onResponse(String response) {
			try {
				Result<List<SchoolInfo>> result = (Result) JsonUtils.getObject(response,
						new TypeToken<Result<List<SchoolInfo>>>() {
						}.getType());
				if (result.isSuccess()) {
					// Only the first school's descriptions are shown, and an empty list throws and
					// is reported as a format error.
					loadHtml(result.getData().get(0).getDescriptions());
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
			ToastUtils.showMessage(WebActivity.this, errorMsg);
		}
	};

	@Override
	public void onBackPressed() {
		// Back goes through the page history before leaving the screen.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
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
		((ViewGroup) webView.getParent()).removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		VolleyUtils.cancelByTag(this);
	}

	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
