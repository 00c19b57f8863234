package com.jinlin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.jinlin.android.R;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

/** Test helpers: talk to the REST replacement directly and wait for the app's answers. */
public class Backend {
	/**
	 * Method names and paths are appended directly to this value, so it must end with "/".
	 */
	public static String url() {
		return RuntimeEnvironment.getApplication().getString(R.string.api_url);
	}

	/**
	 * nv alternates names and values, and an odd count throws on the last name. Values are
	 * URL-encoded as UTF-8; names are not. Example: ("toLogin", "username", "139…", "password",
	 * "x") posts "username=139…&password=x". setDoOutput makes the request a POST. A non-2xx
	 * answer throws from getInputStream.
	 */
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
		// trim drops the line break that may follow the code in the response.
		return read(new URL(url() + "sms?phone=" + phone).openStream()).trim();
	}

	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stream is closed after everything has been copied.
		in.transferTo(out);
		in.close();
		return out.toString("UTF-8");
	}

	/** Runs the main looper until cond holds (15 s at most). */
	public static void until(Callable<Boolean> cond) throws Exception {
		// Each round first runs the main looper, then checks cond, so a condition already true
		// returns at once. The condition is checked once more after the 15 s deadline before
		// giving up. The 20 ms sleep lets network threads progress between rounds.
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
		// nextInt gives 0..89999998, so the suffix is 10000000..99999998. The result is always 11
		// digits, e.g. 0 gives "13910000000". Numbers are random, not guaranteed unique.
		return "139" + (10000000 + new Random().nextInt(89999999));
	}

	/** A registered neighbour: {user_id, token, phone, password}. */
	public static String[] newUser(String nickname, String nid) throws Exception {
		// The password is "secret" plus the last four digits, e.g. "13912345678" gives
		// "secret5678". At ten characters it passes the six-character minimum.
		String phone = newPhone(), password = "secret" + phone.substring(7);
		// Request, then validate, then create: the same order as the app's registration screens.
		post("obtainPhoneRegistrationVerificationCode", "phone", phone);
		post("validation_Message_Legal", "phone", phone, "code", sms(phone));
		// The server gets the encrypted password. The returned array keeps the plain one so tests
		// can type it.
		JSONObject t = post("createAccount", "phone", phone, "password", Utils.encryption(password)).getJSONObject("data");
		String token = t.getString("token");
		post("updataUserInfomationNew", "token", token, "nickname", nickname, "photo", url() + "userPhoto/0.jpeg",
				"age", "1", "sex", "1", "phone", phone, "nid", nid, "louhao", "3");
		return new String[] { t.getString("user_id"), token, phone, password };
	}

	/** Signs the user in as LoginActivity does. */
	public static void signIn(String[] user) throws Exception {
		JSONObject t = post("toLogin", "username", user[2], "password", Utils.encryption(user[3])).getJSONObject("data");
		// Writes the same keys the login test checks. The server's "token" is stored as
		// access_token.
		SettingUtils s = SettingUtils.getInstance(null);
		for (String k : new String[] { "refresh_token", "create_time", "expire_time", "user_id" })
			s.saveValue(k, t.getString(k));
		s.saveValue("access_token", t.getString("token"));
		s.saveValue("pwd", Utils.encryption(user[3]));
	}

	/** The user's notifications, newest first. */
	public static JSONArray notes(String[] u) throws Exception {
		// Only the latest 50 are fetched, so noted() cannot see older ones.
		return post("GetNotification", "token", u[1], "num", "50").getJSONArray("data");
	}

	/** Whether the user has a notification of this type about this id. */
	public static boolean noted(String[] u, String type, String id) throws Exception {
		JSONArray l = notes(u);
		for (int i = 0; i < l.length(); i++)
			if (type.equals(l.getJSONObject(i).getString("type"))
					&& id.equals(l.getJSONObject(i).getJSONObject("message").getString("messageID")))
				return true;
		return false;
	}

	/** A title that earlier tests are unlikely to have used. */
	public static String unique(String s) {
		// Up to six digits from the clock. Repeats are unlikely but possible.
		return s + System.nanoTime() % 1000000;
	}

	/** A connected XMPP client (another phone). */
	public static XMPPConnection xmpp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectionConfiguration cc = new ConnectionConfiguration(app.getString(R.string.xmpp_host),
				Integer.parseInt(app.getString(R.string.xmpp_port)), app.getString(R.string.xmpp_domain));
		cc.setTruststorePath(app.getString(R.string.xmpp_truststore));
		cc.setSASLAuthenticationEnabled(false);
		XMPPConnection c = new XMPPConnection(cc);
		c.connect();
		return c;
	}

	/** Another phone signed in to the user's chat account (made the first time, as registration does). */
	public static XMPPConnection phone(String uid) throws Exception {
		XMPPConnection c = xmpp();
		// createAccount throws once the account exists, so calling phone() twice for one uid still
		// signs in.
		try {
			c.getAccountManager().createAccount(Utils.opAccount(uid), Utils.opPsw(uid));
		} catch (XMPPException e) { // 已经有了
		}
		// The "phone" resource keeps this session apart from the app's own session on the same
		// account.
		c.login(Utils.opAccount(uid), Utils.opPsw(uid), "phone");
		return c;
	}

	/** The screen, started with this intent (null: none) and set up as Android would. */
	public static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() drives the screen through create, start and resume, and makes it visible.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The intent of the next screen a started, which must be c. */
	public static Intent started(Activity a, Class<?> c) {
		// Consumes the recorded intent. If a started nothing, i is null and this throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The next screen a started, which must be c, opened. */
	public static <T extends Activity> T next(Activity a, Class<T> c) {
		return open(c, started(a, c));
	}

	/** Answers a's next startActivityForResult; returns the intent it started. */
	public static Intent answer(Activity a, int result, Intent data) {
		// Consumes the recorded request. Throws if none was made.
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(i, result, data);
		return i;
	}

	/** Answers it with what the started screen returned. */
	public static Intent answer(Activity a, Activity started) {
		return answer(a, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	/** The text of a TextView. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of a TextView under v (a list row). */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The first view under v (v too) showing this text, or null. */
	public static View find(View v, String text) {
		// Depth-first and exact match; the first hit in child order wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), text);
			if (r != null)
				return r;
		}
		return null;
	}

	/** Taps the view showing this text in the dialog shown last. */
	public static void choose(String text) {
		// Throws if no view in the dialog shows this text.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
	}

	/** choose(text), then runs what the tap queued (an AlertDialog's buttons post their clicks). */
	public static void tapDialog(String text) {
		choose(text);
		idle();
	}

	/** Runs what the main looper has queued. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for this toast. */
	public static void toast(final String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The tabs in order: label -> the activity its content starts. */
	public static Map<String, String> tabs(TabActivity a) {
		// LinkedHashMap keeps the tabs in their order.
		Map<String, String> r = new LinkedHashMap<String, String>();
		TabHost h = a.getTabHost();
		for (int i = 0;; i++) {
			h.setCurrentTab(i);
			String tag = h.getCurrentTabTag();
			if (tag == null)
				return r;
			r.put(tag, shadowOf(shadowOf(h).getSpecByTag(tag)).getContentAsIntent().getComponent().getClassName());
		}
	}

	/** For the camera: storage is mounted, and the media store hands back the file it scans. */
	public static void camera() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registering under the media store's authority routes the camera's media store calls
		// here.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** The phone's media store: scanning the file the camera is to write hands the file back. */
	public static class Media extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
