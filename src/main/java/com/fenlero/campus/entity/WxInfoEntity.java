package com.fenlero.campus.entity;

/** WeChat's sns/userinfo reply. */
public class WxInfoEntity {

	private String openid;
	private String unionid;
	private String nickname;
	private String sex;
	private String headimgurl;

	public String getOpenid() {
		return openid;
	}

	public String getUnionid() {
		return unionid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}
}
