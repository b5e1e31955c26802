/*
 * Click handler that opens a user's profile page. If the captured account id matches the logged-in
 * user's id, it launches CenterUserPageActivity; otherwise it launches CenterUserPageActivity2,
 * which also receives the account category. All values are captured at construction and passed
 * unchanged to each activity's intent factory.
 */
package com.fenlero.campus.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.activity.CenterUserPageActivity;
import com.fenlero.campus.activity.CenterUserPageActivity2;

public class OnIntentCenterListener implements OnClickListener {

	private Context context;
	private String accountId;
	private String name, headUrl;
	private int level;
	/**
	 * Defaults to an empty string, so the five-argument constructor still forwards a non-null
	 * category to the other-user page.
	 */
	private String accountcategory = "";
	
	public OnIntentCenterListener(Context context, String accountId, String name, String headUrl, int level) {
		super();
		this.context = context;
		this.accountId = accountId;
		this.name = name;
		this.headUrl = headUrl;
		this.level = level;
	}
	
	public OnIntentCenterListener(Context context, String accountId, String name, String headUrl, int level, String accountcategory) {
		super();
		this.context = context;
		this.accountId = accountId;
		this.name = name;
		this.headUrl = headUrl;
		this.level = level;
		this.accountcategory = accountcategory;
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = null;
		// The comparison is called on the logged-in account's id, so a null accountId here routes
		// to the other-user page rather than throwing.
		if (CampusApp.getUserAccount().getAccount_id().equals(accountId)) {
			intent = CenterUserPageActivity.getExtraIntent(context, accountId, name, headUrl, level);
		} else {
			intent = CenterUserPageActivity2.getExtraIntent(context, accountId, name, headUrl, level, accountcategory);
		}
		context.startActivity(intent);
	}

}
