package com.fenlero.campus.entity;

/** A reply of the message poll; category "CANCEL" means logged in elsewhere. */
public class ResultCancel {

	private String category;

	public String getCategory() {
		return category;
	}
}
