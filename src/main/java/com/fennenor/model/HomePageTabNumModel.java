/*
 * Same five string fields as AppUserTabNumModel, but a separate type, so one cannot be assigned to
 * the other. Values are stored unparsed.
 */
package com.fennenor.model;

public class HomePageTabNumModel {
	private String home;
	private String active;
	private String group;
	private String dialogue;
	private String notice;
	public String getHome() {
		return home;
	}
	public void setHome(String home) {
		this.home = home;
	}
	public String getActive() {
		return active;
	}
	public void setActive(String active) {
		this.active = active;
	}
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public String getDialogue() {
		return dialogue;
	}
	public void setDialogue(String dialogue) {
		this.dialogue = dialogue;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}

}
