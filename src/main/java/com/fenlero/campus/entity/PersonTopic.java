/*
 * A read-only topic in a user's own timeline. It holds images twice, as the raw imgs string and as
 * imageArray, and a date both as a Date and as separate day and month strings. Nothing in the
 * class keeps these pairs in step.
 */
package com.fenlero.campus.entity;

import java.util.Date;

/** A topic in a user's own timeline, a row of TopicEvent/getPersonTopic; counts and level are strings. */
public class PersonTopic {

	private String topic_id;
	private String account_id;
	private String name;
	private String portrait;
	private String title;
	private String content;
	private String imgs;
	/**
	 * Separate from imgs; this class never splits one into the other.
	 */
	private String[] imageArray;
	private String day;
	private Date createDate;
	private String month;
	private String level;
	/**
	 * Counts are text here but ints in Topic, so "12" must become 12 before adding.
	 */
	private String goodNum;
	private String badNum;
	private String commentNum;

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

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImgs() {
		return imgs;
	}

	public String[] getImageArray() {
		return imageArray;
	}

	public String getDay() {
		return day;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public String getMonth() {
		return month;
	}

	public String getLevel() {
		return level;
	}

	public String getGoodNum() {
		return goodNum;
	}

	public String getBadNum() {
		return badNum;
	}

	public String getCommentNum() {
		return commentNum;
	}
}
