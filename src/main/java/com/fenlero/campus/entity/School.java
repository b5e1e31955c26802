/*
 * A read-only school-info item with an int unit id and four String fields.
 */
package com.fenlero.campus.entity;

/** A school-info item (news, units) of SchoolEvent/getAllSchoolInfo. */
public class School {

	private int unit_id;
	private String title;
	private String name;
	private String image;
	private String description;

	public int getUnit_id() {
		return unit_id;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getDescription() {
		return description;
	}
}
