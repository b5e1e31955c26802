package com.fenlero.campus.entity;

/** An entry of the user centre menu: a label, an icon resource and the activity it opens. */
public class MenuItem {

	private String title;
	private int iconRes;
	private Class<?> activity;

	public MenuItem(String title, int iconRes, Class<?> activity) {
		this.title = title;
		this.iconRes = iconRes;
		this.activity = activity;
	}

	public String getTitle() {
		return title;
	}

	public int getIconRes() {
		return iconRes;
	}

	public Class<?> getActivity() {
		return activity;
	}
}
