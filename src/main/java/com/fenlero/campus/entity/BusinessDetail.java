/*
 * A read-only shop record with nine String fields, each with a getter and none with a setter. The
 * id, category and phone number are all kept as text, so any numeric use means parsing first.
 */
package com.fenlero.campus.entity;

/** A shop as BusinessEvent/getBusinessDetail sends it. */
public class BusinessDetail {

	private String address;
	private String background;
	/**
	 * Text like HomeGridItem's business_id, so the two compare with equals.
	 */
	private String business_id;
	private String category;
	private String descriptions;
	private String head;
	private String mobile;
	private String name;
	private String owner;

	public String getAddress() {
		return address;
	}

	public String getBackground() {
		return background;
	}

	public String getBusiness_id() {
		return business_id;
	}

	public String getCategory() {
		return category;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public String getHead() {
		return head;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getOwner() {
		return owner;
	}
}
