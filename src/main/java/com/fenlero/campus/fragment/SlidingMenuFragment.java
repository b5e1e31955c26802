package com.fenlero.campus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.fenlero.campus.R;

/**
 * 校园首页：左侧菜单(LeftFragment)可滑出，覆盖于新闻(CenterFragment)之上；showMenu为true时打开菜单
 */
public class SlidingMenuFragment extends Fragment {

	private boolean showMenu;
	private HorizontalScrollView sm;
	private int menuWidth;

	public SlidingMenuFragment() {
	}

	public SlidingMenuFragment(Context context, boolean showMenu) {
		this.showMenu = showMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_slidingmenu, container, false);
		int width = inflater.getContext().getResources().getDisplayMetrics().widthPixels;
		menuWidth = width * 3 / 4;
		view.findViewById(R.id.left_frame).getLayoutParams().width = menuWidth;
		view.findViewById(R.id.center_frame).getLayoutParams().width = width;
		sm = (HorizontalScrollView) view.findViewById(R.id.sm);
		sm.post(new Runnable() {
			@Override
			public void run() {
				sm.scrollTo(showMenu ? 0 : menuWidth, 0);
			}
		});
		sm.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					sm.post(new Runnable() {
						@Override
						public void run() {
							sm.smoothScrollTo(sm.getScrollX() < menuWidth / 2 ? 0 : menuWidth, 0);
						}
					});
				}
				return false;
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getFragmentManager().beginTransaction().replace(R.id.left_frame, new LeftFragment())
				.replace(R.id.center_frame, new CenterFragment()).commit();
	}
}
