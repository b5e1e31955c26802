/*
 * Inflates the view_weatherl layout once at construction, and getView returns that same View on
 * every call.
 */
package com.fenlero.campus.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fenlero.campus.R;

public class WeatcherHead {

	private Context ctx;
	private LayoutInflater inflater;
	private View view;

	public WeatcherHead(Context ctx) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
		view = inflater.inflate(R.layout.view_weatherl, null);
	}

	public View getView() {
		return view;
	}

}
