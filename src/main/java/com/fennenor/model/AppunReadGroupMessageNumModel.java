/*
 * Plain bean of two strings, unReadGroupMessageNum and num, stored and returned without parsing or
 * checks.
 */
package com.fennenor.model;

public class AppunReadGroupMessageNumModel {
	private String unReadGroupMessageNum;
	private String num;

	public String getUnReadGroupMessageNum() {
		return unReadGroupMessageNum;
	}

	public void setUnReadGroupMessageNum(String unReadGroupMessageNum) {
		this.unReadGroupMessageNum = unReadGroupMessageNum;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
