/*
 * One of the user's orders as eleven read-only String fields; Serializable so an order can be
 * handed to another screen in an Intent. Amounts, prices and quantity are text.
 */
package com.fenlero.campus.entity;

import java.io.Serializable;

/** An order of the user, a row of BusinessEvent/getOrderList; status is an integer string. */
public class MallMarkMan implements Serializable {

	/**
	 * A fixed id keeps serialized orders readable while the class stays unchanged.
	 */
	private static final long serialVersionUID = 3674459950380307487L;
	private String order_id;
	private String product_id;
	private String business_id;
	private String business_name;
	private String name;
	/**
	 * amount, campus_currency and num must be parsed before arithmetic; for example num "3"
	 * becomes 3.
	 */
	private String amount;
	private String campus_currency;
	private String status;
	private String thumbnail;
	private String descriptions;
	private String num;

	public String getOrder_id() {
		return order_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getBusiness_id() {
		return business_id;
	}

	public String getBusiness_name() {
		return business_name;
	}

	public String getName() {
		return name;
	}

	public String getAmount() {
		return amount;
	}

	public String getCampus_currency() {
		return campus_currency;
	}

	public String getStatus() {
		return status;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public String getNum() {
		return num;
	}
}
