/*
 * Holds a userId and a nickname, both strings, filled by Gson.
 */
package com.fennenor.model;

/**
 * MessageModel.user 消息的发起人
 */
public class MessageUserModel {
	private String userId;
	private String nickname;
	public String getUserId() {
		return userId;
	}
	public String getNickname() {
		return nickname;
	}
}
