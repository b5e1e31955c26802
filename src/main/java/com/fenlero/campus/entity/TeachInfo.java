/*
 * A teacher record with favourNum as the only settable field, so a screen can update the shown
 * count locally.
 */
package com.fenlero.campus.entity;

/** A teacher or unit member, a row of SchoolEvent/getTeachers. */
public class TeachInfo {

	private String teacher_id;
	private String name;
	private String title;
	private String header;
	private String descriptions;
	private String favourNum;

	public String getTeacher_id() {
		return teacher_id;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getHeader() {
		return header;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public String getFavourNum() {
		return favourNum;
	}

	/**
	 * Takes text, so an increment parses first: "12" becomes 13, then "13".
	 */
	public void setFavourNum(String favourNum) {
		this.favourNum = favourNum;
	}
}
