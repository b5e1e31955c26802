package com.fenlero.campus.db;

/** A saved login. status 1 = phone login, 11 = QQ/WeChat account; others go to the login screen. */
public class User {

	long id;
	private String userName;
	private String passWord;
	private int status;

	public User() {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
}
