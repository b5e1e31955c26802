package com.fenlero.campus.entity;

/** One campus-coin income or expense, a row of AccountEvent/getCampusCurrencyList. */
public class CampusCurrencyList {

	private String description;
	private String amount;
	private String pay_time;

	public String getDescription() {
		return description;
	}

	public String getAmount() {
		return amount;
	}

	public String getPay_time() {
		return pay_time;
	}
}
