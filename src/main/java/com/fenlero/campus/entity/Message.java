/*
 * A message between users whose status alone can be changed, so a screen can mark it locally
 * without refetching.
 */
package com.fenlero.campus.entity;

/** A message left between users, a row of AccountEvent/getAllMessage; status 0 means unread. */
public class Message {

	private int message_id;
	private String account_id;
	private String name;
	private String portrait;
	private String content;
	private String create_time;
	private int status;

	public int getMessage_id() {
		return message_id;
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

	public int getStatus() {
		return status;
	}

	/**
	 * Changes only this object; nothing in this class tells the server.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
