/*
 * Holds two process-wide String values, both null until set, behind static getters and setters.
 */
package com.fenlero.campus.config;

public class LocinalXY {
	public static String x;
	public static String y;

	public static String getX() {
		return x;
	}

	public static void setX(String x) {
		LocinalXY.x = x;
	}

	public static String getY() {
		return y;
	}

	public static void setY(String y) {
		LocinalXY.y = y;
	}

}
