package com.fenlero.campus.entity;

/** WeChat's oauth2/access_token reply. */
public class WXEntity {

	private String access_token;
	private String openid;
	private String unionid;
	private String errcode;
	private String errmsg;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}

	public String getUnionid() {
		return unionid;
	}

	public String getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}
}
