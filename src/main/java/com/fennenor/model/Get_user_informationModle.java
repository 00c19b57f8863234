/*
 * Holds a user's profile as Gson fills it: id, nickname, photo, age, sex, phone, neighborhood id
 * and name, floor number, attention tags and hadAttention. Every field is a String, including age
 * and hadAttention, so callers compare or parse the text themselves.
 */
package com.fennenor.model;

public class Get_user_informationModle {
	private String user_id;
	private String nickname;
	private String photo;
	private String age;
	private String sex;
	private String phone;
	private String neighborhoods_id;
	private String neighbor_name;
	private String floor_num;
	private String attention_tags;
	private String hadAttention;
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
	public String getPhone() {
		return phone;
	}
	public String getNeighborhoods_id() {
		return neighborhoods_id;
	}
	public String getNeighbor_name() {
		return neighbor_name;
	}
	public String getFloor_num() {
		return floor_num;
	}
	public String getAttention_tags() {
		return attention_tags;
	}
	public String getHadAttention() {
		return hadAttention;
	}
}
