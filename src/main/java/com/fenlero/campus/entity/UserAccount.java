package com.fenlero.campus.entity;

import java.io.Serializable;

/** The logged-in user or a friend, as AccountEvent/login and getMyfriendRanking send it. */
public class UserAccount implements Serializable {

	private static final long serialVersionUID = 2890579709848116481L;
	private String account_id;
	private String name;
	private String pwd;
	private String tel;
	private double balance;
	private int level;
	private String levelName;
	private String portrait;
	private String relation_id;

	public String getAccount_id() {
		return account_id;
	}

	public String getName() {
		return name;
	}

	public String getPwd() {
		return pwd;
	}

	public String getTel() {
		return tel;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public int getLevel() {
		return level;
	}

	public String getLevelName() {
		return levelName;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getRelation_id() {
		return relation_id;
	}
}
