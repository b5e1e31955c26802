package com.fenlero.campus.entity;

/** The newest app version: its description and download URL. */
public class Version {

	private String des;
	private String url;

	public String getDes() {
		return des;
	}

	public String getUrl() {
		return url;
	}
}
