// Stand-in for the WeChat SDK's WXAPIFactory: no WeChat app; a request is kept as sent (lastReq)
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	public static BaseReq lastReq;// 最近一次发出的请求（测试用）

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// Never calls the handler; the WeChat SDK passes WeChat's reply to its onResp.
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}
		};
	}
}
