// Small replacement for xUtils 2: the form fields (and content type) of a request.
package com.lidroid.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();
	private String contentType = "application/x-www-form-urlencoded; charset=utf-8";

	public void addBodyParameter(String name, String value) {
		bodyParams.put(name, value);
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public Map<String, String> getBodyParams() {
		return bodyParams;
	}

	public String getContentType() {
		return contentType;
	}
}
