/*
 * One user who wants to join an event: user id and photo.
 */
package com.fennenor.model;

public class LaunchEventswantJoinUserDetailsModel {
	private String user_id;
	private String photo;
	public String getUser_id() {
		return user_id;
	}
	public String getPhoto() {
		return photo;
	}
}
