/*
 * Turns vertical drags into a growing header or footer gap and reports a refresh or a load-more to
 * the listener. While the first row shows, a drag changes the header view's height. Letting go
 * past mHeaderHeight sets mPullRefreshing, calls onRefresh and keeps the header open until
 * stopRefresh. While the last row shows, a drag raises the footer content's bottom margin. Letting
 * go past PULL_LOAD_MORE_DELTA, or tapping the footer once load-more is enabled, sets mPullLoading
 * and calls onLoadMore once, until stopLoadMore. Heights and margins spring back through 400 ms
 * animators, and a new drag cancels them.
 */
package com.fenlero.campus.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlero.campus.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/** ListView with a pull-down refresh header and a pull-up (or tap) load-more footer, reported to its IXListViewListener. */
public class XListView extends ListView {

	/**
	 * onRefresh comes only from a release in onTouchEvent; onLoadMore comes only through
	 * startLoadMore.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, so a 90 px drag moves the header or footer by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Footer bottom margin, in px, past which a release starts a load.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * The header uses all three states; the footer shows its ready text only in STATE_READY and
	 * hides its hint in STATE_LOADING.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means there is no previous Y; every action other than DOWN or MOVE resets it.
	 */
	private float mLastY = -1;

	private View mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * The header content's own layout height: the threshold for a refresh and the height the
	 * header keeps while refreshing.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private ValueAnimator mHeaderAnimator;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mFooterAdded;
	private ValueAnimator mFooterAnimator;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		// The header starts at height 0, so it stays hidden until pulled.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// Added as a non-selectable header in the constructor, before any adapter is set.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Load-more starts disabled: the footer content is GONE and the footer has no click
		// listener.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added on the first setAdapter only, so setting a second adapter does not
		// add a second footer.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// This only hides the header content; the flag also stops onTouchEvent from opening the
		// header.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling clears any load still marked as running, so a tap can start a new one.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
			mFooterView.setClickable(false);
		}
	}

	/**
	 * Does nothing unless a refresh is running; clearing the flag first makes resetHeaderHeight
	 * animate down to 0.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			mHeaderTime.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a MOVE that arrives without a DOWN first, so the first delta is 0 rather than a
		// jump.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header opens only at the top of the list. Once it is open, an upward drag
			// shrinks it before the list scrolls.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				cancel(mHeaderAnimator);
				// Example: height 30 and delta 18 give 30 + 10 = 40. setHeaderVisibleHeight clamps
				// negative results to 0.
				setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
				// While refreshing, the loading look stays put whatever the height.
				if (!mPullRefreshing) {
					setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				}
				// Keeps the list pinned to its first row while the header grows.
				setSelection(0);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				cancel(mFooterAnimator);
				// Subtracted because a pull-up gives a negative delta: a delta of -36 adds 20 to
				// the margin.
				setFooterMargin((int) (getFooterMargin() - deltaY / OFFSET_RADIO));
				if (!mPullLoading) {
					setFooterState(getFooterMargin() > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
				}
			}
			break;
		// UP, CANCEL and any other masked action end the gesture.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Only a release beyond the full header height starts a refresh; a refresh already
				// running is not started again.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// A load needs the margin to be over 50 px at release.
				if (mEnablePullLoad && getFooterMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// super gets every event, so scrolling and clicks still work alongside the pull.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Stops a second onLoadMore before stopLoadMore, whether the load came from a pull or a
		// tap.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// The arrow flips 180 degrees once a release would trigger a refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderHint.setText(state == STATE_NORMAL ? R.string.xlistview_header_hint_normal
				: state == STATE_READY ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_loading);
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderVisibleHeight() {
		// The header view's own height, which dragging and animation change; mHeaderHeight stays
		// fixed.
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	private int getFooterMargin() {
		// The pull-up distance lives in the footer content's bottom margin. The cast assumes the
		// content's parent is a LinearLayout.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// A refreshing header at or below full height is left alone. Example with full height 150:
		// refreshing at 200 animates to 150; not refreshing, any height animates to 0.
		if (height == 0 || (mPullRefreshing && height <= mHeaderHeight)) {
			return;
		}
		mHeaderAnimator = animateTo(height, mPullRefreshing ? mHeaderHeight : 0, true);
	}

	private void resetFooterHeight() {
		int margin = getFooterMargin();
		// A closed footer needs no animation.
		if (margin > 0) {
			mFooterAnimator = animateTo(margin, 0, false);
		}
	}

	/**
	 * Animates an int from `from` to `to` over 400 ms, writing each frame into the header height
	 * or the footer margin. The caller stores the returned animator so a new drag can cancel it.
	 */
	private ValueAnimator animateTo(int from, int to, final boolean header) {
		// Only one animator per part runs, so two animations never fight over the same height.
		cancel(header ? mHeaderAnimator : mFooterAnimator);
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(400);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				if (header) {
					setHeaderVisibleHeight(value);
				} else {
					setFooterMargin(value);
				}
			}
		});
		animator.start();
		return animator;
	}

	/**
	 * The animator fields are null until their first animation.
	 */
	private void cancel(ValueAnimator animator) {
		if (animator != null) {
			animator.cancel();
		}
	}
}
