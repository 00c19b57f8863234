/*
 * Mutable chat message record holding a sender id, text, date, direction, url and avatar, all
 * strings; userid is set only by the full constructor.
 */
package com.fennenor.model;

public class MSGModel {
	private String userid;
	private String msg;
	private String date;
	private String from;
	private String url;
	private String avatar;
	/**
	 * Leaves every field null, for callers that fill the object through setters.
	 */
	public MSGModel() {
	}
	/**
	 * Takes its values in field order; swapping two string arguments still compiles but stores
	 * them in the wrong fields.
	 */
	public MSGModel(String userid, String msg, String date, String from,
			String url, String avatar) {
		this.userid = userid;
		this.msg = msg;
		this.date = date;
		this.from = from;// "0"发出 "1"收到
		this.url = url;
		this.avatar = avatar;
	}
	public String getUserid() {
		return userid;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
