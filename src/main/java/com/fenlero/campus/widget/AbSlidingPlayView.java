/*
 * Shows the added views as pages of a ViewPager that fills the frame, with a row of 8 dp dots
 * centred 8 dp above the bottom. addViews appends pages and dots, and tapping a page gives its
 * index to the item listener. startPlay posts playRunnable every sleepTime ms. The runnable moves
 * one page, reposts itself and stops for good once play is false or there are fewer than two
 * pages. Detaching removes the pending post, and reattaching restarts it if playing was started.
 */
package com.fenlero.campus.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlero.campus.R;

import java.util.ArrayList;

/** Auto-playing pager of the added views with a row of dots; play type 1 wraps from the last page to the first, 0 plays back and forth. */
public class AbSlidingPlayView extends FrameLayout {

	private ViewPager mViewPager;
	private LinearLayout mNavLayout;
	private ArrayList<View> mListViews = new ArrayList<View>();
	private AbOnItemClickListener mOnItemClickListener;
	/**
	 * 1 wraps from the last page to the first; any other value bounces back and forth.
	 */
	private int playType = 0;
	/**
	 * Milliseconds between moves, read again at each post.
	 */
	private int sleepTime = 5000;
	private boolean play = false;
	/**
	 * Bounce direction, kept between runs.
	 */
	private boolean forward = true;
	private Handler handler = new Handler();

	private Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			int count = mListViews.size();
			// Returning without a repost ends the loop; only startPlay starts it again.
			if (!play || count < 2) {
				return;
			}
			int i = mViewPager.getCurrentItem();
			if (playType == 1) {
				// With 3 pages, 2 goes to 0.
				i = (i + 1) % count;
			} else {
				// With 3 pages the order is 0, 1, 2, 1, 0, 1, ...
				if (i == count - 1) {
					forward = false;
				} else if (i == 0) {
					forward = true;
				}
				i += forward ? 1 : -1;
			}
			mViewPager.setCurrentItem(i, true);
			// The runnable's only repost, which keeps the loop going.
			handler.postDelayed(this, sleepTime);
		}
	};

	private PagerAdapter mAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the stored view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mListViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	public AbSlidingPlayView(Context context) {
		this(context, null);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		mViewPager.setAdapter(mAdapter);
		// The dots follow every page change, swipes included.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mNavLayout = new LinearLayout(context);
		LayoutParams navParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		navParams.bottomMargin = dp(8);
		addView(mNavLayout, navParams);
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	public void addViews(ArrayList<View> views) {
		for (View view : views) {
			// Read before the add, so it equals the view's final index: with 3 pages already
			// present, two new views get 3 and 4.
			final int position = mListViews.size();
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(position);
					}
				}
			});
			mListViews.add(view);
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(8), dp(8));
			dotParams.setMargins(dp(4), 0, dp(4), 0);
			mNavLayout.addView(dot, dotParams);
		}
		// One notify after the whole batch; showDot then lights the current page among the old and
		// new dots.
		mAdapter.notifyDataSetChanged();
		showDot(mViewPager.getCurrentItem());
	}

	public void setOnItemClickListener(AbOnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public void startPlay() {
		play = true;
		// Removing first means repeated calls keep a single loop.
		handler.removeCallbacks(playRunnable);
		handler.postDelayed(playRunnable, sleepTime);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (play) {
			startPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop while off screen; onAttachedToWindow resumes it.
		handler.removeCallbacks(playRunnable);
		super.onDetachedFromWindow();
	}

	private void showDot(int position) {
		// The current page's dot gets play_display and every other dot gets play_hide.
		for (int i = 0; i < mNavLayout.getChildCount(); i++) {
			((ImageView) mNavLayout.getChildAt(i)).setImageResource(
					i == position ? R.drawable.play_display : R.drawable.play_hide);
		}
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 4 dp at density 2.625 is 10.5 + 0.5, which gives 11.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
