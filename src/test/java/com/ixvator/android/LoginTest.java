/*
 * Robolectric tests that drive LoginActivity against the server named by the app's api_url string.
 * Backend helpers register fresh users there. The tests then type credentials, tap login and check
 * the toasts shown, the next activity started and the values saved in SettingUtils.
 */
package com.ixvator.android;

import static com.jinlin.Backend.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import com.fennenor.activity.TabsAty;
import com.fennenor.setting.ServiceTermAty;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.jinlin.android.R;
import com.welvelix.client.XXApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private LoginActivity login() {
		return open(LoginActivity.class, null);
	}

	/**
	 * Empty strings are allowed here so the field checks can be exercised.
	 */
	private void type(LoginActivity a, String user, String password) {
		((EditText) a.findViewById(R.id.email)).setText(user);
		((EditText) a.findViewById(R.id.password)).setText(password);
		a.findViewById(R.id.login).performClick();
	}

	@Test
	public void startShowsLoginWithEmojiLoaded() {
		LoginActivity a = login();
		assertNotNull(a.findViewById(R.id.email));
		// The emoji map must already hold at least 81 entries under "nil" once the screen has
		// started.
		assertTrue(XXApp.mEmojiMap.get("nil").size() >= 81);
	}

	@Test
	public void loginSavesTokensAndOpensTabs() throws Exception {
		// u is {user_id, token, phone, password}, so u[2] and u[3] are what a person would type.
		String[] u = newUser("王五", "1");
		final LoginActivity a = login();
		type(a, u[2], u[3]);
		// The server answers asynchronously, so the main looper runs until the screen finishes,
		// for at most 15 s.
		until(() -> a.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		started(a, TabsAty.class);
		SettingUtils s = SettingUtils.getInstance(a);
		assertEquals(u[0], s.getValue("user_id", "-1"));
		// Only Utils.encryption of the password may be stored, never the typed text.
		assertEquals(Utils.encryption(u[3]), s.getValue("pwd", "-1")); // 不存明文
		// "-1" is the default for a missing key, so each of these four keys must have been saved.
		for (String k : new String[] { "access_token", "refresh_token", "create_time", "expire_time" })
			assertNotEquals(k, "-1", s.getValue(k, "-1"));
	}

	@Test
	public void loginRefusals() throws Exception {
		String[] u = newUser("赵六", "1");
		LoginActivity a = login();
		type(a, u[2], "wrong-password");
		toast("密码错误!");
		type(a, newPhone(), "whatever1");
		toast("该手机号没有注册!");
		// Clearing toasts means the two checks below see only new ones, read at once with no wait
		// for the server.
		ShadowToast.reset();
		type(a, "", "whatever1");
		assertEquals("手机/邮箱不能为空", ShadowToast.getTextOfLatestToast());
		type(a, u[2], "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// None of the four refusals may close the screen.
		assertFalse(a.isFinishing());
	}

	@Test
	public void termsButtonOpensServiceTerms() {
		LoginActivity a = login();
		a.findViewById(R.id.terms).performClick();
		started(a, ServiceTermAty.class);
	}
}
