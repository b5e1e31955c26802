package com.fenlero.campus.entity;

/** The QQ login reply: openid and access_token. */
public class QQEntity {

	private String openid;
	private String access_token;

	public String getOpenid() {
		return openid;
	}

	public String getAccess_token() {
		return access_token;
	}
}
