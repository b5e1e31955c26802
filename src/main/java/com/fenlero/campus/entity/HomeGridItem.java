/*
 * Describes a shop for the mall lists and, being Serializable, can be written into an Intent or
 * Bundle whole. Most fields have a getter and a setter; x and y have only getters, and category
 * and owner only setters, so values set there cannot be read back through this class. Every field
 * is a String, so distance and coordinates need parsing before any arithmetic.
 */
package com.fenlero.campus.entity;

import java.io.Serializable;

/** A shop in the mall lists; distance is in metres, background a ';'-joined URL list. */
public class HomeGridItem implements Serializable {

	/**
	 * A fixed id keeps the serialized form stable; changing it stops earlier serialized instances
	 * from being read back.
	 */
	private static final long serialVersionUID = 2580363924863105553L;
	private String head;
	private String name;
	private String distance;
	private String address;
	private String mobile;
	/**
	 * Splitting on ';' gives the separate URLs; for example "a.jpg;b.jpg" yields two entries.
	 */
	private String background;
	private String business_id;
	private String category;
	private String descriptions;
	private String owner;
	private String x;
	private String y;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}

	/**
	 * Write-only in this class, so the value is kept but never returned.
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(String descriptions) {
		this.descriptions = descriptions;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getX() {
		return x;
	}

	public String getY() {
		return y;
	}
}
