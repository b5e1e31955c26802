package com.fenlero.campus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** GridView that measures all its rows, so it can sit inside a list or scroll view without scrolling itself. */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
