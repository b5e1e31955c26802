/*
 * A read-only ranking row holding account id, name, balance text, an int level and a portrait, all
 * read through getters.
 */
package com.fenlero.campus.entity;

/** A row of the campus-coin and savings rankings. */
public class FriendCampusCurrencyRanking {

	private String account_id;
	private String name;
	private String balance;
	private int level;
	private String portrait;

	public String getAccount_id() {
		return account_id;
	}

	public String getName() {
		return name;
	}

	public String getBalance() {
		return balance;
	}

	public int getLevel() {
		return level;
	}

	public String getPortrait() {
		return portrait;
	}
}
