package com.fenlero.campus.utils;

/**
 * Implementers receive the row position and the order id of an order to delete through getMsg.
 */
public interface MallBtnDeleteData {

	void getMsg(int position,String orderId);
}
