// Stand-in for the WeChat SDK's BaseReq
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
