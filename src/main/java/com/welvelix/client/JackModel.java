/*
 * Holds one multi-user chat room object behind a getter and setter.
 */
package com.welvelix.client;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class JackModel {
	private MultiUserChat rMuc;

	public MultiUserChat getrMuc() {
		return rMuc;
	}

	public void setrMuc(MultiUserChat rMuc) {
		this.rMuc = rMuc;
	}

}
