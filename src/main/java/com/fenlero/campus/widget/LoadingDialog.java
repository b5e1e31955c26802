/*
 * Modal loading dialog that shows one text message, using DialogTheme unless the caller gives a
 * theme. Call setMessage first, since every show rebuilds the content view from the stored
 * message.
 */
package com.fenlero.campus.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenlero.campus.R;

public class LoadingDialog extends Dialog {

	private String mMessage;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public LoadingDialog(Context context) {
		super(context, R.style.DialogTheme);
		this.context = context;
		// Outside touches never cancel it.
		this.setCanceledOnTouchOutside(false);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.setCanceledOnTouchOutside(false);
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	@Override
	public void show() {
		// The layout is rebuilt on each show, so a message set with setMessage while the dialog is
		// visible appears only at the next show.
		create();
		super.show();
	}

	@SuppressLint("Override")
	public void create() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_loading, null);
		TextView text = (TextView) view.findViewById(R.id.text_message);
		text.setText(mMessage);
		setContentView(view);
	}
}
