/*
 * Builds the items of a SwipeMenu handed to create.
 */
package com.fenlero.campus.view;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
