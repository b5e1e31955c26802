package com.fenlero.campus.entity;

/** A review of a product, a row of BusinessEvent/getBusinessComment; images is a ';'-joined URL list. */
public class CommodityReview {

	private String portrait;
	private String name;
	private String create_time;
	private String content;
	private String images;

	public String getPortrait() {
		return portrait;
	}

	public String getName() {
		return name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getContent() {
		return content;
	}

	public String getImages() {
		return images;
	}
}
