package com.fenlero.campus.widget;

/**
 * 自定义OnItemClickListener 
 *
 */
public interface AbOnItemClickListener {

    /**
     * 点击事件.
     *
     *@param position 位置
     */
    void onClick(int position);

}
