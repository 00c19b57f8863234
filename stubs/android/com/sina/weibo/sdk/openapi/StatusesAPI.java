// Stand-in for the Sina Weibo SDK's StatusesAPI: the app only constructs it
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class StatusesAPI {
	public StatusesAPI(Oauth2AccessToken token) {
	}
}
