/*
 * The fullest topic record, used by the feeds and the detail screen. It is Serializable so the
 * whole topic can ride in an Intent, which needs its list fields and TopicComment to serialize as
 * well. The counts are ints with setters, so a screen can update likes, dislikes and comments in
 * place. imgs can be set but has no getter, and titlename, accountcategory, bigimgs and topiclist
 * can only be read.
 */
package com.fenlero.campus.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A topic of the feeds and the detail screen (the Intent extra "topic"). imageArray holds the
 * thumbnail URLs and bigimgs the full-size ones; isok is "1" when the user follows the author.
 */
public class Topic implements Serializable {

	/**
	 * A fixed id keeps serialized topics readable while the class is unchanged.
	 */
	private static final long serialVersionUID = -3826415706923384215L;
	private String topic_id;
	private String account_id;
	private String name;
	private String portrait;
	private String title;
	private String titlename;
	private String content;
	private Date createDate;
	private String imgs;
	/**
	 * Lists, so the object is serializable only when the list implementation held here is.
	 */
	private List<String> imageArray;
	private List<String> bigimgs;
	private int level;
	private int accountcategory;
	/**
	 * Kept as ints, so setGoodNum(getGoodNum() + 1) turns 4 into 5 with no parsing.
	 */
	private int goodNum;
	private int badNum;
	private int commentNum;
	/**
	 * A string, so "1" must be compared with equals rather than as a number.
	 */
	private String isok;
	/**
	 * Read-only; its TopicComment elements implement Serializable so they can travel with the
	 * topic.
	 */
	private List<TopicComment> topiclist;

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getAccount_id() {
		return account_id;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitlename() {
		return titlename;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * There is no matching getter, so a value set here cannot be read back through this class.
	 */
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public List<String> getImageArray() {
		return imageArray;
	}

	public List<String> getBigimgs() {
		return bigimgs;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getAccountcategory() {
		return accountcategory;
	}

	public int getGoodNum() {
		return goodNum;
	}

	public void setGoodNum(int goodNum) {
		this.goodNum = goodNum;
	}

	public int getBadNum() {
		return badNum;
	}

	public void setBadNum(int badNum) {
		this.badNum = badNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public String getIsok() {
		return isok;
	}

	public void setIsok(String isok) {
		this.isok = isok;
	}

	public List<TopicComment> getTopiclist() {
		return topiclist;
	}
}
