package com.fenlero.campus.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.fenlero.campus.R;

/** Bottom pop-up with "take photo", "pick photo" and "cancel" buttons; in save mode the pick button reads "save picture" and take-photo is hidden. */
public class SelectPicPopupWindow extends PopupWindow {

	private View mMenuView;

	public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick, boolean save) {
		super(context);
		mMenuView = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
		Button btnTakePhoto = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		Button btnPickPhoto = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
		Button btnCancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		if (save) {
			btnTakePhoto.setVisibility(View.GONE);
			btnPickPhoto.setText("保存图片");
		}
		btnTakePhoto.setOnClickListener(itemsOnClick);
		btnPickPhoto.setOnClickListener(itemsOnClick);
		btnCancel.setOnClickListener(itemsOnClick);
		setContentView(mMenuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.pop_bg)));
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < height) {
					dismiss();
				}
				return true;
			}
		});
	}
}
