/*
 * The three read-only String fields of the QQ user info reply.
 */
package com.fenlero.campus.entity;

/** The QQ user info reply. */
public class QQInfoEntity {

	private String nickname;
	private String gender;
	private String figureurl_qq_1;

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getFigureurl_qq_1() {
		return figureurl_qq_1;
	}
}
