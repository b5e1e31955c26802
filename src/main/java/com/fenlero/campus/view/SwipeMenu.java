package com.fenlero.campus.view;

import java.util.ArrayList;
import java.util.List;

/** The buttons that a SwipeMenuListView row reveals when dragged left, filled by a SwipeMenuCreator. */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
