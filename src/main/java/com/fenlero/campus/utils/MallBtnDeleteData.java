package com.fenlero.campus.utils;

/**
 * Implementers receive a user id and a user name through getMsg.
 */
public interface MallBtnDeleteData {

	void getMsg(int user_id,String user_name);
}
