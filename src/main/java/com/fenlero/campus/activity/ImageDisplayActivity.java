/*
 * Shows one image full screen, with no title bar. The caller passes the URL in the "url" extra,
 * which getExtraIntent sets, and Glide loads it into the image view with a cross-fade. The left
 * button uses OnLeftButtonClickListener.
 */
package com.fenlero.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenlero.campus.R;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.utils.ScreenManager;

public class ImageDisplayActivity extends BaseActivity{

	private ImageView btnLeft;
	private ImageView imageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout is inflated with it.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.activity_image_display);
		initView();
		initData();
	}

	
	private void initData() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		Glide.with(this).load(url).crossFade().into(imageView);
	}
	
	/**
	 * Builds the launch Intent so the "url" key matches the one initData reads.
	 */
	public static Intent getExtraIntent(Context context, String url) {
		Intent intent = new Intent(context, ImageDisplayActivity.class);
		intent.putExtra("url", url);
		return intent;
	}
	
	private void initView() {
		btnLeft = (ImageView) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(new OnLeftButtonClickListener(this));
		imageView = (ImageView) findViewById(R.id.image);
		
	}


	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}

}
