package com.jinlin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.jinlin.android.R;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.concurrent.Callable;

/** Test helpers: talk to the REST replacement directly and wait for the app's answers. */
public class Backend {
	public static String url() {
		return RuntimeEnvironment.getApplication().getString(R.string.api_url);
	}

	public static JSONObject post(String method, String... nv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < nv.length; i += 2)
			body.append(i > 0 ? "&" : "").append(nv[i]).append('=').append(URLEncoder.encode(nv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(url() + method).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		return new JSONObject(read(c.getInputStream()));
	}

	/** The last SMS code the server "sent" to this phone. */
	public static String sms(String phone) throws Exception {
		return read(new URL(url() + "sms?phone=" + phone).openStream()).trim();
	}

	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toString("UTF-8");
	}

	/** Runs the main looper until cond holds (15 s at most). */
	public static void until(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			Thread.sleep(20);
		}
	}

	public static String newPhone() {
		return "139" + (10000000 + new Random().nextInt(89999999));
	}

	/** A registered neighbour: {user_id, token, phone, password}. */
	public static String[] newUser(String nickname, String nid) throws Exception {
		String phone = newPhone(), password = "secret" + phone.substring(7);
		post("obtainPhoneRegistrationVerificationCode", "phone", phone);
		post("validation_Message_Legal", "phone", phone, "code", sms(phone));
		JSONObject t = post("createAccount", "phone", phone, "password", Utils.encryption(password)).getJSONObject("data");
		String token = t.getString("token");
		post("updataUserInfomationNew", "token", token, "nickname", nickname, "photo", url() + "userPhoto/0.jpeg",
				"age", "1", "sex", "1", "phone", phone, "nid", nid, "louhao", "3");
		return new String[] { t.getString("user_id"), token, phone, password };
	}

	/** Signs the user in as LoginActivity does. */
	public static void signIn(String[] user) throws Exception {
		JSONObject t = post("toLogin", "username", user[2], "password", Utils.encryption(user[3])).getJSONObject("data");
		SettingUtils s = SettingUtils.getInstance(null);
		for (String k : new String[] { "refresh_token", "create_time", "expire_time", "user_id" })
			s.saveValue(k, t.getString(k));
		s.saveValue("access_token", t.getString("token"));
		s.saveValue("pwd", user[3]);
	}
}
