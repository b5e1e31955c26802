package com.fenlero.campus.widget;

import android.view.MotionEvent;

/**
 * 自定义OnTouchListener 
 *
 */
public interface AbOnTouchListener {

    /**
     * Touch事件.
     *
     *@param event 事件
     */
    void onTouch(MotionEvent event);

}
