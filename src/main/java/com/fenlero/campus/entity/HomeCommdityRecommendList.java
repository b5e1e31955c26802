/*
 * Serializable product row that carries string-typed ids, prices, images, a name, a count and a
 * fraction, plus per-row UI state: an edit count, a check flag and two running totals. Three
 * constructors fill different subsets of the product fields, and every field is also reachable
 * through a setter. Field initializers give the UI state its defaults in every constructor, and
 * only the full constructor overrides them. Nothing in the class derives one field from another,
 * so totals change only when a caller sets them.
 */
package com.fenlero.campus.entity;

import java.io.Serializable;

public class HomeCommdityRecommendList implements Serializable{

	private static final long serialVersionUID = 5909180788672492794L;
	/**
	 * Ids, prices, counts and the fraction are kept as raw strings; nothing here parses or
	 * validates them, so a non-numeric price is stored as it is.
	 */
	private String op_id;
	private String product_id;
	private String business_id;
	private String price;
	private String campus_currency;
	private String descriptions;
	private String image;
	private String thumbnail;
	private String name;
	private String num;
	private String fraction;
	private String original_price;
	
	public String getOriginal_price() {
		return original_price;
	}
	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}
	/**
	 * No constructor sets textView_details, so it stays null until setTextView_details is called.
	 */
	private String textView_details;
	/**
	 * Field initializers run before each constructor body, so editNum starts at 1, checkBox at
	 * false and both totals at 0 unless the full constructor overwrites them.
	 */
	private int editNum=1;
	private boolean checkBox=false;
	/**
	 * total and totalCurrency are plain stored values; nothing here recomputes them when price,
	 * campus_currency or editNum changes.
	 */
	private double total=0;
	private double totalCurrency=0;
	
	
	
	/**
	 * Sets every field except textView_details, and takes editNum, checkBox and both totals from
	 * the caller instead of the defaults.
	 */
	public HomeCommdityRecommendList(String op_id, String product_id,
			String business_id, String price, String campus_currency,
			String descriptions, String image, String thumbnail, String name,
			String num, String fraction,String original_price, int editNum, boolean checkBox,
			double total, double totalCurrency) {
		super();
		this.op_id = op_id;
		this.product_id = product_id;
		this.business_id = business_id;
		this.price = price;
		this.campus_currency = campus_currency;
		this.descriptions = descriptions;
		this.image = image;
		this.thumbnail = thumbnail;
		this.name = name;
		this.num = num;
		this.fraction = fraction;
		this.original_price=original_price;
		this.editNum = editNum;
		this.checkBox = checkBox;
		this.total = total;
		this.totalCurrency = totalCurrency;
	}
	
	
	
	
	
	/**
	 * Re-applies the defaults the field initializers already give, so a new instance has editNum 1
	 * and checkBox false either way.
	 */
	public HomeCommdityRecommendList() {
		setEditNum(1);
		setCheckBox(false);
	}
	/**
	 * Fills only the four display fields; ids, prices, images, descriptions, fraction and
	 * original_price stay null, and editNum stays 1.
	 */
	public HomeCommdityRecommendList(String campus_currency, String thumbnail,
			String name, String num) {
		super();
		this.campus_currency = campus_currency;
		this.thumbnail = thumbnail;
		this.name = name;
		this.num = num;
	}
	/**
	 * Fills the product fields but leaves op_id, fraction and original_price null.
	 */
	public HomeCommdityRecommendList(String product_id, String business_id,
			String price, String campus_currency, String descriptions,
			String image, String thumbnail, String name, String num) {
		super();
		this.product_id = product_id;
		this.business_id = business_id;
		this.price = price;
		this.campus_currency = campus_currency;
		this.descriptions = descriptions;
		this.image = image;
		this.thumbnail = thumbnail;
		this.name = name;
		this.num = num;
	}
	public String getTextView_details() {
		return textView_details;
	}
	public void setTextView_details(String textView_details) {
		this.textView_details = textView_details;
	}
	public double getTotalCurrency() {
		return totalCurrency;
	}
	public void setTotalCurrency(double totalCurrency) {
		this.totalCurrency = totalCurrency;
	}
	public double getTotal() {
		return total;
	}
	public void setTotal(double total) {
		this.total = total;
	}
	public int getEditNum() {
		return editNum;
	}
	public void setEditNum(int editNum) {
		this.editNum = editNum;
	}
	public boolean isCheckBox() {
		return checkBox;
	}
	public void setCheckBox(boolean checkBox) {
		this.checkBox = checkBox;
	}
	public String getFraction() {
		return fraction;
	}
	public void setFraction(String fraction) {
		this.fraction = fraction;
	}
	public String getOp_id() {
		return op_id;
	}
	public void setOp_id(String op_id) {
		this.op_id = op_id;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getBusiness_id() {
		return business_id;
	}
	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getCampus_currency() {
		return campus_currency;
	}
	public void setCampus_currency(String campus_currency) {
		this.campus_currency = campus_currency;
	}
	public String getDescriptions() {
		return descriptions;
	}
	public void setDescriptions(String descriptions) {
		this.descriptions = descriptions;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
