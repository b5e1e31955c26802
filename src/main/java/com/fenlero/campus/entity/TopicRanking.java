package com.fenlero.campus.entity;

/** A row of the ranking by coins spent on pinning topics. */
public class TopicRanking {

	private String account_id;
	private String name;
	private String portrait;
	private String position;
	private int level;

	public String getAccount_id() {
		return account_id;
	}

	public String getName() {
		return name;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getPosition() {
		return position;
	}

	public int getLevel() {
		return level;
	}
}
