/*
 * Supplies a ViewPager with the given fragments in list order, taking both the page count and each
 * page straight from the list it was handed.
 */
package com.fenlero.campus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面适配器：按顺序显示给定的 Fragment
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public SectionsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions run from 0 to size minus 1, as getCount reports.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
