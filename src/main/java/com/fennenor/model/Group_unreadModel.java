/*
 * Pairs a jid string with a num string, both stored and returned unchanged.
 */
package com.fennenor.model;

public class Group_unreadModel {
	private String jid;
	private String num;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

}
