/*
 * Bean for a home page payload: two lists of HomePageMessageModel01 (create, join), four lists of
 * HomePageMessageModel02, and two counts kept as strings. Any list is null until its setter runs,
 * so callers must check before iterating.
 */
package com.fennenor.model;

import java.util.List;

public class HomePageMessageModel {
	private List<HomePageMessageModel01> create;
	private List<HomePageMessageModel01> join;
	/**
	 * From here the four lists share one element type, unlike create and join above.
	 */
	private List<HomePageMessageModel02> hudong;
	private List<HomePageMessageModel02> huyu;
	private List<HomePageMessageModel02> huzhu;
	private List<HomePageMessageModel02> huhui;
	/**
	 * Kept as a string; callers must parse it before comparing or adding.
	 */
	private String notice_num;
	private String question_num;
	
	public List<HomePageMessageModel01> getCreate() {
		return create;
	}
	public void setCreate(List<HomePageMessageModel01> create) {
		this.create = create;
	}
	public List<HomePageMessageModel01> getJoin() {
		return join;
	}
	public void setJoin(List<HomePageMessageModel01> join) {
		this.join = join;
	}
	public List<HomePageMessageModel02> getHudong() {
		return hudong;
	}
	public void setHudong(List<HomePageMessageModel02> hudong) {
		this.hudong = hudong;
	}
	public List<HomePageMessageModel02> getHuyu() {
		return huyu;
	}
	public void setHuyu(List<HomePageMessageModel02> huyu) {
		this.huyu = huyu;
	}
	public List<HomePageMessageModel02> getHuzhu() {
		return huzhu;
	}
	public void setHuzhu(List<HomePageMessageModel02> huzhu) {
		this.huzhu = huzhu;
	}
	public List<HomePageMessageModel02> getHuhui() {
		return huhui;
	}
	public void setHuhui(List<HomePageMessageModel02> huhui) {
		this.huhui = huhui;
	}
	public String getNotice_num() {
		return notice_num;
	}
	public void setNotice_num(String notice_num) {
		this.notice_num = notice_num;
	}
	public String getQuestion_num() {
		return question_num;
	}
	public void setQuestion_num(String question_num) {
		this.question_num = question_num;
	}

}
