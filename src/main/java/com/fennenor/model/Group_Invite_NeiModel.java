/*
 * One neighbor entry for the invite list, with id, user id, nickname and photo, filled by Gson.
 */
package com.fennenor.model;

public class Group_Invite_NeiModel {
	private String id;
	private String user_id;
	private String nickname;
	private String photo;
	public String getId() {
		return id;
	}
	public String getUser_id() {
		return user_id;
	}
	public String getNickname() {
		return nickname;
	}
	public String getPhoto() {
		return photo;
	}
}
