/*
 * Click handler that launches the given activity class with a plain intent carrying no extras.
 */
package com.fenlero.campus.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

public class OnRightButtonClickListener implements OnClickListener {
	private Context context;
	private Class<? extends Activity> cls;

	public OnRightButtonClickListener(Context context, Class<? extends Activity> cls) {
		this.context = context;
		this.cls = cls;
	}

	@Override
	public void onClick(View v) {
		// A null class makes the click do nothing, so the button stays inert without a target.
		if (cls != null) {
			context.startActivity(new Intent(context, cls));
		}
	}

}
