/*
 * Builds a request that shares a web link, with a fixed title and the caller's description,
 * through the IWXAPI handed to the constructor.
 */
package com.fennenor.util;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/** 把网页链接分享到微信, 结果回到调用页的 onResp */
public class WXUtil {
	private IWXAPI api;

	public WXUtil(Context context, IWXAPI api) {
		this.api = api;
	}

	public void ShareWX(String url, String description) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = new WXWebpageObject(url);
		msg.title = "近邻";
		msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current milliseconds give each request its own transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = 0;// 0: 发给好友
		api.sendReq(req);
	}
}
