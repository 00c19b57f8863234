/*
 * Robolectric tests for account flows: two-step registration, its refusals, resetting a forgotten
 * password and its refusals. Each flow starts from LoginActivity or a registration or reset
 * screen, fills fields with type and clicks. next is used to open the screen the current one just
 * started. Verification codes are read with sms for a phone from newPhone or newUser. Results are
 * confirmed through toasts, the saved settings, backend login via toLogin and an XMPP login.
 */
package com.ixvator.android;

import static com.jinlin.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fennenor.activity.TabsAty;
import com.fennenor.personinfo.Person_homePageFirst_RegAty;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.jinlin.android.R;
import com.welvelix.client.util.XmppTool;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Opens the login screen with no intent.
	 */
	private LoginActivity login() {
		return open(LoginActivity.class, null);
	}

	// 两步注册: 验证码 -> 密码, 后台与聊天帐号都建好, 然后填个人资料
	@Test
	public void registerInTwoSteps() throws Exception {
		LoginActivity l = login();
		l.findViewById(R.id.new_userBtn).performClick();
		final RegiseredActivity one = next(l, RegiseredActivity.class);
		String phone = newPhone();
		type(one, R.id.editText1, phone);
		one.findViewById(R.id.verification_code).performClick();
		toast("已把验证码发到您的手机");
		// The code is read for the phone that just requested it, so it is the valid one.
		type(one, R.id.editText2, sms(phone));
		one.findViewById(R.id.button1).performClick();
		until(() -> one.isFinishing());
		assertEquals("通过认证", ShadowToast.getTextOfLatestToast());
		final RegiseredTwoActivity two = next(one, RegiseredTwoActivity.class);
		assertEquals(phone, text(two, R.id.tv_huo));
		type(two, R.id.editText2, "secret1");
		type(two, R.id.editText3, "secret1");
		two.findViewById(R.id.button1).performClick();
		until(() -> two.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The profile screen that follows registration receives the phone as an extra.
		assertEquals(phone, next(two, Person_homePageFirst_RegAty.class).getIntent().getStringExtra("phone"));
		String uid = SettingUtils.getInstance(two).getValue("user_id", "-1");
		assertEquals(Utils.encryption("secret1"), SettingUtils.getInstance(two).getValue("pwd", "-1"));// 修改密码时核对旧密码, 不存明文
		// Logging in on the backend with the encrypted password returns the same user id that was
		// saved locally.
		assertEquals(uid, post("toLogin", "username", phone, "password", Utils.encryption("secret1")).getJSONObject("data").get("user_id"));
		assertTrue(XmppTool.getConnection().isUsingTLS()); // 聊天连接加密
		XMPPConnection x = xmpp();
		// The chat account's name and password are both derived from the user id, through
		// Utils.opAccount and Utils.opPsw.
		x.login(Utils.opAccount(uid), Utils.opPsw(uid));
		assertTrue(x.isAuthenticated());
		x.disconnect();
	}

	@Test
	public void registrationRefusals() throws Exception {
		// Refusals run in order: empty phone, a 7-digit phone, an empty code, a code sent without
		// requesting one, and then a wrong code. The wrong code is the real one with "0" appended.
		RegiseredActivity one = open(RegiseredActivity.class, null);
		one.findViewById(R.id.verification_code).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(one, R.id.editText1, "1234567");
		one.findViewById(R.id.verification_code).performClick();
		assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());
		one.findViewById(R.id.button1).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// 没取验证码就提交; 取了但填错
		type(one, R.id.editText2, "123456");
		one.findViewById(R.id.button1).performClick();
		toast("请先获取验证码");
		String phone = newPhone();
		type(one, R.id.editText1, phone);
		one.findViewById(R.id.verification_code).performClick();
		toast("已把验证码发到您的手机");
		type(one, R.id.editText2, sms(phone) + "0");
		one.findViewById(R.id.button1).performClick();
		toast("请先获取验证码");
		// No rejected attempt moves on to step two.
		assertNull(shadowOf(one).getNextStartedActivity());

		// Step two is opened directly with the phone of an existing user, so only the final
		// submission is refused, by the server.
		Intent i = new Intent().putExtra("phone", newUser("老住户", "1")[2]);
		RegiseredTwoActivity two = open(RegiseredTwoActivity.class, i);
		two.findViewById(R.id.button1).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// 5 characters is below the 6 minimum, and 123456 against 123457 is a mismatch.
		type(two, R.id.editText2, "12345");
		two.findViewById(R.id.button1).performClick();
		assertEquals("密码不能小于6位", ShadowToast.getTextOfLatestToast());
		type(two, R.id.editText2, "123456");
		type(two, R.id.editText3, "123457");
		two.findViewById(R.id.button1).performClick();
		assertEquals("两次输入的密码不一样", ShadowToast.getTextOfLatestToast());
		type(two, R.id.editText3, "123456");
		two.findViewById(R.id.button1).performClick();
		toast("帐号已存在");
		assertFalse(two.isFinishing());
	}

	// 忘记密码: 手机号 + 验证码 -> 新密码 -> 用新密码登录
	@Test
	public void resetForgottenPassword() throws Exception {
		String[] u = newUser("孙七", "2");
		LoginActivity l = login();
		l.findViewById(R.id.btn_forget_pas).performClick();
		final ForgotPasswordAty forgot = next(l, ForgotPasswordAty.class);
		type(forgot, R.id.editText1, u[2]);
		forgot.findViewById(R.id.verification_code).performClick();
		toast("已把验证码发到您的手机");
		type(forgot, R.id.editText2, sms(u[2]));
		forgot.findViewById(R.id.button1).performClick();
		// The intent is peeked before next consumes it, so the reset screen's result can be
		// delivered back. forgot then finishes.
		Intent resetIntent = shadowOf(forgot).peekNextStartedActivity();
		final ResetPasswordAty reset = next(forgot, ResetPasswordAty.class);
		type(reset, R.id.editText1, "newsecret");
		type(reset, R.id.editText2, "newsecret");
		reset.findViewById(R.id.login).performClick();
		until(() -> reset.isFinishing());
		assertEquals("密码重设成功,请登录", ShadowToast.getTextOfLatestToast());
		shadowOf(forgot).receiveResult(resetIntent, shadowOf(reset).getResultCode(), null);
		assertTrue(forgot.isFinishing());

		type(l, R.id.email, u[2]);
		type(l, R.id.password, u[3]);
		l.findViewById(R.id.login).performClick();
		// After the reset the old password is refused. The new one logs in and opens the tabs.
		toast("密码错误!");
		type(l, R.id.password, "newsecret");
		l.findViewById(R.id.login).performClick();
		toast("登录成功");
		started(l, TabsAty.class);
	}

	@Test
	public void resetRefusals() throws Exception {
		ForgotPasswordAty forgot = open(ForgotPasswordAty.class, null);
		// A 7-digit phone is refused before any code is requested.
		type(forgot, R.id.editText1, "1391234");
		forgot.findViewById(R.id.verification_code).performClick();
		assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());
		forgot.findViewById(R.id.button1).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(forgot).getNextStartedActivity());

		String[] u = newUser("周八", "2");
		// A real code is requested for u, but the reset screen gets a wrong one: the real code
		// with "0" appended.
		post("obtainPhoneRegistrationVerificationCode", "phone", u[2]);
		Intent i = new Intent().putExtra("phone", u[2]).putExtra("code", sms(u[2]) + "0");
		ResetPasswordAty reset = open(ResetPasswordAty.class, i);
		reset.findViewById(R.id.login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.editText1, "abcdef");
		type(reset, R.id.editText2, "abcdeg");
		reset.findViewById(R.id.login).performClick();
		assertEquals("两次输入的密码不相同", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.editText2, "abcdef");
		reset.findViewById(R.id.login).performClick();
		toast("修改失败");
		assertFalse(reset.isFinishing());
		// The failed reset leaves the old password working: toLogin answers code 0.
		assertEquals(0, post("toLogin", "username", u[2], "password", Utils.encryption(u[3])).getInt("code"));
	}
}
