/*
 * A read-only user profile of sixteen String fields, each with a getter and no setter. Dates,
 * years and status values arrive as plain text, so any formatting or comparison has to parse them
 * first.
 */
package com.fenlero.campus.entity;

/** A user's profile, the data of AccountEvent/getPersonDetail. */
public class PersonDetail {

	private String name;
	private String gender;
	private String real_name;
	/**
	 * Plain text, not a Date, so no format is checked or converted here.
	 */
	private String birthday;
	private String homeaddress;
	private String lovestatus;
	private String signature;
	private String trends;
	private String like;
	private String degrees;
	private String school;
	private String dpment;
	/**
	 * Text, so "2020" must be parsed before it can be compared as a number.
	 */
	private String schoolyear;
	private String classname;
	private String dormitory;
	private String mdschool;

	public String getName() {
		return name;
	}

	public String getGender() {
		return gender;
	}

	public String getReal_name() {
		return real_name;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getHomeaddress() {
		return homeaddress;
	}

	public String getLovestatus() {
		return lovestatus;
	}

	public String getSignature() {
		return signature;
	}

	public String getTrends() {
		return trends;
	}

	public String getLike() {
		return like;
	}

	public String getDegrees() {
		return degrees;
	}

	public String getSchool() {
		return school;
	}

	public String getDpment() {
		return dpment;
	}

	public String getSchoolyear() {
		return schoolyear;
	}

	public String getClassname() {
		return classname;
	}

	public String getDormitory() {
		return dormitory;
	}

	public String getMdschool() {
		return mdschool;
	}
}
