/*
 * Holds the full detail of one event for Gson. Text fields, creator, start time and the expiry
 * flag are strings, alongside photo strings, the users who want to join and the comments. Gson
 * leaves any list null when the JSON omits it.
 */
package com.fennenor.model;

import java.util.List;

public class LaunchEventsDetailsModel {
	private String header;
	private String description;
	private String tag_id;
	private String name;
	private String neighbor_id;
	private String start_time;
	private String isExpireDate;
	private String create_user_id;
	private String create_user_name;
	private List<String> photos;
	private List<LaunchEventswantJoinUserDetailsModel> wantJoinUser;
	/**
	 * Uses the same element type that EventsDetailsCommentAdapter renders, so this list can be
	 * handed to it directly.
	 */
	private List<CommentModel> comment;
	public String getHeader() {
		return header;
	}
	public String getDescription() {
		return description;
	}
	public String getTag_id() {
		return tag_id;
	}
	public String getName() {
		return name;
	}
	public String getNeighbor_id() {
		return neighbor_id;
	}
	public String getStart_time() {
		return start_time;
	}
	public String getIsExpireDate() {
		return isExpireDate;
	}
	public String getCreate_user_id() {
		return create_user_id;
	}
	public String getCreate_user_name() {
		return create_user_name;
	}
	public List<String> getPhotos() {
		return photos;
	}
	public List<LaunchEventswantJoinUserDetailsModel> getWantJoinUser() {
		return wantJoinUser;
	}
	public List<CommentModel> getComment() {
		return comment;
	}
}
