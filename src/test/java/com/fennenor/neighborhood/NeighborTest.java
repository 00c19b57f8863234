/*
 * Tests a neighbour's detail page and the list of followed neighbours against the backend. page
 * opens the detail screen for a user id and waits until its title is filled, which marks the
 * profile as loaded; follows reads the signed-in user's follow list from the server. The tests
 * cover profile fields, following and unfollowing with the resulting notice, the call intent, and
 * the actions hidden on one's own page. They also cover the list's rows, the refresh to empty and
 * the empty hint, and reopening the list offline after a token refresh.
 */
package com.fennenor.neighborhood;

import static com.jinlin.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.fennenor.view.AbPullToRefreshListView;
import com.jinlin.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NeighborTest {
	/**
	 * Waits on a non-empty head_title, so fields read afterwards hold server data rather than
	 * defaults.
	 */
	static NeighborCommDetailsAty page(String uid) throws Exception {
		final NeighborCommDetailsAty a = open(NeighborCommDetailsAty.class, new Intent().putExtra("user_id", uid));
		until(() -> text(a, R.id.head_title).length() > 0);
		return a;
	}

	static JSONArray follows(String token) throws Exception {
		return post("getFocusFriendsList", "token", token, "num", "20").getJSONArray("data");
	}

	// 近邻主页: 资料; 关注 / 取消关注; 打电话
	@Test
	public void neighbourPageFollowAndCall() throws Exception {
		String[] me = newUser("老张", "1"), b = newUser("老李", "1");
		// Tag ids are sent joined by "##"; the grid is expected to show their names in this order.
		post("AttentionTag", "token", b[1], "ids", "1001##2001");
		signIn(me);
		final NeighborCommDetailsAty a = page(b[0]);
		assertEquals("老李", text(a, R.id.head_title));
		assertEquals("老李", text(a, R.id.neighbor_tvnickname));
		assertEquals("20-29岁", text(a, R.id.tv_age));
		assertEquals(R.drawable.sex_man, shadowOf(((ImageView) a.findViewById(R.id.sex_img)).getDrawable()).getCreatedFromResId());
		// This screen puts three spaces between community and floor, while the profile screen uses
		// one.
		assertEquals("望京西园   3", text(a, R.id.neighbor_name));
		assertEquals(b[2], text(a, R.id.neighbor_tvphone));
		GridView tags = (GridView) a.findViewById(R.id.mygridview);
		assertEquals("健身房", ((TextView) tags.getAdapter().getView(0, null, tags)).getText().toString());
		assertEquals("美容美体", ((TextView) tags.getAdapter().getView(1, null, tags)).getText().toString());

		CheckBox like = (CheckBox) a.findViewById(R.id.like);
		assertFalse(like.isChecked());
		like.performClick();
		toast("已关注");
		assertEquals(b[0], follows(me[1]).getJSONObject(0).getString("user_id"));
		// The notice at index 0 is taken as b's newest, which assumes b has no other notices.
		JSONObject note = notes(b).getJSONObject(0);
		assertEquals("12", note.getString("type"));
		assertEquals(me[0], note.getJSONObject("user").getString("userId"));
		// A second page instance reads the follow state back from the server; the unfollow below
		// still uses the first page's checkbox.
		assertTrue(((CheckBox) page(b[0]).findViewById(R.id.like)).isChecked()); // 再打开: 已关注
		like.performClick();
		toast("已取消关注");
		assertEquals(0, follows(me[1]).length());

		a.findViewById(R.id.phone).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel://" + b[2], call.getDataString());
	}

	// 自己的主页不显示关注/对话/电话; 没留电话的近邻不能拨, 没填年龄的也能看
	@Test
	public void ownPageAndNeighbourWithoutPhone() throws Exception {
		String[] me = newUser("老王", "1"), b = newUser("老赵", "1");
		// Empty strings clear b's phone and age on the server.
		post("updataUserInfomationNew", "token", b[1], "phone", "", "age", "");
		signIn(me);
		NeighborCommDetailsAty own = page(me[0]);
		for (int id : new int[] { R.id.like, R.id.duihua, R.id.phone })
			assertEquals(View.GONE, own.findViewById(id).getVisibility());
		NeighborCommDetailsAty other = page(b[0]);
		assertEquals(View.VISIBLE, other.findViewById(R.id.duihua).getVisibility());
		// The phone control stays on the page but is disabled when there is no number.
		assertFalse(other.findViewById(R.id.phone).isEnabled());
		assertEquals("", text(other, R.id.tv_age));
	}

	/**
	 * A depth-first search for a TextView with exactly this text. isShown also requires every
	 * ancestor to be visible, so hidden hints inside a shown layout do not match.
	 */
	static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
			return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	/**
	 * The raw adapter including header and footer, so counts are two above the number of data
	 * rows.
	 */
	static ListAdapter rows(Activity a) {
		return ((ListView) a.findViewById(R.id.lv)).getAdapter();
	}

	// 关注的近邻列表: 点一行到他的主页; 都取消关注后下拉刷新清空; 没有关注时提示
	@Test
	public void followedNeighboursList() throws Exception {
		String[] me = newUser("小周", "1"), b = newUser("小吴", "2"), c = newUser("小郑", "3");
		post("MakeFriendAcction", "token", me[1], "type", "1", "user_id", b[0]);
		// c is followed last and so lists first, with row 1 being c and row 2 being b, because
		// position 0 is the header.
		post("MakeFriendAcction", "token", me[1], "type", "1", "user_id", c[0]);
		post("updataUserInfomationNew", "token", b[1], "age", ""); // 没填年龄的也列出
		signIn(me);
		final Focus_neightborListAty a = open(Focus_neightborListAty.class, null);
		assertEquals("关注的近邻", text(a, R.id.center_title));
		final ListView lv = (ListView) a.findViewById(R.id.lv);
		until(() -> rows(a).getCount() == 4); // 头 + 2 行 + 尾
		View row = rows(a).getView(1, null, lv);
		assertEquals("小郑", text(row, R.id.nerbor_name));
		assertEquals("20-29岁", text(row, R.id.nerbor_details));
		rows(a).getView(2, null, lv).performClick();
		Intent next = started(a, NeighborCommDetailsAty.class);
		assertEquals(b[0], next.getStringExtra("user_id"));
		post("MakeFriendAcction", "token", me[1], "type", "0", "user_id", b[0]);
		post("MakeFriendAcction", "token", me[1], "type", "0", "user_id", c[0]);
		((AbPullToRefreshListView) lv).refresh();
		until(() -> rows(a).getCount() == 2 && shows(a.getWindow().getDecorView(), "下拉刷新"));
		assertTrue(shows(a.getWindow().getDecorView(), "没有任何关注的近邻哦"));

		// b follows nobody, so a fresh list must show the empty hint.
		signIn(b);
		final Focus_neightborListAty none = open(Focus_neightborListAty.class, null);
		until(() -> shows(none.getWindow().getDecorView(), "没有任何关注的近邻哦"));
	}

	// token快过期时先刷新, 其间的错误回复不留作离线数据; 离线再打开不崩溃
	@Test
	public void followedListOfflineAfterRefreshingToken() throws Exception {
		signIn(newUser("小钱", "1"));
		final SettingUtils s = SettingUtils.getInstance(null);
		final String refresh = s.getValue("refresh_token", "-1");
		// An expiry one hour ahead makes opening the list refresh the token first; success shows
		// as a changed refresh_token.
		s.saveValue("expire_time", "" + (Utils.getTime() + 3600));
		final Focus_neightborListAty a = open(Focus_neightborListAty.class, null);
		until(() -> !refresh.equals(s.getValue("refresh_token", "-1")) && shows(a.getWindow().getDecorView(), "没有任何关注的近邻哦"));
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, reopening must not crash and must show only header and footer.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(2, rows(open(Focus_neightborListAty.class, null)).getCount()); // 只有头、尾
	}
}
