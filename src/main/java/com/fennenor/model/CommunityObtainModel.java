/*
 * Receives one post from JSON through Gson, which fills the private fields by matching key names.
 * Only getters exist, photos is a list of strings, and every other field is a string.
 */
package com.fennenor.model;

import java.util.List;

public class CommunityObtainModel {
	private String id;
	private String header;
	private String description;
	private String create_user_nickname;
	private String start_time;
	private List<String> photos;
	public String getId() {
		return id;
	}
	public String getHeader() {
		return header;
	}
	public String getDescription() {
		return description;
	}
	public String getCreate_user_nickname() {
		return create_user_nickname;
	}
	public String getStart_time() {
		return start_time;
	}
	public List<String> getPhotos() {
		return photos;
	}
}
