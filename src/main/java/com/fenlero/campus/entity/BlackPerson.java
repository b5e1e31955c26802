/*
 * A read-only row for one blocked user: ids, name, balance and portrait as strings and level as an
 * int, all read through getters.
 */
package com.fenlero.campus.entity;

/** A blocked user, a row of AccountEvent/getBlackPerson. */
public class BlackPerson {

	private String relation_id;
	private String name;
	private String balance;
	private int level;
	private String portrait;

	public String getRelation_id() {
		return relation_id;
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
