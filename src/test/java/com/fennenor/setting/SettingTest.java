/*
 * Robolectric tests for the settings screens, run against the backend: the menu rows, the tag
 * list, changing a password and the blacklist. Each test makes a fresh user with newUser and signs
 * in. It drives the activity with clicks and text, then checks the result three ways: toasts, the
 * intents the activity started, and the backend's own answers through post. Password changes go
 * through change. The user array is indexed consistently: u[0] is the user id, u[1] the token,
 * u[2] the login name and u[3] the plain password.
 */
package com.fennenor.setting;

import static com.jinlin.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.activity.TabsAty;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.ixvator.android.LoginActivity;
import com.jinlin.android.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * Fills the old, new and repeated password fields, then clicks submit. The text must be set
	 * first, because the click is what reads all three fields.
	 */
	static void change(ChangePasswordAty a, String old, String pw, String again) {
		((EditText) a.findViewById(R.id.old)).setText(old);
		((EditText) a.findViewById(R.id.new_pw)).setText(pw);
		((EditText) a.findViewById(R.id.renew_pw)).setText(again);
		a.findViewById(R.id.submit_pw).performClick();
	}

	// 设置: 修改密码, 服务条款, 可选标签 各自打开; 标签页列出分组的标签
	@Test
	public void settingsRowsOpenTheirScreensAndTagsShowTheirList() throws Exception {
		signIn(newUser("程远", "2"));
		Setting_homePageAty a = open(Setting_homePageAty.class, null);
		int[] rows = { R.id.setting_password, R.id.setting_term, R.id.setting_tags };
		Class<?>[] screens = { ChangePasswordAty.class, ServiceTermAty.class, DisplayTagsAty.class };
		String[] labels = { "修改密码", "服务条款", "可选标签" };
		// The three arrays are parallel. For each i, the row must show labels[i], and clicking it
		// must start screens[i].
		for (int i = 0; i < 3; i++) {
			assertEquals(labels[i], text(a, rows[i]));
			a.findViewById(rows[i]).performClick();
			started(a, screens[i]);
		}
		// The title bar's back button just finishes the settings page.
		a.findViewById(R.id.left_btn).performClick();
		assertTrue(a.isFinishing());

		DisplayTagsAty t = open(DisplayTagsAty.class, null);
		ExpandableListView lv = (ExpandableListView) t.findViewById(R.id.expandableListView);
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		// The expected last child comes from the activity's own childs table rather than a
		// literal. The test therefore checks the adapter wiring, not the wording.
		assertEquals(4, ad.getGroupCount());
		assertEquals("小区互动", ((TextView) ad.getGroupView(0, false, null, lv)).getText().toString());
		assertEquals(3, ad.getChildrenCount(3));
		assertEquals(t.childs[3][2], ((TextView) ad.getChildView(3, 2, true, null, lv)).getText().toString());
	}

	// 修改密码: 旧密码错、新旧相同、两次不一致、新密码不是6-12位被拒; 成功后要重新登录, 新密码能登录
	@Test
	public void changePassword() throws Exception {
		String[] u = newUser("程明", "2");
		signIn(u);
		final ChangePasswordAty a = open(ChangePasswordAty.class, null);
		assertEquals("修改密码", text(a, R.id.center_title));
		change(a, "wrong99", "newpass1", "newpass1");
		assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
		// Each rejected attempt differs from a passing one in a single field. Here old and new are
		// the same, so "same as old" is the rule that trips.
		change(a, u[3], u[3], u[3]);
		assertEquals("新密码不能同原密码相同", ShadowToast.getTextOfLatestToast());
		change(a, u[3], "newpass1", "newpass2");
		assertEquals("新密码的两次输入不一致", ShadowToast.getTextOfLatestToast());
		// "short" has 5 characters and "muchtoolong13" has 13. Both fall outside the 6 to 12
		// range.
		change(a, u[3], "short", "short");
		assertEquals("密码是6-12位数字或字母", ShadowToast.getTextOfLatestToast());
		change(a, u[3], "muchtoolong13", "muchtoolong13");
		assertEquals("密码是6-12位数字或字母", ShadowToast.getTextOfLatestToast());
		// None of the five rejected attempts may start any activity.
		assertNull(shadowOf(a).getNextStartedActivity());

		change(a, u[3], "newpass1", "newpass1");
		toast("修改成功,请重新登录");
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// After success the stored token reads back as "-1", the default passed in, so the session
		// is dropped locally.
		assertEquals("-1", SettingUtils.getInstance(a).getValue("access_token", "-1"));
		// The old password, sent encrypted the same way the app sends it, now gets code 102 from
		// toLogin.
		assertEquals(102, post("toLogin", "username", u[2], "password", Utils.encryption(u[3])).getInt("code"));
		// The login screen is opened with the exact intent that a started for result. That intent
		// is reused below to deliver the result back.
		final LoginActivity l = open(LoginActivity.class, login.intent);
		((EditText) l.findViewById(R.id.email)).setText(u[2]);
		((EditText) l.findViewById(R.id.password)).setText("newpass1");
		l.findViewById(R.id.login).performClick();
		until(() -> l.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// 从登录页返回: 回到主页面
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
		started(a, TabsAty.class);
		assertTrue(a.isFinishing());
	}

	// 黑名单: 列出拉黑的近邻, 取消拉黑一个
	@Test
	public void blacklistListsAndRemoves() throws Exception {
		// me blacklists y and then z with type "1". Clearing z's age makes z's row show an empty
		// age text.
		String[] me = newUser("程亮", "2"), y = newUser("吵闹", "2"), z = newUser("推销", "2");
		post("operating_Blacklist", "token", me[1], "type", "1", "user_id", y[0]);
		post("operating_Blacklist", "token", me[1], "type", "1", "user_id", z[0]);
		post("updataUserInfomationNew", "token", z[1], "age", "");
		signIn(me);
		final Blacklist_obtainListAty a = open(Blacklist_obtainListAty.class, null);
		final ListView lv = (ListView) a.findViewById(R.id.black_listview);
		assertEquals("拉黑的近邻", text(a, R.id.center_title));
		// The four adapter positions are the header, the two blocked users and the footer. Real
		// rows are therefore at indexes 1 and 2.
		until(() -> lv.getAdapter().getCount() == 4); // 头、尾各一行
		assertEquals(View.GONE, a.findViewById(R.id.listImage).getVisibility());
		// z, blocked second, comes out first.
		View first = lv.getAdapter().getView(1, null, lv), second = lv.getAdapter().getView(2, null, lv);
		assertEquals("推销", text(first, R.id.black_lv_item_name));
		assertEquals("", text(first, R.id.black_lv_item_sex));
		assertEquals("吵闹", text(second, R.id.black_lv_item_name));
		assertEquals(Utils.paserAge(1), text(second, R.id.black_lv_item_sex));
		// Unblocking y takes the count from 4 to 3, and z moves up to index 1.
		second.findViewById(R.id.black_lv_item_check).performClick();
		until(() -> lv.getAdapter().getCount() == 3);
		assertEquals("推销", text(lv.getAdapter().getView(1, null, lv), R.id.black_lv_item_name));
		// The backend agrees: only z is left on the list.
		JSONArray b = post("getBlackList", "token", me[1]).getJSONArray("data");
		assertEquals(1, b.length());
		assertEquals(z[0], b.getJSONObject(0).getString("user_id"));
	}
}
