package com.fenlero.campus.entity;

/** A timetable or exam-introduction item of SchoolEvent/getAllSchoolInfo. */
public class Syllabus {

	private String image;
	private String descriptions;

	public String getImage() {
		return image;
	}

	public String getDescriptions() {
		return descriptions;
	}
}
