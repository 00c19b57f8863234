/*
 * Holds one comment for Gson, with fields named after the JSON keys; photo is filled but has no
 * getter.
 */
package com.fennenor.model;

public class CommentModel {
	private String nickname;
	private String photo;
	private String content;
	private String create_time;
	public String getNickname() {
		return nickname;
	}
	public String getContent() {
		return content;
	}
	public String getCreate_time() {
		return create_time;
	}
}
