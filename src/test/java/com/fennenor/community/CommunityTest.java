/*
 * Robolectric tests of the community notice screens: the list, creating, viewing, editing,
 * deleting and sharing a notice, plus server-side rules on who may edit a notice and who sees it.
 * Data is seeded straight through the Backend helpers (post, newUser, signIn). The screens are
 * then opened, clicked and fed simulated activity results, and outcomes are checked both in the
 * views and by asking the server again through post. Users made with the same second newUser
 * argument share a community, so tests that need an empty community delete their notices at the
 * end. Each test runs after camera() in setUp.
 */
package com.fennenor.community;

import static com.jinlin.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.util.SettingUtils;
import com.fennenor.view.HorizontalListView;
import com.jinlin.android.R;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	@Before
	public void setUp() {
		camera();
	}

	/**
	 * Creates a notice as user u, whose second element is passed as the token. The description is
	 * the header plus "的内容", and the photo URLs are joined with "##". Returns the reply's data
	 * field, which the tests use as the notice id; for example, notice(u, "换图", x) posts the
	 * description "换图的内容".
	 */
	static String notice(String[] u, String header, String... photos) throws Exception {
		return post("creatCommunityNotice", "token", u[1], "header", header, "description", header + "的内容", "photos",
				String.join("##", photos)).getString("data");
	}

	/**
	 * Returns the raw detail reply for a notice id, which tests read for its data or its code.
	 */
	static JSONObject info(String[] u, String id) throws Exception {
		return post("NeighborGetNoticeInfo", "token", u[1], "id", id);
	}

	/**
	 * The photo slots are the children of the horizontal list's first child; the helpers treat the
	 * last one as the empty slot that adds a photo.
	 */
	static ViewGroup strip(Activity a, int id) {
		return (ViewGroup) ((HorizontalListView) a.findViewById(id)).getChildAt(0);
	}

	/** The rows the list shows (header and footer left out). */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	/**
	 * Subtracts the header and the footer, so an empty list gives 0.
	 */
	static int rows(ListView lv) {
		return lv.getAdapter().getCount() - 2;
	}

	static String title(ListView lv, int i) {
		return text(row(lv, i), R.id.listview_item_title);
	}

	/** Taps an empty photo slot, takes a picture with the camera and waits for the upload. */
	static void takePhoto(Activity a, final int stripId) throws Exception {
		final ViewGroup s = strip(a, stripId);
		final int n = s.getChildCount();
		s.getChildAt(n - 1).performClick();
		choose("照相");
		ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		until(() -> s.getChildCount() > n);
	}

	/** Without a camera app the camera option says so; a picture picked as a file (file://) is uploaded. */
	static void noCameraThenPickFile(Activity a, int stripId) throws Exception {
		final ViewGroup s = strip(a, stripId);
		final int n = s.getChildCount();
		shadowOf(a.getApplication()).checkActivities(true);
		s.getChildAt(n - 1).performClick();
		choose("照相");
		assertEquals("未找到系统相机程序", ShadowToast.getTextOfLatestToast());
		shadowOf(a.getApplication()).checkActivities(false);
		s.getChildAt(n - 1).performClick();
		choose("图片库");
		File f = new File(a.getCacheDir(), "picked.png");
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		answer(a, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:" + f.getPath())));
		until(() -> s.getChildCount() > n);
	}

	/**
	 * Drags downward at x 100 from y 10 through 400 to 600, with every timestamp at 0; the tests
	 * expect this to start the list's refresh.
	 */
	static void pull(ListView lv) {
		long t = 0;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/**
	 * The seeded notice shows with its author, text and photo marker. A notice added by another
	 * user of the same community appears only after a pull, at the top, and the header returns to
	 * 下拉刷新 when the refresh ends.
	 */
	@Test
	public void listShowsNewestFirstAndPullRefreshes() throws Exception {
		String[] u = newUser("韩梅梅", "6");
		signIn(u);
		notice(u, "周三停水", url() + "img/a.jpg");
		Community_obtain_listAty a = open(Community_obtain_listAty.class, null);
		final ListView lv = (ListView) a.findViewById(R.id.customListView);
		until(() -> rows(lv) > 0 && title(lv, 0).equals("周三停水"));
		View r = row(lv, 0);
		assertEquals("发布者:韩梅梅", text(r, R.id.listview_item_promulgator));
		assertEquals("周三停水的内容", text(r, R.id.listview_item_detail));
		assertEquals(View.VISIBLE, r.findViewById(R.id.listview_comm_img_jb).getVisibility());

		notice(newUser("李雷", "6"), "周五停电", url() + "img/b.jpg");
		pull(lv);
		assertNotNull(find(lv, "正在刷新..."));
		until(() -> title(lv, 0).equals("周五停电"));
		assertEquals("周三停水", title(lv, 1));
		assertNotNull(find(lv, "下拉刷新"));
	}

	@Test
	public void createNoticeWithPhotoSharedToWeibo() throws Exception {
		String[] u = newUser("王芳", "6");
		signIn(u);
		// Built through a controller so the list can later be paused and resumed to reload it.
		ActivityController<Community_obtain_listAty> list = Robolectric.buildActivity(Community_obtain_listAty.class).setup();
		list.get().findViewById(R.id.community_top_layout).findViewById(R.id.right_btn).performClick();
		final Community_ctreat_noticeAty a = next(list.get(), Community_ctreat_noticeAty.class);
		((EditText) a.findViewById(R.id.comm_notice_title)).setText("楼道清洁");
		((EditText) a.findViewById(R.id.comm_notice_describe)).setText("周六上午打扫楼道");
		takePhoto(a, R.id.imageList_comm);
		a.findViewById(R.id.comm_share_check).performClick();
		until(() -> ShadowToast.showedToast("授权成功"));
		// Cleared so that the status checked below can only come from this notice's share.
		AsyncWeiboRunner.last = null;
		a.findViewById(R.id.comm_right_imgbtn).performClick();
		until(() -> a.isFinishing() && ShadowToast.showedToast("分享成功"));
		assertTrue(ShadowToast.showedToast("创建成功"));
		assertTrue(((String) AsyncWeiboRunner.last.get("status")).contains("\"楼道清洁\""));

		// The server's first list entry must be the new notice, with one uploaded photo stored
		// under the server's img/ path.
		JSONObject first = post("obtainCommunityNoticeListNo", "token", u[1], "last_id", "0").getJSONArray("data").getJSONObject(0);
		assertEquals("楼道清洁", first.getString("header"));
		assertEquals("周六上午打扫楼道", first.getString("description"));
		assertEquals(1, first.getJSONArray("photos").length());
		assertTrue(first.getJSONArray("photos").getString(0).startsWith(url() + "img/"));
		list.pause().resume();
		final ListView lv = (ListView) list.get().findViewById(R.id.customListView);
		until(() -> rows(lv) > 0 && title(lv, 0).equals("楼道清洁"));
	}

	@Test
	public void emptyRefreshAndFullPageLoadMoreComplete() throws Exception {
		String[] u = newUser("刘二", "5");
		signIn(u);
		ActivityController<Community_obtain_listAty> lc = Robolectric.buildActivity(Community_obtain_listAty.class).setup();
		final View root = lc.get().findViewById(android.R.id.content);
		final ListView lv = (ListView) lc.get().findViewById(R.id.customListView);
		until(() -> find(root, "没有任何小区公告哦") != null);
		pull(lv);
		until(() -> find(lv, "下拉刷新") != null);

		List<String> ids = new ArrayList<String>();
		// Twenty notices make exactly one full page, so the footer should then offer 加载更多 rather
		// than end the list.
		for (int i = 0; i < 20; i++)
			ids.add(notice(u, "通知" + i, url() + "img/k.jpg"));
		lc.pause().resume();
		until(() -> rows(lv) == 20);
		// Selecting the last row and then reporting an idle scroll state straight to the list,
		// which is its own scroll listener, triggers the load-more check. Adapter position 21 is
		// the footer, after the header and twenty rows.
		lv.setSelection(20);
		idle();
		((AbsListView.OnScrollListener) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("加载更多", ((TextView) lv.getAdapter().getView(21, null, lv)).getText().toString());
		// Deleting the twenty notices leaves community 5 empty again for the tests that expect an
		// empty list there.
		for (String id : ids)
			post("deleteCommunityNotice", "token", u[1], "id", id);// 回龙观留空
	}

	@Test
	public void photoSlotsWithoutCameraAppFromFilesAndFailedUpload() throws Exception {
		String[] u = newUser("沈括", "6");
		signIn(u);
		noCameraThenPickFile(open(Community_ctreat_noticeAty.class, new Intent()), R.id.imageList_comm);
		String id = notice(u, "换图", url() + "img/l.jpg");
		final Community_notice_detailsAty d = open(Community_notice_detailsAty.class, new Intent().putExtra("id", id));
		until(() -> d.findViewById(R.id.comm_edi).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.comm_edi).performClick();
		Community_edt_noticeAty e = open(Community_edt_noticeAty.class, shadowOf(d).getNextStartedActivityForResult().intent);
		noCameraThenPickFile(e, R.id.edt_comm_pots);
		// 服务器已不认令牌: 上传答错误码, 图片栏不变
		SettingUtils.getInstance(null).saveValue("access_token", "revoked");
		ViewGroup s = strip(e, R.id.edt_comm_pots);
		int n = s.getChildCount();
		s.getChildAt(n - 1).performClick();
		choose("照相");
		ShadowActivity.IntentForResult cam = shadowOf(e).getNextStartedActivityForResult();
		// Only an empty file is written to the output path. The capture result is still delivered
		// as RESULT_OK, and the upload is expected to fail with 上传失败.
		new FileOutputStream(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).close();
		shadowOf(e).receiveResult(cam.intent, Activity.RESULT_OK, null);
		toast("上传失败");
		assertEquals(n, strip(e, R.id.edt_comm_pots).getChildCount());
	}

	@Test
	public void offlineListSkipsCachedErrorReply() throws Exception {
		signIn(newUser("吴昊", "6"));
		SettingUtils.getInstance(null).saveValue("access_token", "revoked");// 服务器已不认: 答错误码, 没有列表
		final Community_obtain_listAty a = open(Community_obtain_listAty.class, null);
		until(() -> find(a.findViewById(android.R.id.content), "没有任何小区公告哦") != null);
		// The first open leaves the error reply behind. With no active network, the second open
		// must show 请联网后查看 instead of rendering that stored reply as a list.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open(Community_obtain_listAty.class, null);
		assertTrue(ShadowToast.showedToast("请联网后查看"));
	}

	@Test
	public void createRefusesMissingFields() throws Exception {
		String[] u = newUser("赵敏", "6");
		signIn(u);
		Community_ctreat_noticeAty a = open(Community_ctreat_noticeAty.class, new Intent());
		int before = post("obtainCommunityNoticeListNo", "token", u[1], "last_id", "0").getJSONArray("data").length();
		// Checks run in the order title, description, photo, and each press shows the toast only
		// for the first missing field.
		a.findViewById(R.id.comm_right_imgbtn).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.comm_notice_title)).setText("通知");
		a.findViewById(R.id.comm_right_imgbtn).performClick();
		assertEquals("请输入描述内容", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.comm_notice_describe)).setText("内容");
		a.findViewById(R.id.comm_right_imgbtn).performClick();
		assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());
		// idle() lets any queued finish or request run before checking that the screen stays open
		// and the server count is unchanged.
		idle();
		assertFalse(a.isFinishing());
		assertEquals(before, post("obtainCommunityNoticeListNo", "token", u[1], "last_id", "0").getJSONArray("data").length());
	}

	@Test
	public void openNoticeShowsItAndItsPhotos() throws Exception {
		String[] author = newUser("周强", "6"), other = newUser("吴倩", "6");
		notice(author, "电梯检修", url() + "img/c.jpg", url() + "img/d.jpg");
		signIn(author);
		Community_obtain_listAty list = open(Community_obtain_listAty.class, null);
		final ListView lv = (ListView) list.findViewById(R.id.customListView);
		until(() -> rows(lv) > 0 && title(lv, 0).equals("电梯检修"));
		row(lv, 0).performClick();
		final Community_notice_detailsAty d = next(list, Community_notice_detailsAty.class);
		until(() -> text(d, R.id.comm_notice_tetle).equals("电梯检修"));
		assertEquals("电梯检修的内容", text(d, R.id.comm_notice_particulars));
		assertEquals("周强", text(d, R.id.comm_tv_promulgatortv));
		assertEquals(author[2], text(d, R.id.comm_tv_phonetv));
		assertTrue(text(d, R.id.comm_tv_datetv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.comm_edi).getVisibility());
		ViewGroup s = strip(d, R.id.comm_pots);
		// The details screen shows exactly the two seeded photos, and the second slot opens the
		// full-screen viewer with both pages.
		assertEquals(2, s.getChildCount());
		s.getChildAt(1).performClick();
		DisplayImgAty v = next(d, DisplayImgAty.class);
		assertEquals(2, ((ViewPager) v.findViewById(R.id.vp)).getAdapter().getCount());

		signIn(other);
		// Community_notice_detailsAty.id is a static field still holding the id the author opened.
		// It is reused to open the same notice as another user, who gets no edit button.
		final Community_notice_detailsAty o = open(Community_notice_detailsAty.class,
				new Intent().putExtra("id", Community_notice_detailsAty.id));
		until(() -> text(o, R.id.comm_notice_tetle).equals("电梯检修"));
		assertEquals(View.GONE, o.findViewById(R.id.comm_edi).getVisibility());
	}

	@Test
	public void editNoticeTextAndPhotos() throws Exception {
		String[] u = newUser("孙丽", "6");
		signIn(u);
		String p1 = url() + "img/e.jpg", p2 = url() + "img/f.jpg";
		String id = notice(u, "旧标题", p1, p2);
		final Community_notice_detailsAty d = open(Community_notice_detailsAty.class, new Intent().putExtra("id", id));
		until(() -> d.findViewById(R.id.comm_edi).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.comm_edi).performClick();
		Intent ei = shadowOf(d).getNextStartedActivityForResult().intent;
		final Community_edt_noticeAty e = open(Community_edt_noticeAty.class, ei);
		assertEquals("旧标题", text(e, R.id.comm_notice_title));
		takePhoto(e, R.id.edt_comm_pots);
		ViewGroup s = strip(e, R.id.edt_comm_pots);
		// Two existing photos, one new capture and the add slot make four children.
		assertEquals(4, s.getChildCount());

		// 点第一张: 查看并删除
		s.getChildAt(0).performClick();
		Intent ci = shadowOf(e).getNextStartedActivityForResult().intent;
		assertEquals(p1, ci.getStringExtra("url"));
		CheckAndDeleteImageAty c = open(CheckAndDeleteImageAty.class, ci);
		c.findViewById(R.id.check_delete_btn).performClick();
		assertTrue(c.isFinishing());
		// The delete screen's result is delivered by hand back to the edit screen, which drops the
		// first photo.
		shadowOf(e).receiveResult(ci, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals(3, strip(e, R.id.edt_comm_pots).getChildCount());

		((EditText) e.findViewById(R.id.comm_notice_title)).setText("新标题");
		((EditText) e.findViewById(R.id.comm_notice_describe)).setText("新的内容");
		e.findViewById(R.id.comm_choicked_imgbtn).performClick();
		until(() -> e.isFinishing());
		assertEquals("已修改", ShadowToast.getTextOfLatestToast());
		shadowOf(d).receiveResult(ei, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("新标题", text(d, R.id.comm_notice_tetle));
		assertEquals("新的内容", text(d, R.id.comm_notice_particulars));

		JSONObject n = info(u, id).getJSONObject("data");
		assertEquals("新标题", n.getString("header"));
		JSONArray ph = n.getJSONArray("photos");
		// The server keeps p2 first and the uploaded photo second, so the order follows the strip
		// after the removal.
		assertEquals(2, ph.length());
		assertEquals(p2, ph.getString(0));
		assertTrue(ph.getString(1).startsWith(url() + "img/"));
	}

	@Test
	public void deleteLastNoticeLeavesListAndClosesScreens() throws Exception {
		String[] u = newUser("钱进", "5");
		signIn(u);
		notice(u, "临时通知", url() + "img/g.jpg");
		ActivityController<Community_obtain_listAty> lc = Robolectric.buildActivity(Community_obtain_listAty.class).setup();
		final ListView lv = (ListView) lc.get().findViewById(R.id.customListView);
		until(() -> rows(lv) == 1);
		row(lv, 0).performClick();
		final Community_notice_detailsAty d = next(lc.get(), Community_notice_detailsAty.class);
		String id = Community_notice_detailsAty.id;
		until(() -> d.findViewById(R.id.comm_edi).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.comm_edi).performClick();
		Intent ei = shadowOf(d).getNextStartedActivityForResult().intent;
		final Community_edt_noticeAty e = open(Community_edt_noticeAty.class, ei);
		e.findViewById(R.id.comm_delete_notice).performClick();
		until(() -> e.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Passing the edit screen's result code, with no data, back to the details screen must
		// close the details screen too.
		shadowOf(d).receiveResult(ei, shadowOf(e).getResultCode(), null);
		assertTrue(d.isFinishing());
		assertEquals(106, info(u, id).getInt("code"));

		// Pausing and resuming reloads the list. The empty view shows at zero rows and hides again
		// once a new notice exists; that notice is deleted at the end to keep community 5 empty.
		lc.pause().resume();
		until(() -> rows(lv) == 0);
		View empty = find(lc.get().findViewById(android.R.id.content), "没有任何小区公告哦");
		assertEquals(View.VISIBLE, empty.getVisibility());
		id = notice(u, "新的通知", url() + "img/g.jpg");
		lc.pause().resume();
		until(() -> rows(lv) == 1);
		assertEquals(View.GONE, empty.getVisibility());
		post("deleteCommunityNotice", "token", u[1], "id", id);// 回龙观留空
	}

	@Test
	public void shareNoticeToWeiboAndWeChat() throws Exception {
		String[] u = newUser("郑爽", "6");
		signIn(u);
		String id = notice(newUser("冯刚", "6"), "中秋联欢", url() + "img/h.jpg");
		final Community_notice_detailsAty d = open(Community_notice_detailsAty.class, new Intent().putExtra("id", id));
		until(() -> text(d, R.id.comm_notice_tetle).equals("中秋联欢"));
		// 没授权过: 先授权, 授权后以新令牌发出
		d.findViewById(R.id.comm_right_imgbtn).performClick();
		// With no stored Weibo authorization, sharing first authorizes and then posts with the new
		// token; the status text quotes the title.
		choose("分享到新浪微博");
		until(() -> ShadowToast.showedToast("分享成功"));
		assertTrue(ShadowToast.showedToast("授权成功"));
		assertTrue(((String) AsyncWeiboRunner.last.get("status")).contains("\"中秋联欢\""));
		assertNotEquals("", AsyncWeiboRunner.last.get("access_token"));
		// A second share to Weibo succeeds with the authorization already stored.
		d.findViewById(R.id.comm_right_imgbtn).performClick();
		choose("分享到新浪微博");
		until(() -> ShadowToast.showedToast("分享成功"));

		// Sharing to WeChat closes the details screen after sending the request.
		d.findViewById(R.id.comm_right_imgbtn).performClick();
		choose("分享到微信");
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertTrue(req.message.description.contains("\"中秋联欢\""));
		assertTrue(d.isFinishing());
	}

	@Test
	public void onlyAuthorEditsAndNoticesStayInTheirCommunity() throws Exception {
		String[] a = newUser("陈晨", "3"), b = newUser("林琳", "3"), c = newUser("黄河", "4");
		String id = notice(a, "停车规定", url() + "img/i.jpg");
		// A user from the same community who is not the author gets code 107 for both update and
		// delete, and the notice keeps its header.
		assertEquals(107, post("updateCommunityNoticeInfo", "token", b[1], "id", id, "header", "改", "description", "改").getInt("code"));
		assertEquals(107, post("deleteCommunityNotice", "token", b[1], "id", id).getInt("code"));
		assertEquals("停车规定", info(a, id).getJSONObject("data").getString("header"));

		JSONArray seen = post("obtainCommunityNoticeListNo", "token", b[1], "last_id", "0").getJSONArray("data");
		assertEquals(id, seen.getJSONObject(0).getString("id"));
		// A user in community 4 must not see the notice anywhere in the first page of the list.
		JSONArray far = post("obtainCommunityNoticeListNo", "token", c[1], "last_id", "0").getJSONArray("data");
		for (int i = 0; i < far.length(); i++)
			assertNotEquals(id, far.getJSONObject(i).getString("id"));

		// The neighbour's newest notification points at the new notice through its message id.
		JSONArray notes = notes(b);
		assertEquals("16", notes.getJSONObject(0).getString("type"));
		assertEquals(id, notes.getJSONObject(0).getJSONObject("message").getString("messageID"));
		assertEquals(110, post("GetNotification", "token", c[1]).getInt("code"));
	}
}
