/*
 * Serializable record of one school: an id, a name, three image references and a description, all
 * strings with plain accessors and no checks.
 */
package com.fenlero.campus.entity;

import java.io.Serializable;

public class SchoolInfo implements Serializable{

	/**
	 * No serialVersionUID is declared, so Java derives one from the class shape, and changing the
	 * fields changes that value.
	 */
	private String schoolId;
	private String name;
	private String assImg;        //圆形logo
	private String proImg;        //椭圆形logo
	private String orgImg;        //学校大IMAGE
	private String descriptions;  //学校简介
	
	public String getSchoolId() {
		return schoolId;
	}
	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAssImg() {
		return assImg;
	}
	public void setAssImg(String assImg) {
		this.assImg = assImg;
	}
	public String getProImg() {
		return proImg;
	}
	public void setProImg(String proImg) {
		this.proImg = proImg;
	}
	public String getOrgImg() {
		return orgImg;
	}
	public void setOrgImg(String orgImg) {
		this.orgImg = orgImg;
	}
	public String getDescriptions() {
		return descriptions;
	}
	public void setDescriptions(String descriptions) {
		this.descriptions = descriptions;
	}
	
	
	
}
