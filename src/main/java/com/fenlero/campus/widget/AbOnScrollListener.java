package com.fenlero.campus.widget;

/**
 * 自定义OnScrollListener 
 *
 */
public interface AbOnScrollListener {

    /**
     * 滚动中.
     *
     *@param position 数值
     */
    void onScroll(int position);
    
    /**
     * 滚动停止.
     *
     */
    void onScrollStoped();
    
    /**
     * 滚动到最左边.
     *
     */
    void onScrollToLeft();
    
    /**
     * 滚动到最右边.
     *
     */
    void onScrollToRight();
    
}
