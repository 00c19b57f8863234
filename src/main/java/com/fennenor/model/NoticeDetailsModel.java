/*
 * Holds one notice's header, description, start time, creator id, name and phone, plus photo
 * strings, all filled by Gson. It is Serializable with serialVersionUID fixed at 1L, so it can
 * travel in an Intent extra or a Bundle.
 */
package com.fennenor.model;

import java.io.Serializable;
import java.util.List;

public class NoticeDetailsModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String header;
	private String description;
	private String start_time;
	private String create_user_id;
	private String create_user_name;
	private String create_user_phone;
	private List<String> photos;
	public String getHeader() {
		return header;
	}
	public String getDescription() {
		return description;
	}
	public String getStart_time() {
		return start_time;
	}
	public String getCreate_user_id() {
		return create_user_id;
	}
	public String getCreate_user_name() {
		return create_user_name;
	}
	public String getCreate_user_phone() {
		return create_user_phone;
	}
	public List<String> getPhotos() {
		return photos;
	}
}
