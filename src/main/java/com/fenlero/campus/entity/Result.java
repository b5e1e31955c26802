package com.fenlero.campus.entity;

/** The server's reply envelope: {success, message, data}. */
public class Result<T> {

	private boolean success;
	private String message;
	private T data;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}
