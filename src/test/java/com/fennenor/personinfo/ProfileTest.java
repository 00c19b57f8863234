/*
 * Tests the first-run profile screen shown right after registration, against the backend.
 * registered goes through SMS verification, account creation and sign-in, fills u with phone, user
 * id and token, and opens the screen with the phone passed in. One test completes every field,
 * covering camera capture and crop, community and floor via the city list, tag toggling, and weibo
 * binding, then saves and checks the server. Others check the order of refusals on submit, and
 * that a token near expiry is refreshed first or sends the user to login.
 */
package com.fennenor.personinfo;

import static com.jinlin.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.fennenor.activity.TabsAty;
import com.fennenor.citylist.CityList;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.ixvator.android.LoginActivity;
import com.jinlin.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/** Just registered (RegiseredTwoActivity has saved the tokens): the profile screen, as it opens next. */
	private Person_homePageFirst_RegAty registered(String[] u) throws Exception {
		// u is filled in place: u[2] phone, u[0] user id, u[1] access token, while u[3] must
		// already hold the password.
		u[2] = newPhone();
		post("obtainPhoneRegistrationVerificationCode", "phone", u[2]);
		post("validation_Message_Legal", "phone", u[2], "code", sms(u[2]));
		// The password is sent through Utils.encryption, not as plain text.
		u[0] = post("createAccount", "phone", u[2], "password", Utils.encryption(u[3])).getJSONObject("data").getString("user_id");
		signIn(u);
		// The token is read back from settings because signIn stores it there.
		u[1] = SettingUtils.getInstance(null).getValue("access_token", "-1");
		return open(Person_homePageFirst_RegAty.class, new Intent().putExtra("phone", u[2]));
	}

	private Bitmap photo() {
		return Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
	}

	// 注册后完善资料: 头像(拍照->裁剪->上传), 姓名, 性别, 年龄, 小区楼号, 兴趣标签, 绑定微博, ✓ 保存
	@Test
	public void completeProfileAfterRegistering() throws Exception {
		String[] u = { null, null, null, "secret1" };
		final Person_homePageFirst_RegAty a = registered(u);
		assertEquals(u[2], ((EditText) a.findViewById(R.id.tel_edt)).getText().toString());

		// The camera option is taken with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.head_portrait).performClick();
		choose("照相");
		IntentForResult cam = shadowOf(a).peekNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		Uri shot = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a JPEG at the very path the app passed as EXTRA_OUTPUT, since the capture result
		// itself carries no data.
		FileOutputStream out = new FileOutputStream(shot.getPath());
		photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		answer(a, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(a).peekNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop must start from that same file.
		assertEquals(shot, crop.intent.getData());
		answer(a, Activity.RESULT_OK, new Intent().putExtra("data", photo()));
		// The upload's completion is observed through its "RegInfo" log entry.
		until(() -> !ShadowLog.getLogsForTag("RegInfo").isEmpty());

		((EditText) a.findViewById(R.id.name_edt)).setText("李雷");
		a.findViewById(R.id.select_sex).performClick();
		choose("女");
		a.findViewById(R.id.select_age).performClick();
		choose("30-39岁");
		assertEquals("女", text(a, R.id.sex_edt));
		assertEquals("30-39岁", text(a, R.id.age_edt));

		a.findViewById(R.id.select_comm).performClick();
		final CityList city = next(a, CityList.class);
		until(() -> ((ListView) city.findViewById(R.id.citylist)).getAdapter() != null);
		idle();
		// Choosing a community opens a dialog for the floor number; "12" is entered and confirmed.
		shadowOf((ListView) city.findViewById(R.id.citylist)).clickFirstItemContainingText("立水桥明珠");
		AlertDialog louhao = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(louhao).getView()).setText("12");
		louhao.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(city.isFinishing());
		answer(a, city);
		assertEquals("立水桥明珠  12", text(a, R.id.location_comm_assignment));

		a.findViewById(R.id.cotegroy).performClick();
		MyExpandListViewAty tags = next(a, MyExpandListViewAty.class);
		// tick toggles: yoga once is on, running twice is off, and cycling three times is on. With
		// the parcel tag added later, three tags remain.
		tick(tags, "瑜伽");
		tick(tags, "跑步");
		tick(tags, "跑步"); // 又取消
		tick(tags, "自行车");
		tick(tags, "自行车");
		tick(tags, "自行车"); // 取消后又选上
		ExpandableListView groups = (ExpandableListView) tags.findViewById(R.id.expandableListView);
		// Clicking a group header collapses the open groups; the next click expands the group that
		// holds the parcel tag.
		shadowOf(groups).clickFirstItemContainingText("互动"); // 收起前两组
		idle();
		shadowOf(groups).clickFirstItemContainingText("互娱");
		tick(tags, "代收快件");
		tags.findViewById(R.id.right_btn).performClick();
		assertTrue(tags.isFinishing());
		answer(a, tags);
		idle();
		GridView grid = (GridView) a.findViewById(R.id.my_GridView);
		assertEquals(3, grid.getChildCount());
		assertNotNull(find(grid, "瑜伽"));
		assertNotNull(find(grid, "自行车"));
		assertNotNull(find(grid, "代收快件"));

		a.findViewById(R.id.share_sina_checkbox).performClick();
		toast("授权成功");
		assertTrue(SettingUtils.readAccessToken(a).isSessionValid());

		a.findViewById(R.id.right_btn).performClick();
		until(() -> a.isFinishing());
		assertEquals("更新信息成功", ShadowToast.getTextOfLatestToast());
		started(a, TabsAty.class);

		JSONObject p = post("obtain_User_Information", "token", u[1]).getJSONObject("data");
		assertEquals("李雷", p.getString("nickname"));
		assertEquals("2", p.getString("sex"));
		assertEquals("2", p.getString("age"));
		assertEquals(u[2], p.getString("phone"));
		// The chosen community is stored by its id and name, with the floor as entered.
		assertEquals("6", p.getString("neighborhoods_id"));
		assertEquals("立水桥明珠", p.getString("neighbor_name"));
		assertEquals("12", p.getString("floor_num"));
		assertEquals(new HashSet<String>(Arrays.asList("1021", "1003", "3003")),
				new HashSet<String>(Arrays.asList(p.getString("attention_tags").split(","))));
		assertTrue(p.getString("photo").startsWith(url() + "img/"));
		// The uploaded photo URL must actually be served.
		assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(p.getString("photo")).openConnection()).getResponseCode());
	}

	@Test
	public void profileRefusals() throws Exception {
		final Person_homePageFirst_RegAty a = registered(new String[] { null, null, null, "secret1" });
		// An empty form fails on the community first.
		a.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择您所在的小区", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // 返回键也是提交
		assertEquals("请选择您所在的小区", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.select_comm).performClick();
		// Refusals come in a fixed order: community, then photo, then name.
		answer(a, Activity.RESULT_OK, new Intent().putExtra("NID", "1").putExtra("NNAME", "望京西园").putExtra("LUOHAO", "3"));
		a.findViewById(R.id.right_btn).performClick();
		assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
		// 头像从图片库选
		a.findViewById(R.id.head_portrait).performClick();
		choose("图片库");
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Answering the gallery pick returns the request that was made, a GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, answer(a, Activity.RESULT_OK, new Intent().setData(picked)).getAction());
		assertEquals(picked, answer(a, Activity.RESULT_OK, new Intent().putExtra("data", photo())).getData());
		until(() -> !ShadowLog.getLogsForTag("RegInfo").isEmpty());
		a.findViewById(R.id.right_btn).performClick();
		assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	// 离过期不到12小时的token先用refresh_token换新, 再提交
	@Test
	public void overdueTokenIsRefreshedFirst() throws Exception {
		final Person_homePageFirst_RegAty a = registered(new String[] { null, null, null, "secret1" });
		final SettingUtils s = SettingUtils.getInstance(a);
		final String access = s.getValue("access_token", "-1"), refresh = s.getValue("refresh_token", "-1");
		// Thirteen hours left is above the 12-hour limit, so no refresh happens and submit fails
		// validation as usual.
		s.saveValue("expire_time", "" + (Utils.getTime() + 13 * 3600));
		a.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择您所在的小区", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Eleven hours left is under the limit, so submit first trades the refresh token and shows
		// no toast.
		s.saveValue("expire_time", "" + (Utils.getTime() + 11 * 3600));
		a.findViewById(R.id.right_btn).performClick();
		until(() -> !refresh.equals(s.getValue("refresh_token", "-1")));
		assertNull(ShadowToast.getLatestToast());
		assertNotEquals(access, s.getValue("access_token", "-1"));
		// The new expiry lies more than 12 hours ahead.
		assertTrue(Long.parseLong(s.getValue("expire_time", "-1")) > Utils.getTime() + 12 * 3600);
		// The old refresh token is now refused with code 100, while the new access token works
		// (code 0).
		assertEquals(100, post("refreshToken", "refresh_token", refresh).getInt("code"));
		assertEquals(0, post("obtain_User_Information", "token", s.getValue("access_token", "-1")).getInt("code"));
		a.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择您所在的小区", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void overdueWithoutUsableRefreshTokenOpensLogin() throws Exception {
		final Person_homePageFirst_RegAty a = registered(new String[] { null, null, null, "secret1" });
		SettingUtils s = SettingUtils.getInstance(a);
		// Expired and with no refresh token, submit opens login straight away.
		s.saveValue("expire_time", "" + Utils.getTime());
		s.saveValue("refresh_token", null);
		a.findViewById(R.id.right_btn).performClick();
		started(a, LoginActivity.class);
		// An unknown refresh token only fails after the server replies, hence the wait before
		// checking for login.
		s.saveValue("refresh_token", "no-such-token");
		a.findViewById(R.id.right_btn).performClick();
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		started(a, LoginActivity.class);
		assertNull(ShadowToast.getLatestToast());
	}

	/** Ticks (or unticks) the tag shown with this name. */
	private void tick(Activity a, String name) {
		// Idles first so the list is laid out. A name that isn't shown makes find return null and
		// this throw.
		idle();
		((View) find(a.getWindow().getDecorView(), name).getParent()).findViewById(R.id.picxx).performClick();
	}
}
