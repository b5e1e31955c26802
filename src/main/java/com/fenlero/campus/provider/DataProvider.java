/*
 * Builds fixed lists for the UI: the two fragments of the friendship screen and the entries of the
 * user-center menu. Each call creates new objects, so callers own what they get and can change the
 * lists without affecting later calls.
 */
package com.fenlero.campus.provider;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.fenlero.campus.R;
import com.fenlero.campus.activity.BlackListActivity;
import com.fenlero.campus.activity.CenterUserBalanceActivity;
import com.fenlero.campus.activity.CenterUserFriendsActivity;
import com.fenlero.campus.activity.CenterUserLevelActivity;
import com.fenlero.campus.activity.CenterUserSettingActivity;
import com.fenlero.campus.activity.CenterUserTopicActivity;
import com.fenlero.campus.activity.CenterUserUpdateActivity;
import com.fenlero.campus.activity.DenounceActivity;
import com.fenlero.campus.entity.MenuItem;
import com.fenlero.campus.fragment.FriendFragment2;
import com.fenlero.campus.fragment.SquareFragment2;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据提供者
 */
public class DataProvider {

	
	public static List<Fragment> getFriendShipPages(FragmentActivity activity){
		// The order is fixed: the square fragment is at index 0 and the friend fragment at index
		// 1, and both receive the same activity.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(SquareFragment2.newInstance(activity));
		fragments.add(FriendFragment2.newInstance(activity));
		return fragments;
	}
	
	/** 
	* @Title: getCenterUserMenus 
	* @Description: 获得用户中心菜单
	 */
	public static List<MenuItem> getCenterUserMenus() {
		// Entries appear in insertion order. Each MenuItem pairs a label, a drawable resource id
		// and an Activity class, so adding a screen to the menu means adding one line here.
		List<MenuItem> menus = new ArrayList<MenuItem>();
		menus.add(new MenuItem("主页", R.drawable.info01_content_icon02, CenterUserTopicActivity.class));
		menus.add(new MenuItem("等级", R.drawable.info01_content_icon03, CenterUserLevelActivity.class));
		menus.add(new MenuItem("校园币", R.drawable.info01_content_icon04, CenterUserBalanceActivity.class));
		menus.add(new MenuItem("好友列表", R.drawable.info01_content_icon08, CenterUserFriendsActivity.class));
		menus.add(new MenuItem("拉黑列表", R.drawable.info01_content_icon09, BlackListActivity.class));
		menus.add(new MenuItem("个人资料", R.drawable.info02_content_icon06, CenterUserUpdateActivity.class));
		menus.add(new MenuItem("举报用户", R.drawable.info01_content_icon07, DenounceActivity.class));
		menus.add(new MenuItem("设置", R.drawable.info01_content_icon06, CenterUserSettingActivity.class));
		return menus;
	}
}
