package com.fenlero.campus.wxphotoview;

import java.io.Serializable;

/** A picture picked from the phone: its local file path. */
public class ImageBean implements Serializable {

	private static final long serialVersionUID = 3125643281904417263L;
	public String path;

	public ImageBean(String path) {
		this.path = path;
	}
}
