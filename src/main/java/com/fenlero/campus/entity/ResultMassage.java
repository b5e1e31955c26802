package com.fenlero.campus.entity;

import java.io.Serializable;

/** A message from the poll: data is the text, category "1" a topic notice, json "topicId:deletId". */
public class ResultMassage<T> implements Serializable {

	private static final long serialVersionUID = 4437129380561920137L;
	private T data;
	private String category;
	private String json;

	public T getData() {
		return data;
	}

	public String getCategory() {
		return category;
	}

	public String getJson() {
		return json;
	}
}
