/*
 * A read-only comment record of eleven String fields, Serializable so comments can travel inside a
 * Topic. Counts are strings here, unlike Topic's int counts.
 */
package com.fenlero.campus.entity;

import java.io.Serializable;

/** A comment on a topic; topic_id is the comment's own id. */
public class TopicComment implements Serializable {

	/**
	 * A fixed id keeps serialized comments readable while the class is unchanged.
	 */
	private static final long serialVersionUID = 1148907291698894947L;
	private String topic_id;
	private String account_id;
	private String name;
	private String portrait;
	private String content;
	private String create_time;
	private String at_account_id;
	private String at_name;
	/**
	 * Text counts, so "7" must be parsed to 7 before any increment.
	 */
	private String goodNum;
	private String badNum;
	/**
	 * The type arrives as raw text and this class does not interpret it.
	 */
	private String type;

	public String getTopic_id() {
		return topic_id;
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

	public String getAt_account_id() {
		return at_account_id;
	}

	public String getAt_name() {
		return at_name;
	}

	public String getGoodNum() {
		return goodNum;
	}

	public String getBadNum() {
		return badNum;
	}

	public String getType() {
		return type;
	}
}
