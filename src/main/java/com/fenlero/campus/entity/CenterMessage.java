/*
 * Serializable holder for an unread count and an overall count, both kept as strings, plus a
 * balance kept as a double.
 */
package com.fenlero.campus.entity;

import java.io.Serializable;

public class CenterMessage implements Serializable {

	private static final long serialVersionUID = -1086775345673926255L;
	/**
	 * The two counts are stored as text, not numbers; no setter checks that the text is numeric.
	 */
	private String unreadNum;
	private String allNum;
	private double balance;

	public String getUnreadNum() {
		return unreadNum;
	}
	public void setUnreadNum(String unreadNum) {
		this.unreadNum = unreadNum;
	}
	public String getAllNum() {
		return allNum;
	}
	public void setAllNum(String allNum) {
		this.allNum = allNum;
	}
	public double getBalance() {
		return balance;
	}
	public void setBalance(double balance) {
		this.balance = balance;
	}
   
}
