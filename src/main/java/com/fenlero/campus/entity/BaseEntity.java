package com.fenlero.campus.entity;

/** Reply of the /rs/download call: success and the stored picture's URL in data. */
public class BaseEntity {

	private boolean success;
	private String data;

	public boolean isSuccess() {
		return success;
	}

	public String getData() {
		return data;
	}
}
