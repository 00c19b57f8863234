/*
 * Plain bean holding two nested models, one for unread group messages and one with five tab-named
 * counts; the accessors only store and return the references.
 */
package com.fennenor.model;

public class AppCrontabRequestModel {
	private AppunReadGroupMessageNumModel  unReadGroupMessageNum;
	private AppUserTabNumModel  userTabNum;
	public AppunReadGroupMessageNumModel getUnReadGroupMessageNum() {
		return unReadGroupMessageNum;
	}
	public void setUnReadGroupMessageNum(
			AppunReadGroupMessageNumModel unReadGroupMessageNum) {
		this.unReadGroupMessageNum = unReadGroupMessageNum;
	}
	public AppUserTabNumModel getUserTabNum() {
		return userTabNum;
	}
	public void setUserTabNum(AppUserTabNumModel userTabNum) {
		this.userTabNum = userTabNum;
	}
}
