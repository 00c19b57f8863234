/*
 * Pairs a jid with its unread-message count, both held as strings; fields are set through the
 * two-argument constructor or the setters.
 */
package com.fennenor.model;

public class Person_unread_msgModle   {
	
	private String jid;
	private String count;
	
	public Person_unread_msgModle() {
	}
	
	public Person_unread_msgModle(String jid, String count) {
		super();
		this.jid = jid;
		this.count = count;
	}

	public String getJid() {
		return jid;
	}
	public void setJid(String jid) {
		this.jid = jid;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	
	

}
