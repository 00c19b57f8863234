/*
 * Holds one static XMPP connection shared by all callers and hands it out through the synchronized
 * getConnection. Each call first disconnects a session logged in as an account other than the one
 * derived from the stored user_id. It then builds and connects a fresh connection that requires
 * TLS if none is live, and finally logs in when a user id is stored. A failed connection returns
 * null; a failed login only logs and returns the unauthenticated connection.
 */
package com.welvelix.client.util;

import android.util.Log;

import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.jinlin.android.R;
import com.welvelix.client.XXApp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;

/** 聊天服务器的共用连接: 已连接, 有用户登录时以该用户登录 */
public class XmppTool {
	private static XMPPConnection connection;

	public static synchronized XMPPConnection getConnection() {
		XXApp app = XXApp.getInstance();
		// -1 is the default when no user is stored, and it makes the login step below be skipped.
		String uid = SettingUtils.getInstance(app).getValue("user_id", "-1");
		try {
			// 换了用户: 断开重连
			if (connection != null && connection.isAuthenticated()
					&& !StringUtils.parseName(connection.getUser()).equals(Utils.opAccount(uid))) {
				connection.disconnect();
			}
			if (connection == null || !connection.isConnected()) {
				ConnectionConfiguration config = new ConnectionConfiguration(app.getString(R.string.xmpp_host),
						Integer.parseInt(app.getString(R.string.xmpp_port)), app.getString(R.string.xmpp_domain));
				config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
				config.setTruststorePath(app.getString(R.string.xmpp_truststore)); // 服务器证书要在其中
				config.setSASLAuthenticationEnabled(false);
				config.setSendPresence(false); // ChatService加好监听后才上线, 离线消息不丢
				connection = new XMPPConnection(config);
				connection.connect();
			}
		} catch (Exception e) {
			Log.e("XmppTool", "connect: " + e);
			return null;
		}
		if (!connection.isAuthenticated() && !Utils.IsNull(uid) && !uid.equals("-1")) {
			try {
				connection.login(Utils.opAccount(uid), Utils.opPsw(uid));
			} catch (Exception e) {
				Log.e("XmppTool", "login: " + e); // 可能还没注册
			}
		}
		return connection;
	}
}
