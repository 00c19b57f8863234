/*
 * Robolectric tests for community votes: the list with paging and pull-to-refresh, creating a vote
 * with options, range, deadline and photo, voting once, editing, deleting and sharing. Static
 * helpers either create and read votes straight through the backend (vote, listed, details) or
 * walk the view tree to find rows, options and dialog widgets. Most screen actions finish
 * asynchronously, so tests call idle or poll with until before asserting. Votes are looked up by
 * title, which is why each test makes its title with unique.
 */
package com.fennenor.vote;

import static com.jinlin.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fennenor.community.CheckAndDeleteImageAty;
import com.fennenor.util.SettingUtils;
import com.jinlin.android.R;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class VoteTest {
	/**
	 * Three options keyed A, B and C. Votes cast through the backend name the key, for example
	 * "B".
	 */
	static final String OPTS = "{\"A\":\"红色\",\"B\":\"蓝色\",\"C\":\"绿色\"}";

	// 用户的小区里一个三选项的投票, 返回 id
	static String vote(String[] u, String title, String range, String photos) throws Exception {
		// Times are Unix seconds. The vote ends one day later: now + 86400.
		long now = System.currentTimeMillis() / 1000;
		post("createVote", "token", u[1], "header", title, "description", "选一个颜色", "start_time", "" + now, "end_time",
				"" + (now + 86400), "options", OPTS, "range", range, "neighbor_id", "-1", "photos", photos);
		// The id is recovered by title from the first 20 entries of the list. The title must be
		// unique and recent enough to appear there.
		return listed(u, title).getString("id");
	}

	static JSONObject listed(String[] u, String title) throws Exception {
		// Takes the first page (last_id "0") of up to 20 votes. optJSONArray lets a reply without
		// data fall through to null.
		JSONObject r = post("obtainVoteList", "token", u[1], "num", "20", "last_id", "0");
		JSONArray a = r.optJSONArray("data");
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.getJSONObject(i).getString("header").equals(title))
				return a.getJSONObject(i);
		return null;
	}

	static JSONObject details(String[] u, String id) throws Exception {
		return post("obtainVoteDetails", "token", u[1], "id", id).getJSONObject("data");
	}

	/**
	 * Depth-first pre-order: v first, then each child subtree in index order. wheel and typeOption
	 * rely on this order being stable.
	 */
	static List<View> all(View v, List<View> out) {
		out.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			all(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/**
	 * Clicks the view that find locates by s under root, then runs idle so the click's posted work
	 * is done before the caller asserts.
	 */
	static void click(View root, String s) {
		find(root, s).performClick();
		idle();
	}

	// 列表里标题为 t 的一行 (第 0 行是下拉刷新的头)
	static View row(ListView lv, String t) {
		// Starts at 1 and stops before the last position, skipping the pull header and the footer.
		// getView with a null convertView builds a fresh row each time.
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			if (find(r, t) != null)
				return r;
		}
		return null;
	}

	static View option(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/**
	 * The title text becoming non-empty is the sign that the detail request has answered.
	 */
	static Vote_detailAty details(Intent i) throws Exception {
		final Vote_detailAty a = open(Vote_detailAty.class, i);
		until(() -> text(a, R.id.vote_details_tetle).length() > 0);
		return a;
	}

	static Vote_detailAty details(String id, String nickname) throws Exception {
		return details(new Intent().putExtra("id", id).putExtra("nickname", nickname));
	}

	// 时间轮选 2031-03-04 05:06, 返回选中的秒
	static long wheel(Activity a) throws Exception {
		// Sets every NumberPicker in tree order to 2031, 3, 4, 5, 6. The dialog must therefore
		// hold exactly year, month, day, hour and minute pickers in that order. The return value
		// is that local time in seconds, so it compares directly with end_time.
		a.findViewById(R.id.vote_chioce_date).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择时间", shadowOf(d).getTitle().toString());
		int[] v = { 2031, 3, 4, 5, 6 };
		int i = 0;
		for (View p : all(d.getWindow().getDecorView(), new ArrayList<View>()))
			if (p instanceof NumberPicker)
				((NumberPicker) p).setValue(v[i++]);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2031-03-04 05:06", text(a, R.id.vote_shuru_cutoffday));
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2031-03-04 05:06").getTime() / 1000;
	}

	// 拍一张照片并上传, 等图片出现在图片栏
	static void takePhoto(Activity a) throws Exception {
		// The image strip is the first child of imageList01. Its last child is the tile that
		// starts adding a picture.
		final ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.imageList01)).getChildAt(0);
		final int n = strip.getChildCount();
		strip.getChildAt(n - 1).performClick();
		camera();
		tapDialog("照相");
		Intent cam = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// Stands in for the camera: writes a 40x30 PNG to the EXTRA_OUTPUT path the app asked for,
		// then answers RESULT_OK.
		File f = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
		// Done when the strip grows. It also finishes when the strip has 4 children, so the wait
		// ends even if the count does not rise.
		until(() -> strip.getChildCount() > n || strip.getChildCount() == 4);
	}

	static void typeOption(ListView lv, int i, String s) {
		// idle first so the list's children exist. The EditText is the third view in the visible
		// row's subtree, counting the row itself.
		idle();
		((EditText) all(lv.getChildAt(i), new ArrayList<View>()).get(2)).setText(s);
	}

	@Test
	public void listShowsVotesWithInitiatorAndVoters() throws Exception {
		String[] u = newUser("张三", "2"), v = newUser("李四", "2");
		signIn(u);
		// v votes "B", so the row should report 1 voter.
		final String t = unique("停车位"), id = vote(u, t, "1", url() + "img/none.jpg");
		post("Vote", "token", v[1], "id", id, "option", "B");
		Vote_obtain_listAty a = open(Vote_obtain_listAty.class, null);
		final ListView lv = (ListView) a.findViewById(R.id.vote_option_listview);
		until(() -> row(lv, t) != null);
		View row = row(lv, t);
		assertNotNull(find(row, "张三"));
		assertNotNull(find(row, "1人"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.vote_item_img).getVisibility());
		row.performClick();
		// The detail screen gets the vote id and the initiator's nickname as extras.
		Intent next = started(a, Vote_detailAty.class);
		assertEquals(id, next.getStringExtra("id"));
		assertEquals("张三", next.getStringExtra("nickname"));
	}

	@Test
	public void emptyListSaysSo() throws Exception {
		signIn(newUser("空空", "5"));
		final Vote_obtain_listAty a = open(Vote_obtain_listAty.class, null);
		until(() -> find(a.getWindow().getDecorView(), "没有任何小区投票哦") != null);
		// 下拉刷新: 空的回答也结束刷新
		final ListView lv = (ListView) a.findViewById(R.id.vote_option_listview);
		// A synthetic pull at fixed time 0: down at y=10, move to 400, up at 600. That is far
		// enough to trigger a refresh.
		long t = 0;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		assertNotNull(find(lv, "正在刷新..."));
		// An empty answer must still return the header from refreshing to its idle text.
		until(() -> find(lv, "下拉刷新") != null);
	}

	// 列表滑到底
	static void scrollToEnd(ListView lv) {
		// count-2 is the last data row, just above the footer. The list itself is the scroll
		// listener, so idle is signalled on it directly.
		lv.setSelection(lv.getAdapter().getCount() - 2);
		idle();
		((AbsListView.OnScrollListener) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static String footer(ListView lv) {
		return ((TextView) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getText().toString();
	}

	@Test
	public void loadMoreShowsTheNextPage() throws Exception {
		String[] u = newUser("翻页", "1");
		signIn(u);
		// Adds votes until the backend holds at least 20 for this user. The first page is then
		// exactly full.
		while (post("obtainVoteList", "token", u[1], "num", "99", "last_id", "0").getJSONArray("data").length() < 20)
			vote(u, unique("翻页"), "1", url() + "img/none.jpg");
		// Built with a controller so the test can pause and resume it later to force reloads.
		ActivityController<Vote_obtain_listAty> lc = Robolectric.buildActivity(Vote_obtain_listAty.class).setup();
		final ListView lv = (ListView) lc.get().findViewById(R.id.vote_option_listview);
		// 20 rows plus the header and footer.
		until(() -> lv.getAdapter().getCount() - 2 == 20);
		Thread.sleep(500);// onCreate 和 onResume 各请求一次: 等第二个回答
		idle();
		// 正好一页: 下一页是空的, 已有的行留着
		scrollToEnd(lv);
		until(() -> footer(lv).equals("没有更多了"));
		assertEquals(20, lv.getAdapter().getCount() - 2);
		// 第 21 个只在下一页
		final String t = unique("翻页");
		vote(u, t, "1", url() + "img/none.jpg");
		// pause/resume reloads the first page. The new vote lands there, and the older
		// twenty-first entry is left for the next scroll.
		lc.pause().resume();
		until(() -> footer(lv).equals("加载更多") && row(lv, t) != null);
		scrollToEnd(lv);
		until(() -> lv.getAdapter().getCount() - 2 == 21 && footer(lv).equals("没有更多了"));
	}

	@Test
	public void offlineListSkipsCachedErrorReply() throws Exception {
		signIn(newUser("钟离", "4"));
		// The revoked token makes the server answer with an error code. The first open shows the
		// empty message.
		SettingUtils.getInstance(null).saveValue("access_token", "revoked");// 服务器已不认: 答错误码, 没有列表
		final Vote_obtain_listAty a = open(Vote_obtain_listAty.class, null);
		until(() -> find(a.getWindow().getDecorView(), "没有任何小区投票哦") != null);
		// With no active network, a second open must toast the offline message instead of
		// replaying the earlier error reply.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open(Vote_obtain_listAty.class, null);
		assertTrue(ShadowToast.showedToast("请联网后查看"));
	}

	@Test
	public void createVoteWithOptionsRangeDeadlineAndPhoto() throws Exception {
		String[] u = newUser("王五", "3"), n = newUser("邻居", "3");
		signIn(u);
		final Create_voteAty a = open(Create_voteAty.class, new Intent());
		String t = unique("装电梯");
		((EditText) a.findViewById(R.id.vote_title)).setText(t);
		((EditText) a.findViewById(R.id.vote_notice_describe)).setText("每户出资");
		ListView lv = (ListView) a.findViewById(R.id.vote_listview);
		// The form starts with two option rows; one click makes three.
		click(a.getWindow().getDecorView(), "+ 添加选项");
		assertEquals(3, lv.getAdapter().getCount());
		typeOption(lv, 0, "同意");
		typeOption(lv, 1, "反对");
		typeOption(lv, 2, "弃权");
		// The range is picked twice. The last choice, "所在小区", is stored as range "1" below.
		a.findViewById(R.id.vote_chioce_range).performClick();
		tapDialog("不限");
		assertEquals("不限", text(a, R.id.vote_shuru_ruegoday));
		a.findViewById(R.id.vote_chioce_range).performClick();
		tapDialog("所在小区");
		long end = wheel(a);
		takePhoto(a);
		a.findViewById(R.id.right_btn).performClick();
		until(() -> a.isFinishing());
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		JSONObject d = details(u, listed(u, t).getString("id"));
		assertEquals("每户出资", d.getString("description"));
		assertEquals("1", d.getString("range"));
		// start_time is set by the client at creation, so it cannot be later than now.
		assertTrue(d.getLong("start_time") <= System.currentTimeMillis() / 1000);
		assertEquals("" + end, d.getString("end_time"));
		assertEquals(1, d.getJSONArray("photos").length());
		JSONArray r = d.getJSONObject("result").getJSONArray("results");
		assertEquals(3, r.length());
		// Results follow the order of the options as typed, so the third is the last option.
		assertEquals("弃权", r.getJSONObject(2).getString("value"));
		// n, made with the same second argument, gets a note whose first entry has type "13".
		assertEquals("13", notes(n).getJSONObject(0).getString("type"));
	}

	@Test
	public void createRefusals() throws Exception {
		String[] u = newUser("赵六", "3");
		signIn(u);
		Create_voteAty a = open(Create_voteAty.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.vote_listview);
		// Checks run in this order: at least two options, then a photo, then the title, then the
		// description. Each step here satisfies only the earlier checks.
		typeOption(lv, 0, "只有一个");
		a.findViewById(R.id.right_btn).performClick();
		assertEquals("投票至少需要两个选项哦", ShadowToast.getTextOfLatestToast());
		typeOption(lv, 1, "两个了");
		a.findViewById(R.id.right_btn).performClick();
		assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
		// Two starting rows plus 8 clicks gives 10. The eleventh click is refused and the count
		// stays at 10.
		for (int i = 0; i < 8; i++)
			click(a.getWindow().getDecorView(), "+ 添加选项");
		assertEquals(10, lv.getAdapter().getCount());
		click(a.getWindow().getDecorView(), "+ 添加选项");
		assertEquals("添加的选项已达上限", ShadowToast.getTextOfLatestToast());
		assertEquals(10, lv.getAdapter().getCount());
		// 没有标题或描述: 提示, 不发请求
		takePhoto(a);
		a.findViewById(R.id.right_btn).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		// A missing title stops the checks before the description is looked at.
		assertFalse(ShadowToast.showedToast("请输入描述内容"));
		String t = unique("没描述");
		((EditText) a.findViewById(R.id.vote_title)).setText(t);
		a.findViewById(R.id.right_btn).performClick();
		assertEquals("请输入描述内容", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.vote_notice_describe)).setText("有描述了");
		a.findViewById(R.id.right_btn).performClick();
		until(() -> a.isFinishing());
		assertEquals("有描述了", details(u, listed(u, t).getString("id")).getString("description"));
	}

	@Test
	public void castVoteUpdatesCountsAndLocks() throws Exception {
		String[] owner = newUser("发起人", "4"), me = newUser("投票人", "4");
		String id = vote(owner, unique("绿化"), "1", url() + "img/none.jpg");
		signIn(me);
		final Vote_detailAty a = details(id, "发起人");
		assertEquals("发起人", text(a, R.id.vote_details_initiator));
		// The edit button is hidden for anyone but the creator.
		assertEquals(View.GONE, a.findViewById(R.id.edit_btn).getVisibility());
		a.findViewById(R.id.vote_voting_delete).performClick();
		assertEquals("请选择选项", ShadowToast.getTextOfLatestToast());
		final ListView lv = (ListView) a.findViewById(R.id.vote_listview1);
		assertEquals(3, lv.getAdapter().getCount());
		// Index 1 is option "B".
		option(lv, 1).performClick();
		a.findViewById(R.id.vote_voting_delete).performClick();
		until(() -> "已投票".equals(text(a, R.id.vote_voting_delete)));
		assertFalse(a.findViewById(R.id.vote_voting_delete).isEnabled());
		// One vote in total: B shows 1 voter at 100% and A shows 0.
		assertNotNull(find(option(lv, 1), "1人(100%)"));
		assertNotNull(find(option(lv, 0), "0人(0%)"));
		assertEquals("B", details(me, id).getJSONObject("result").getString("own_result"));
		// The owner's newest note has type "10" after someone votes.
		assertEquals("10", notes(owner).getJSONObject(0).getString("type"));
	}

	@Test
	public void secondVoteIsRefused() throws Exception {
		String[] owner = newUser("发起人", "4"), me = newUser("投票人", "4");
		String id = vote(owner, unique("路灯"), "1", url() + "img/none.jpg");
		signIn(me);
		final Vote_detailAty a = details(id, "发起人");
		ListView lv = (ListView) a.findViewById(R.id.vote_listview1);
		final View b = a.findViewById(R.id.vote_voting_delete);
		option(lv, 0).performClick();
		b.performClick();
		until(() -> !b.isEnabled());
		// Reselecting the option already voted for keeps the button disabled. Picking another
		// option enables it, but the server rejects the second vote.
		option(lv, 0).performClick();// 自己投过的项: 仍不能投
		assertFalse(b.isEnabled());
		option(lv, 2).performClick();// 换一项能点, 但服务器不收第二票
		assertTrue(b.isEnabled());
		b.performClick();
		// The last dialog shown after the click is awaited until it closes, meaning the request
		// has answered.
		final Dialog lock = ShadowDialog.getLatestDialog();
		until(() -> !lock.isShowing());
		JSONObject r = details(me, id).getJSONObject("result");
		assertEquals("A", r.getString("own_result"));
		// Counts are unchanged: A still has 1 and C has 0.
		assertEquals("1", r.getJSONArray("results").getJSONObject(0).getString("count"));
		assertEquals("0", r.getJSONArray("results").getJSONObject(2).getString("count"));
	}

	@Test
	public void editVoteAsCreator() throws Exception {
		String[] u = newUser("编辑者", "6");
		signIn(u);
		String p1 = url() + "img/p1.jpg", p2 = url() + "img/p2.jpg";
		// Range "0" shows as "不限". Photos are passed as one comma-joined string of URLs.
		final String id = vote(u, unique("广场舞"), "0", p1 + "," + p2);
		Vote_detailAty d = details(id, "编辑者");
		assertEquals(View.VISIBLE, d.findViewById(R.id.edit_btn).getVisibility());
		d.findViewById(R.id.edit_btn).performClick();
		Intent edit = shadowOf(d).getNextStartedActivityForResult().intent;
		final Vote_edtAty e = open(Vote_edtAty.class, edit);
		assertEquals("编辑投票", text(e, R.id.center_title));
		assertEquals("不限", text(e, R.id.vote_shuru_ruegoday));
		assertEquals(View.GONE, e.findViewById(R.id.vote_create_addchioce).getVisibility());
		// 删掉第一张图
		ViewGroup strip = (ViewGroup) ((ViewGroup) e.findViewById(R.id.imageList01)).getChildAt(0);
		// Tapping the first image opens the viewer for result. Its delete result is fed back by
		// hand, leaving 2 children in the strip.
		strip.getChildAt(0).performClick();
		Intent check = shadowOf(e).getNextStartedActivityForResult().intent;
		CheckAndDeleteImageAty c = open(CheckAndDeleteImageAty.class, check);
		c.findViewById(R.id.check_delete_btn).performClick();
		shadowOf(e).receiveResult(check, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals(2, strip.getChildCount());
		((EditText) e.findViewById(R.id.vote_title)).setText("广场舞时间");
		((EditText) e.findViewById(R.id.vote_notice_describe)).setText("改到晚上七点");
		e.findViewById(R.id.vote_chioce_range).performClick();
		tapDialog("所在小区");
		long end = wheel(e);
		e.findViewById(R.id.right_btn).performClick();
		until(() -> e.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The edit result is delivered to the detail screen, which shows the new title and
		// description without reloading.
		shadowOf(d).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("广场舞时间", text(d, R.id.vote_details_tetle));
		assertEquals("改到晚上七点", text(d, R.id.vote_details_describe));
		JSONObject s = details(u, id);
		assertEquals("1", s.getString("range"));
		assertEquals("" + end, s.getString("end_time"));
		// Only p2 remains, confirming the first image was removed on the server.
		assertEquals(p2, s.getJSONArray("photos").getString(0));
		assertEquals(1, s.getJSONArray("photos").length());
	}

	@Test
	public void editWithoutTouchingDeadlineKeepsIt() throws Exception {
		String[] u = newUser("编辑者", "6");
		signIn(u);
		String id = vote(u, unique("绿化"), "1", url() + "img/p1.jpg");
		long end = details(u, id).getLong("end_time");
		Vote_detailAty d = details(id, "编辑者");
		d.findViewById(R.id.edit_btn).performClick();
		final Vote_edtAty e = open(Vote_edtAty.class, shadowOf(d).getNextStartedActivityForResult().intent);
		// Waits for the stored deadline to load into the form. Saving earlier could send an empty
		// deadline.
		until(() -> text(e, R.id.vote_shuru_cutoffday).length() > 0);
		((EditText) e.findViewById(R.id.vote_title)).setText("绿化带");
		e.findViewById(R.id.right_btn).performClick();
		until(() -> e.isFinishing());
		assertEquals("绿化带", details(u, id).getString("header"));
		assertEquals(end, details(u, id).getLong("end_time"));
	}

	@Test
	public void deleteVoteLeavesListAndClosesBothScreens() throws Exception {
		String[] u = newUser("删除者", "5");
		signIn(u);
		final String t = unique("拆违建");
		vote(u, t, "1", url() + "img/none.jpg");
		ActivityController<Vote_obtain_listAty> lc = Robolectric.buildActivity(Vote_obtain_listAty.class).setup();
		final ListView lv = (ListView) lc.get().findViewById(R.id.vote_option_listview);
		until(() -> row(lv, t) != null);
		row(lv, t).performClick();
		// The list is stopped, as it would be behind the detail screen. The later restart/resume
		// is what reloads it.
		lc.pause().stop();
		Vote_detailAty d = details(shadowOf(lc.get()).getNextStartedActivity());
		d.findViewById(R.id.edit_btn).performClick();
		Intent edit = shadowOf(d).getNextStartedActivityForResult().intent;
		final Vote_edtAty e = open(Vote_edtAty.class, edit);
		click(e.getWindow().getDecorView(), "删除投票");
		until(() -> e.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The delete result code alone makes the detail screen finish too.
		shadowOf(d).receiveResult(edit, shadowOf(e).getResultCode(), null);
		assertTrue(d.isFinishing());
		lc.restart().resume();
		until(() -> row(lv, t) == null);
		View empty = find(lc.get().getWindow().getDecorView(), "没有任何小区投票哦");
		// With its only vote gone, the list shows the empty message. A new vote must hide it
		// again.
		assertEquals(View.VISIBLE, empty.getVisibility());
		String id = vote(u, t, "1", url() + "img/none.jpg");
		lc.pause().resume();
		until(() -> row(lv, t) != null);
		assertEquals(View.GONE, empty.getVisibility());
		post("deleteVote", "token", u[1], "id", id);// 回龙观留空
	}

	@Test
	public void shareToWeiboAndWeChat() throws Exception {
		String[] u = newUser("分享者", "1");
		signIn(u);
		String t = unique("春节联欢");
		Vote_detailAty d = details(vote(u, t, "1", url() + "img/none.jpg"), "分享者");
		// Each share starts from the detail title bar's right button and a choice in the dialog.
		d.findViewById(R.id.right_btn).performClick();
		tapDialog("分享到新浪微博");// 没授权过: 授权后以新令牌发出
		until(() -> ShadowToast.showedToast("授权成功") && ShadowToast.showedToast("分享成功"));
		// Clears toasts so the next check sees only the second share, which goes out without
		// asking for authorization again.
		ShadowToast.reset();
		d.findViewById(R.id.right_btn).performClick();
		tapDialog("分享到新浪微博");
		toast("分享成功");
		// The Weibo status text quotes the vote title.
		assertTrue(((String) AsyncWeiboRunner.last.get("status")).contains("\"" + t + "\"的投票"));
		d.findViewById(R.id.right_btn).performClick();
		tapDialog("分享到微信");
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertTrue(req.message.description.contains(t));
		// The detail screen finishes once the WeChat request is sent.
		assertTrue(d.isFinishing());
	}
}
