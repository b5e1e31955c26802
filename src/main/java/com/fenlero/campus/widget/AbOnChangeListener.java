package com.fenlero.campus.widget;

/**
 * 自定义OnChangeListener 
 *
 */
public interface AbOnChangeListener {

    /**
     * 值在OnChange改变.
     *
     *@param position 数值
     */
    void onChange(int position);

}
