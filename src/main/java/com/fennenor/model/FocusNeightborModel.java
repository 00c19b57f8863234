/*
 * Carries one user's id, nickname, photo, age and sex as strings filled by Gson, read through
 * getters only.
 */
package com.fennenor.model;

public class FocusNeightborModel {
	private String user_id;
	private String nickname;
	private String photo;
	private String age;
	private String sex;
	public String getUser_id() {
		return user_id;
	}
	public String getNickname() {
		return nickname;
	}
	public String getPhoto() {
		return photo;
	}
	public String getAge() {
		return age;
	}
	public String getSex() {
		return sex;
	}
}
