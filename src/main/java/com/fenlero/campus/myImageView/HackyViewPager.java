package com.fenlero.campus.myImageView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/** ViewPager that ignores the IllegalArgumentException ("pointerIndex out of range") a pinch on a PhotoView page can raise while intercepting. */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
