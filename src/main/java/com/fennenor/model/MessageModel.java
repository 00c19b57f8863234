/*
 * One message entry as Gson builds it: id, type, is_read and time as strings, with nested content
 * and user objects.
 */
package com.fennenor.model;

public class MessageModel {
	private String id;
	private String type;
	private String is_read;
	private String time;
	private MessageContentModel message;
	private MessageUserModel user;
	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getIs_read() {
		return is_read;
	}
	public String getTime() {
		return time;
	}
	public MessageContentModel getMessage() {
		return message;
	}
	public MessageUserModel getUser() {
		return user;
	}
}
