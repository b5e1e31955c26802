/*
 * Click handler for a back-style button that finishes the hosting activity.
 */
package com.fenlero.campus.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

public class OnLeftButtonClickListener implements OnClickListener {
	private Context context;

	public OnLeftButtonClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		// For a context that is not an Activity, such as an application context, the click does
		// nothing.
		if (context instanceof Activity) {
			((Activity)context).finish();
		}
	}

}
