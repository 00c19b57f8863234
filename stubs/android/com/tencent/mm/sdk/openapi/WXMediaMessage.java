// Stand-in for the WeChat SDK's WXMediaMessage: what a share shows
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title, description;
	public WXWebpageObject mediaObject;
}
