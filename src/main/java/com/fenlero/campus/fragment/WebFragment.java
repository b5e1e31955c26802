/*
 * Shows a school description as HTML inside a WebView, wrapped between the start and end templates
 * that set a mobile viewport and stack images at full width. If the arguments carry both "type"
 * and "des", that text is shown through handler message 2. If they carry only "type", a server
 * request is sent and the watcher shows the first SchoolInfo's description. The chrome client
 * reports page progress and uses handler message 1 to hide the progress bar. The web view is
 * paused and resumed with the fragment, and in onDestroyView it is detached and destroyed and
 * pending requests are cancelled.
 */
package com.fenlero.campus.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenlero.campus.R;
import com.fenlero.campus.activity.WebActivity;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.SchoolInfo;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学校详情地址
 *
 */
public class WebFragment extends BaseFragment implements View.OnClickListener {

	private ImageView btnBack;
	private ProgressBar progress;
	private WebView webView;
	private String encoding = "UTF-8";// 设置编码格式
	private String mimeType = "text/html";
	/**
	 * HTML body content placed between start and end before loading.
	 */
	private String data = "";
	private boolean isLoad = false;
	/**
	 * Read from the "type" argument; whether that key exists, together with "des", decides which
	 * path initData takes.
	 */
	private int type = 1;
	/**
	 * Opens the page and a div with class img-list; images inside fill the width, spaced 20px
	 * apart, and the last one has no bottom margin.
	 */
	public static final String start = "<html>"
			+ "<head>"
			+ "<meta charset=\"UTF-8\">"
			// 设置移动端浏览界面适应手机屏幕
			+ "<meta content=\"width=device-width,initial-scale=1.0,minimum-scale=1.0, maximum-scale=1.0, user-scalable=0\""
			+ "name=\"viewport\">"
			// yes是全屏模式，防止用safari浏览的时候依然头部和底部也显示
			+ "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">"
			+ "<meta name=\"format-detection\""
			+ "content=\"telephone=no, email=no\">"
			+ "<style>"
			+ ".img-list img {"
			+ " display:block;"
			+ " width:100%;"
			+ " margin-bottom:20px;"
			+ "}"
			+ ".img-list img:last-child{"
			+ " margin-bottom:0;"
			+ "}"
			+ "</style>"
			+ "</head><body><div class=\"img-list\" id=\"imgsid\">";
	public static final String end = "</div></body></html>";
	/**
	 * Message 1 hides the progress bar and message 2 loads the current data wrapped in the
	 * template; it returns false for both.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progress.setVisibility(View.INVISIBLE);
				break;
			case 2:
				/*
				 * baseUrl(String baseUrl)只是一个用来索引其它资源相对路径的数据。可以被忽略
				 * 对于data⽀持, content是⼀个编码的字符串(string),mimetype是⼀个字符串(string)
				 * encoding是编码,如基于Android文档的text/html; charset=UTF-8 如果 content 是用
				 * Base64 编码的, 字符串如同纯文本一样用 UTF-8 格式. 对所有的 content, data 必须用 UTF-8
				 * 格式; 或者用 Base64 编码, 字符串如同纯文本一样用 UTF-8 格式 如果 content 是一个常规字符串,
				 * 就不需要使用 Base64 对字符串编码.如果 content 被用 Base64 编码,
				 * 可以在数据中内嵌入一些不可预知的元素例如 # 或者 % .
				 */
				webView.loadDataWithBaseURL(null, start + data + end, mimeType,
						encoding, null);
				Log.i("myTest", "填充数据" + data);
				break;
			default:
				break;
			}
			return false;
		}
	});

	// 网络请求回调
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
		@Override
		public void onResponse(String response) {
			Log.i("myTest", "schoolInfo=" + response);
			try {
				Result<List<SchoolInfo>> result = JsonUtils.getObject(response,
						new TypeToken<Result<List<SchoolInfo>>>() {
						}.getType());// 转化结果(泛型)
				// 成功还是失败
				if (result.isSuccess()) {
					// Only the first school is used; an empty list throws inside the try and is
					// reported as a data format error.
					data = result.getData().get(0).getDescriptions();
					webView.loadDataWithBaseURL(null, start + data + end,
							mimeType, encoding, null);
				} else {
					onErrorResponse(result.getMessage());// 转移到错误分支
				}
			} catch (Exception e) {
				e.printStackTrace();
				onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			ToastUtils.showMessage(getActivity(), errorMsg);// 失败提示
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout parameters from the XML are not applied.
		View view = inflater.inflate(R.layout.activity_web, null);
		// 获得传值
		initView(view);
		initData(view);
		return view;
	}

	/**
	 * 构造打开WebActivity的Intent
	 */
	public static Intent getExtraIntent(Context context, String title,
			String url) {
		Intent i = new Intent(context, WebActivity.class);
		i.putExtra("title", title);
		i.putExtra("url", url);
		return i;
	}

	/**
	 * Goes through the handler for "des" content, so the HTML loads after onCreateView returns;
	 * with neither key present nothing is loaded.
	 */
	private void initData(View view) {
		Bundle bundle = this.getArguments();
		if (bundle != null && bundle.containsKey("type")
				&& bundle.containsKey("des")) {
			type = bundle.getInt("type");
			data = bundle.getString("des");
			handler.sendEmptyMessage(2);
			Log.i("myTest", "传过来的网页内容" + data);
		} else if (bundle != null && bundle.containsKey("type")) {
			type = bundle.getInt("type");
			sendQuest();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView(View view) {
		// getIntent()在组件中无此功能
		view.findViewById(R.id.rl_title).setVisibility(View.GONE);
		btnBack = (ImageView) view.findViewById(R.id.btn_back);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		webView = (WebView) view.findViewById(R.id.webView);
		// 设置Web视图
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);// 设定支持viewport
		settings.setLoadWithOverviewMode(true); // 让WebView能够响应"viewport"的html的meta标签
		settings.setDefaultTextEncodingName(encoding);
		btnBack.setOnClickListener(this);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
	}

	private void sendQuest() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("md5GetAllSchoolInfo", CampusEncoder.encoder("1"));
		VolleyUtils.sendPostRequest(getActivity(),
				"https://m.campus.example/campus/SchoolEvent/getAllSchool", map,
				watcher);
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 更新进度
			progress.setProgress(newProgress);
			// At 100 the bar is hidden 200 ms later through message 1; any lower value makes it
			// visible again.
			if (newProgress == 100) {
				handler.sendEmptyMessageDelayed(1, 200);
			} else {
				progress.setVisibility(View.VISIBLE);
			}
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loadUrl keeps links in this WebView instead of handing them to
			// another app.
			view.loadUrl(url);
			return true;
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
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) webView.getParent()).removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		VolleyUtils.cancelByTag(this);
	}

	@Override
	public void onClick(View v) {
		// The back button is routed here, but no id is handled.
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void loadData() {
		
	}

}
