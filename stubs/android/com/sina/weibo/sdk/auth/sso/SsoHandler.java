// Stand-in for the Sina Weibo SDK's SsoHandler: there is no Weibo client to sign in through, so no result comes back
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

public class SsoHandler {
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
