/*
 * Product prices as text plus a float rating fraction, all read-only.
 */
package com.fenlero.campus.entity;

/** Product details, the data of BusinessEvent/getProductDetail. */
public class Product {

	private String campus_currency;
	private String original_price;
	/**
	 * A float field starts at 0.0f if never filled.
	 */
	private float fraction;

	public String getCampus_currency() {
		return campus_currency;
	}

	public String getOriginal_price() {
		return original_price;
	}

	public float getFraction() {
		return fraction;
	}
}
