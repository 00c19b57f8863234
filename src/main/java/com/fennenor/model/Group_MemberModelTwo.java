/*
 * One group member as filled by Gson: user id, nickname and photo.
 */
package com.fennenor.model;

public class Group_MemberModelTwo {
	private String user_id;
	private String nickname;
	private String photo;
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
