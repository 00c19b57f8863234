/*
 * Gson target for the message body: id, name and expiry time as strings, a had_attention flag that
 * stays false when absent, and nested extra data.
 */
package com.fennenor.model;

/**
 * MessageModel.message 消息内容
 */
public class MessageContentModel {
	private String messageID;
	private String messageName;
	private String expireTime;
	private boolean had_attention;
	private MessageExtraModel extraMessage;
	public String getMessageID() {
		return messageID;
	}
	public String getMessageName() {
		return messageName;
	}
	public String getExpireTime() {
		return expireTime;
	}
	public boolean isHad_attention() {
		return had_attention;
	}
	public MessageExtraModel getExtraMessage() {
		return extraMessage;
	}
}
