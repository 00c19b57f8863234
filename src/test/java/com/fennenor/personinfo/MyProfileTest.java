/*
 * Checks the signed-in user's own profile screen against the backend. profile opens it and waits
 * until the name field is filled from the server. One test edits every field, including the
 * community via a returned result, tags via the picker activity and the photo via gallery and
 * crop. It then leaves, verifies the stored values and reopens. Others cover refusing an empty
 * name, a failed photo upload with a rejected token, and logging out after a token refresh.
 */
package com.fennenor.personinfo;

import static com.jinlin.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.activity.TabsAty;
import com.fennenor.citylist.CityList;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.ixvator.android.LoginActivity;
import com.jinlin.android.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {
	static Person_homePageAty profile() throws Exception {
		final Person_homePageAty a = open(Person_homePageAty.class, null);
		until(() -> text(a, R.id.name_edt).length() > 0);
		return a;
	}

	// 我的资料: 显示服务器的值; 改名字、性别、年龄、电话、小区、标签、头像, 离开时保存, 再打开从服务器读回
	@Test
	public void viewAndEditMyProfile() throws Exception {
		String[] me = newUser("小林", "1");
		// One tag, so the grid starts with a single cell and grows to two after the picker.
		post("AttentionTag", "token", me[1], "ids", "1001");
		signIn(me);
		final Person_homePageAty a = profile();
		assertEquals("小林", text(a, R.id.name_edt));
		assertEquals("男", text(a, R.id.sex_edt));
		assertEquals("20-29岁", text(a, R.id.age_edt));
		// Loaded from the server with one space between community and floor; after a local pick
		// the field shows two.
		assertEquals("望京西园 3", text(a, R.id.location_comm_assignment));
		assertEquals(me[2], text(a, R.id.tel_edt));
		GridView tags = (GridView) a.findViewById(R.id.my_GridView);
		assertEquals("健身房", ((TextView) tags.getAdapter().getView(0, null, tags)).getText().toString());

		((EditText) a.findViewById(R.id.name_edt)).setText("林小姐");
		a.findViewById(R.id.select_sex).performClick();
		choose("女");
		a.findViewById(R.id.select_age).performClick();
		choose("30-39岁");
		String tel = newPhone();
		((EditText) a.findViewById(R.id.tel_edt)).setText(tel);
		a.findViewById(R.id.select_comm).performClick();
		// Plays the community list's result. answer returns the intent that asked for it, which
		// must have targeted CityList.
		Intent place = new Intent().putExtra("NID", "2").putExtra("NNAME", "北苑家园").putExtra("LUOHAO", "5");
		assertEquals(CityList.class.getName(), answer(a, Activity.RESULT_OK, place).getComponent().getClassName());
		assertEquals("北苑家园  5", text(a, R.id.location_comm_assignment));

		a.findViewById(R.id.cotegroy).performClick();
		// Opens the picker with the exact intent the profile requested, so its extras match a real
		// launch.
		MyExpandListViewAty t = open(MyExpandListViewAty.class, shadowOf(a).peekNextStartedActivityForResult().intent);
		idle();
		((View) find(t.getWindow().getDecorView(), "瑜伽").getParent()).findViewById(R.id.picxx).performClick();
		t.findViewById(R.id.right_btn).performClick();
		answer(a, Activity.RESULT_OK, shadowOf(t).getResultIntent());
		assertEquals(2, tags.getAdapter().getCount());

		ImageView head = (ImageView) a.findViewById(R.id.head_portrait);
		// Kept so the upload can be detected by the drawable being replaced, compared by identity.
		final Drawable before = head.getDrawable();
		head.performClick();
		choose("图片库");
		Uri picked = Uri.parse("content://gallery.example/photo/1");
		answer(a, Activity.RESULT_OK, new Intent().setData(picked));
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
		// The crop request must carry the picked gallery URI as its data.
		assertEquals(picked, answer(a, Activity.RESULT_OK, cropped).getData());
		until(() -> head.getDrawable() != before);

		a.findViewById(R.id.left_btn).performClick();
		until(() -> a.isFinishing());
		assertEquals("更新信息成功", ShadowToast.getTextOfLatestToast());
		JSONObject p = post("obtain_User_Information", "token", me[1]).getJSONObject("data");
		assertEquals("林小姐", p.getString("nickname"));
		// The server stores the chosen options as codes: "2" for the second sex option and "2" for
		// the 30-39 age range.
		assertEquals("2", p.getString("sex"));
		assertEquals("2", p.getString("age"));
		assertEquals(tel, p.getString("phone"));
		assertEquals("2", p.getString("neighborhoods_id"));
		assertEquals("5", p.getString("floor_num"));
		// Compared as sets because the order of the comma-joined tag ids is not fixed.
		assertEquals(new HashSet<String>(Arrays.asList("1001", "1021")),
				new HashSet<String>(Arrays.asList(p.getString("attention_tags").split(","))));
		assertTrue(p.getString("photo").startsWith(url() + "img/"));

		Person_homePageAty again = profile();
		assertEquals("林小姐", text(again, R.id.name_edt));
		assertEquals("女", text(again, R.id.sex_edt));
		assertEquals("30-39岁", text(again, R.id.age_edt));
		assertEquals("北苑家园 5", text(again, R.id.location_comm_assignment));
	}

	// 没填年龄的资料也能打开; 没有名字不能保存, 留在本页; 头像上传失败有提示
	@Test
	public void leavingWithoutANameIsRefused() throws Exception {
		String[] me = newUser("小陈", "1");
		post("updataUserInfomationNew", "token", me[1], "age", "");
		signIn(me);
		Person_homePageAty a = profile();
		// A profile with no age opens with an empty age field rather than failing.
		assertEquals("", text(a, R.id.age_edt));
		((EditText) a.findViewById(R.id.name_edt)).setText("");
		a.findViewById(R.id.left_btn).performClick();
		assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The refused save must leave the server's nickname unchanged.
		assertEquals("小陈", post("obtain_User_Information", "token", me[1]).getJSONObject("data").getString("nickname"));
		// 服务器已不认的token: 头像上传答错误码, 提示失败
		SettingUtils.getInstance(null).saveValue("access_token", "revoked");
		// Opened without waiting for load, since the revoked token would keep the fields empty.
		Person_homePageAty b = open(Person_homePageAty.class, null);
		b.findViewById(R.id.head_portrait).performClick();
		choose("图片库");
		answer(b, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/photo/1")));
		answer(b, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		until(() -> ShadowToast.showedToast("上传失败"));
	}

	// 注销: 登录信息清掉(新浪微博的也退出), 打开登录页; 从登录页返回到主页面. token快过期: 先刷新, 页面不留在"正在加载..."
	@Test
	public void logOut() throws Exception {
		signIn(newUser("小孙", "1"));
		final SettingUtils s = SettingUtils.getInstance(null);
		final String refresh = s.getValue("refresh_token", "-1");
		// An hour before expiry, so opening the screen refreshes the token before loading.
		s.saveValue("expire_time", "" + (Utils.getTime() + 3600));
		Oauth2AccessToken weibo = new Oauth2AccessToken();
		weibo.setToken("weibo-token");
		weibo.setExpiresTime(System.currentTimeMillis() + 3600000);
		// A weibo session is saved so that logout can be checked to clear it as well.
		SettingUtils.writeAccessToken(null, weibo);
		Person_homePageAty a = open(Person_homePageAty.class, null);
		until(() -> !refresh.equals(s.getValue("refresh_token", "-1")));
		// The loading dialog must be closed once the refresh and the load complete.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.cancellation).performClick();
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		// Each key reading back as the "-1" default means it was removed.
		for (String k : new String[] { "access_token", "refresh_token", "expire_time", "user_id", "pwd" })
			assertEquals(k, "-1", s.getValue(k, "-1"));
		idle();
		assertEquals("", SettingUtils.readAccessToken(a).getToken());
		// Answering the login page with no data must bring up the tab screen.
		assertEquals(LoginActivity.class.getName(), answer(a, Activity.RESULT_OK, null).getComponent().getClassName());
		started(a, TabsAty.class);
	}
}
