/*
 * Holds another user's profile as eight String fields, each exposed by a getter alone; the class
 * has no setters. Level is kept as text here, so numeric use needs parsing first.
 */
package com.fenlero.campus.entity;

/** Profile of another user, the data of AccountEvent/getAccountById. */
public class AccountById {

	private String background;
	private String attention;
	private String gender;
	private String address;
	private String remarkname;
	private String signature;
	/**
	 * Text, unlike BlackPerson's int level, so a number must be parsed, for example "3" to 3.
	 */
	private String level;
	private String portrait;

	public String getBackground() {
		return background;
	}

	public String getAttention() {
		return attention;
	}

	public String getGender() {
		return gender;
	}

	public String getAddress() {
		return address;
	}

	public String getRemarkname() {
		return remarkname;
	}

	public String getSignature() {
		return signature;
	}

	public String getLevel() {
		return level;
	}

	public String getPortrait() {
		return portrait;
	}
}
