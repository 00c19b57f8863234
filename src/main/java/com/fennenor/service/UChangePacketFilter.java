/*
 * Decides which incoming packets reach the chat listener that ChatService registers with it. It
 * accepts chat messages that have a body, group chat and normal messages, and presence packets for
 * subscription requests, approvals, refusals, removals and going offline. It rejects error and
 * headline messages, other presence types and every other packet kind. For chat messages, the JSON
 * parsing and Base64 decoding only feed the log, and any failure there is caught without changing
 * the answer.
 */
package com.fennenor.service;

import android.util.Base64;
import android.util.Log;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是加好友状态监听
 * */
public class UChangePacketFilter implements PacketFilter {

	@Override
	public boolean accept(Packet packet) {
		if (packet instanceof Message) { // 如果是消息
			Message msg = (Message) packet;
			if (msg.getType().equals(Message.Type.chat) && msg.getBody() != null) { // 好友间聊天(没有内容的如输入状态不要)
				Log.i("kaka", "chat  body=" + msg.getBody());
				Log.i("kaka", "chat  fom=" + msg.getFrom());
				try {
					JSONObject jsonObject = new JSONObject(msg.getBody());
					String messageType= jsonObject.getString("messageType");
					Log.i("kaka", "chat="+messageType);
					// The whole body, not the messageType value, is decoded here, purely for
					// logging.
					byte[] b = Base64.decode(msg.getBody(),Base64.DEFAULT);
					String decoded = new String(b);
					Log.i("kaka", "chat=" + decoded);
				} catch (Exception e) { // 不是JSON, 或JSON里不是base64
					e.printStackTrace();
				}
				// Accepted whether the parsing above succeeded or threw.
				return true;

			} else if (msg.getType().equals(Message.Type.groupchat)) { // 公开群聊
				Log.i("kaka", " UChangePacketFilter   groupchat="
						+ msg.getBody());
				Log.i("kaka", " UChangePacketFilter   groupchatgetFrom="
						+ msg.getFrom());
				return true; //群聊
			} else if (msg.getType().equals(Message.Type.error)) { // 消息错误
				Log.i("svctrace", "error=" + msg.getBody());
				return false;
			} else if (msg.getType().equals(Message.Type.headline)) { // 并不是重要的或者无法修改的
				Log.i("svctrace", "headline=" + msg.getBody());
				return false;
			} else if (msg.getType().equals(Message.Type.normal)) { // 用于将不需要回复（或者描述的是请求某些事情）的消息投递到一个大收件箱。
				Log.i("svctrace", "normal=" + msg.getBody());
				return true;
			} else if (msg.getType().equals(Message.Type.headline)) {
				Log.i("meizi", "离线normal=" + msg.getBody());
				return true;
			}

		} else if (packet instanceof Presence) { // 如果是出席信息
			Presence presence = (Presence) packet;

			if (presence.getType().equals(Presence.Type.subscribe)) {
				// 接收方收到好友添加的请求
				Log.i("svctrace", "好友申请=" + presence.getFrom());
				return true;
			} else if (presence.getType().equals(Presence.Type.subscribed)) {
				// 接收方同意添加好友的后会给一个反馈
				Log.i("svctrace", "同意添加好友=" + presence.getFrom());
				return true;
			} else if (presence.getType().equals(Presence.Type.unsubscribe)) {
				// 接收方拒绝添加好友的信息
				Log.i("svctrace", "拒绝添加好友=" + presence.getFrom());
				return true;
			} else if (presence.getType().equals(Presence.Type.unsubscribed)) {
				// 好友被删除
				Log.i("svctrace", "删除好友=" + presence.getFrom());
				return true;
			} else if (presence.getType().equals(Presence.Type.unavailable)) { // 好友下线（只是针对好友，自己下线系统自动监测不必程序操作）
				Log.i("svctrace", "好友下线=" + presence.getFrom());
				return true;
			}
		}

		else { // iq消息不做处理
			return false;
		}

		// Presence types without a branch above, such as available, end here and are rejected.
		return false;
	}
}
