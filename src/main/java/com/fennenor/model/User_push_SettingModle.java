/*
 * Carries a user's three push-notification settings, for single chats, group chats and
 * notifications, each as an opaque string. There are no defaults or validation: the no-argument
 * constructor leaves every field null, and setters store whatever they receive.
 */
package com.fennenor.model;

public class User_push_SettingModle {
	private String  single_push_config;
	private String group_push_config;
	private String notification_push_config;
	
	public User_push_SettingModle() {
	}

	public String getSingle_push_config() {
		return single_push_config;
	}

	public void setSingle_push_config(String single_push_config) {
		this.single_push_config = single_push_config;
	}

	public String getGroup_push_config() {
		return group_push_config;
	}

	public void setGroup_push_config(String group_push_config) {
		this.group_push_config = group_push_config;
	}

	public String getNotification_push_config() {
		return notification_push_config;
	}

	public void setNotification_push_config(String notification_push_config) {
		this.notification_push_config = notification_push_config;
	}
	
	
}
