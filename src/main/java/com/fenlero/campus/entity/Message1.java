/*
 * A read-only notice row of eight String fields; the category and json values stay as raw text.
 */
package com.fenlero.campus.entity;

/** A notice about a topic, a row of AccountEvent/getUserInformationList. */
public class Message1 {

	private String infor_id;
	private String category;
	/**
	 * Kept as unparsed text; this class never reads its structure.
	 */
	private String json;
	private String account_id;
	private String name;
	private String portrait;
	private String content;
	private String create_time;

	public String getInfor_id() {
		return infor_id;
	}

	public String getCategory() {
		return category;
	}

	public String getJson() {
		return json;
	}

	public String getAccount_id() {
		return account_id;
	}

	public String getName() {
		return name;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}
}
