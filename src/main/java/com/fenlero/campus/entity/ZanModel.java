package com.fenlero.campus.entity;

/** A user who liked or disliked a topic. */
public class ZanModel {

	private String account_id;
	private String name;
	private String portrait;

	public String getAccount_id() {
		return account_id;
	}

	public String getName() {
		return name;
	}

	public String getPortrait() {
		return portrait;
	}
}
