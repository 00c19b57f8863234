/*
 * Drives the neighbourhood event screens under Robolectric against the app's HTTP backend. Covers
 * the four category lists, creating, viewing, joining, commenting, sharing, editing and deleting
 * events, and the "started" and "joined" lists. Static helpers create events on the server
 * directly, read event details, and feed screens fake answers: a single-row cursor for the gallery
 * and calendar providers, and intents for the picker screens. Further helpers find list rows by
 * title, scroll a pull-to-refresh list to its end and turn date wheels. Tests open activities,
 * click through them, pass results back with answer or receiveResult, and check both the screens
 * and the server's data.
 */
package com.fennenor.homepage;

import static com.fennenor.events.EventsHomeTest.settle;
import static com.jinlin.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fennenor.citylist.CityList;
import com.fennenor.community.CheckAndDeleteImageAty;
import com.fennenor.neighborhood.NeighborCommDetailsAty;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.fennenor.view.AbPullToRefreshListView;
import com.ixvator.android.CategoryActivity;
import com.ixvator.android.LoginActivity;
import com.jinlin.android.R;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	/**
	 * A picture on the local backend, used as the photo string for events whose pictures the test
	 * does not change.
	 */
	static final String PIC = "http://127.0.0.1:8808/userPhoto/0.jpeg";

	static String[] user(String nick) throws Exception {
		// The user is created in community 1 and is the signed-in user when this returns, so the
		// last user() call decides who drives the screens.
		String[] u = newUser(nick, "1");
		signIn(u);
		return u;
	}

	/** An event made on the server (as another phone would); returns its id. */
	static String event(String[] u, String tag, String header, long start, String photos) throws Exception {
		// Times are in epoch seconds. photos is one URL or several joined with "##". The event is
		// always placed in community 1, and the answer's data field is the new event's id.
		return post("CreateEvent", "token", u[1], "tag_id", tag, "header", header, "description", header + "的说明",
				"photos", photos, "start_time", "" + start, "neighbor_id", "1").getString("data");
	}

	static JSONObject details(String[] u, String id) throws Exception {
		return post("EventDetails", "token", u[1], "id", id).getJSONObject("data");
	}

	static long now() {
		// Seconds, matching the start_time values the server stores and returns.
		return System.currentTimeMillis() / 1000;
	}

	static Intent detailsIntent(String id, String header) {
		// Extras as the lists pass them to the details screen. The fixed tag and community are
		// what the details screen starts with before its own load.
		return new Intent().putExtra("id", id).putExtra("header", header).putExtra("tag_id", "1005").putExtra("name", "望京西园");
	}

	/** The row of a list whose title view shows this text, or null. */
	static View row(ListView lv, int titleId, String title) {
		Adapter ad = lv.getAdapter();
		// Also copes with a list whose adapter is not set yet, returning null so callers can poll.
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			View v = ad.getView(i, null, lv);
			TextView t = (TextView) v.findViewById(titleId);
			// Only the exact text of the given title view counts, so a title that merely contains
			// another does not match.
			if (t != null && title.equals(t.getText().toString()))
				return v;
		}
		return null;
	}

	/** One row of a content provider's answer (the gallery's picture, the phone's calendar). */
	static class Row extends BaseCursor {
		/**
		 * cols names the columns and vals holds the single row's values, both in column order.
		 */
		final String[] cols, vals;

		Row(String[] cols, String... vals) {
			this.cols = cols;
			this.vals = vals;
		}

		public int getCount() {
			// Always reports one row. A test overrides this to model an empty provider answer.
			return 1;
		}

		public boolean moveToFirst() {
			// moveToFirst is true even when getCount is overridden to 0.
			return true;
		}

		public int getColumnIndex(String c) {
			// An unknown column gives -1, and getColumnIndexOrThrow returns that same -1 instead
			// of throwing.
			return java.util.Arrays.asList(cols).indexOf(c);
		}

		public int getColumnIndexOrThrow(String c) {
			return getColumnIndex(c);
		}

		public String getString(int i) {
			return vals[i];
		}

		public void close() {
		}
	}

	/** Picks a picture from the gallery: the gallery answers with a content Uri whose row names the file. */
	static void pickPhoto(Activity a) throws Exception {
		tapDialog("图片库");
		// The gallery must be opened for a result, since the picture comes back through
		// onActivityResult.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File f = jpeg();
		// A random path under a fixed authority. The cursor registered for it holds the JPEG's
		// file path in MediaStore.Images.Media.DATA.
		Uri u = Uri.parse("content://gallery.example/pic/" + new Random().nextInt(1000));
		shadowOf(a.getContentResolver()).setCursor(u, new Row(new String[] { MediaStore.Images.Media.DATA }, f.getPath()));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(u));
	}

	static File jpeg() throws Exception {
		// A real 40×30 JPEG on disk, so code that reads or uploads the file has bytes to work
		// with.
		File f = File.createTempFile("pic", ".jpg");
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Scrolls the list to its end, as a finger stopping there does; returns what its footer then shows. */
	public static String end(ListView lv) {
		for (int i = 0; i < 2; i++) { // 先排好新来的行, 再选最后一行
			if (i == 1)
				lv.setSelection(lv.getCount() - 2);
			// An exact 480×800 measure and layout make the list lay out its rows, which
			// Robolectric does not do without being asked.
			lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			lv.layout(0, 0, 480, 800);
		}
		((AbPullToRefreshListView) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		return edge(lv, lv.getCount() - 1);
	}

	/** The list's header (0) or footer (its last position) text. */
	public static String edge(ListView lv, int i) {
		// The header and footer are plain TextViews at those positions. This reads a freshly made
		// view from the adapter.
		return ((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString();
	}

	/** Turns the wheels of the date-time dialog to this time and confirms. */
	static void pickTime(String time) throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Splitting on '-', ' ' and ':' gives five parts. For example "2031-05-06 14:35" becomes
		// 2031, 05, 06, 14 and 35.
		String[] v = time.split("[- :]");
		// The wheels are taken as the first five children of the parent of the first NumberPicker
		// in the dialog, and each gets one part.
		ViewGroup g = (ViewGroup) first(d.getWindow().getDecorView(), NumberPicker.class).getParent();
		for (int i = 0; i < 5; i++)
			((NumberPicker) g.getChildAt(i)).setValue(Integer.parseInt(v[i]));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static View first(View v, Class<?> c) {
		// Depth-first search in child order. Returns the view itself when it matches, else the
		// first matching descendant, else null.
		if (c.isInstance(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = first(((ViewGroup) v).getChildAt(i), c);
				if (r != null)
					return r;
			}
		return null;
	}

	static long secs(String time) throws Exception {
		// Parses a minute-precision local time into epoch seconds, the unit the server stores.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000;
	}

	@Test
	public void browseEachCategoryOfMyCommunityAndOpenDetails() throws Exception {
		String[] a = user("甲");
		String[] other = newUser("乙", "2");
		String[] h = new String[4];
		for (int i = 0; i < 4; i++)
			event(a, (i + 1) + "001", h[i] = unique("活动" + i), now() + 86400, PIC);
		String far = unique("别的小区");
		// An event of a user from community 2 must appear in none of the signed-in user's
		// community lists.
		post("CreateEvent", "token", other[1], "tag_id", "1001", "header", far, "description", "x", "photos", PIC, "start_time",
				"" + (now() + 86400), "neighbor_id", "2");
		Class<?>[] screens = { Community_InteractionAty.class, Community_EntertainmentAty.class, Community_HelpAty.class,
				Community_PreferentialAty.class };
		String[] titles = { "小区互动", "小区互娱", "小区互助", "小区互惠" };
		for (int i = 0; i < 4; i++) {
			final Activity s = open((Class<Activity>) screens[i], new Intent());
			assertEquals(titles[i], text(s, R.id.center_title));
			final ListView lv = (ListView) s.findViewById(R.id.customListView);
			final String want = h[i];
			until(() -> row(lv, R.id.item_tetle, want) != null);
			View r = row(lv, R.id.item_tetle, want);
			// For i = 2 the expected tag is 3001, the same number the event was created with.
			assertEquals(Utils.getTagName((i + 1) * 1000 + 1), text(r, R.id.item_describe));
			assertEquals("望京西园", text(r, R.id.item_comm));
			for (int j = 0; j < 4; j++)
				assertTrue(j == i || row(lv, R.id.item_tetle, h[j]) == null);
			assertNull(row(lv, R.id.item_tetle, far));
			// Clicking a row opens the details screen with that event's header and id.
			r.performClick();
			Intent next = started(s, EventsDetailsAty.class);
			assertEquals(want, next.getStringExtra("header"));
			assertNotNull(next.getStringExtra("id"));
		}
	}

	static final Class<?>[] CATEGORIES = { Community_InteractionAty.class, Community_EntertainmentAty.class,
			Community_HelpAty.class, Community_PreferentialAty.class };

	// 每类的列表一次返回全部: 滑到底 (正好20条, 多于20条) 就说没有更多了
	@Test
	public void categoryListsEndLoadingAtTheBottom() throws Exception {
		String[] a = user("申");
		for (int i = 0; i < 4; i++) {
			String tag = "" + (i + 1);
			// Counts the category's events already on the server and tops them up to at least 20,
			// so the list holds a full page or more.
			int n = post("getRequirementDetailByTagId", "token", a[1], "tag_id", tag).getJSONObject("data")
					.getJSONArray("requirementInfo").length();
			for (; n < 20; n++)
				event(a, tag + "001", unique("凑数"), now() + 86400, PIC);
			final int rows = n;
			final ListView lv = (ListView) open((Class<Activity>) CATEGORIES[i], new Intent()).findViewById(R.id.customListView);
			// The adapter count is the event rows plus the refresh header and the load-more
			// footer. With 20 events that is 22.
			until(() -> lv.getAdapter().getCount() == rows + 2);
			assertEquals("没有更多了", end(lv));
			event(a, tag + "001", unique("又一个"), now() + 86400, PIC);
			((AbPullToRefreshListView) lv).refresh();
			// One more event after a refresh gives rows + 3 items, and the footer still reports
			// the end, because the list loads everything at once.
			until(() -> lv.getAdapter().getCount() == rows + 3);
			assertEquals("没有更多了", end(lv));
		}
	}

	// 没选小区的人: 服务器回错误码, 列表提示它并结束刷新; 请求失败也结束; 离线时坏掉的缓存不让页面崩溃
	@Test
	public void categoryListsShowServerErrorsAndSkipABadCache() throws Exception {
		// A user created with community "0".
		signIn(newUser("酉", "0"));
		for (Class<?> c : CATEGORIES) {
			// Waits for the previous screen's answers, so a late toast from it cannot satisfy this
			// screen's check.
			settle(); // 上一页的回答都到了
			ShadowToast.reset();
			final ListView lv = (ListView) open((Class<Activity>) c, new Intent()).findViewById(R.id.customListView);
			// Each list shows the server's error code as a toast, and its header returns from the
			// refreshing text to its resting text.
			toast("错误:108");
			((AbPullToRefreshListView) lv).refresh();
			assertEquals("正在刷新...", edge(lv, 0));
			until(() -> "下拉刷新".equals(edge(lv, 0)));
		}
		Class<?>[] lists = { CATEGORIES[0], CATEGORIES[1], CATEGORIES[2], CATEGORIES[3], Launch_eventsListAty.class, TakePart_eventsListAty.class };
		// An empty http.nonProxyHosts removes the usual exemption of local addresses, so even
		// requests to the local backend go to the unreachable proxy on port 1.
		String[] proxy = { "http.proxyHost", "127.0.0.1", "http.proxyPort", "1", "http.nonProxyHosts", "" };
		for (int i = 0; i < proxy.length; i += 2)
			System.setProperty(proxy[i], proxy[i + 1]); // 请求都走一个连不上的代理: 失败的刷新也结束
		try {
			for (int i = 0; i < 6; i++) {
				Activity a = open((Class<Activity>) lists[i], new Intent());
				settle();
				// The two personal lists use a different list id from the four category lists.
				ListView lv = (ListView) a.findViewById(i < 4 ? R.id.customListView : R.id.mlv);
				((AbPullToRefreshListView) lv).refresh();
				settle();
				assertEquals("下拉刷新", edge(lv, 0));
			}
		} finally {
			// The proxy settings are cleared even if an assertion fails, so later tests reach the
			// backend again.
			for (int i = 0; i < proxy.length; i += 2)
				System.clearProperty(proxy[i]);
		}
		// With no active network the screens fall back to their cached lists, which the next loop
		// fills with an HTML error page.
		shadowOf((ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		String[] cookies = { "CommunityHuDong", "CommunityHuYu", "CommunityHuZhu", "CommunityHuHui", "Launch" };
		Class<?>[] screens = { CATEGORIES[0], CATEGORIES[1], CATEGORIES[2], CATEGORIES[3], Launch_eventsListAty.class };
		for (int i = 0; i < 5; i++) {
			// The cache key is the screen's prefix plus "EventsListCookie". Opening the screen
			// must not finish it because of the unparsable value.
			SettingUtils.getInstance(null).saveValue(cookies[i] + "EventsListCookie", "<html>502 Bad Gateway</html>");
			assertFalse(open((Class<Activity>) screens[i], new Intent()).isFinishing());
		}
	}

	@Test
	public void createAnEventWithPhotoAndWeiboShare() throws Exception {
		String[] a = user("丙");
		// A user from community 3, the community this event is created for. That user's
		// notification is checked at the end.
		String[] neighbour = newUser("丁", "3");
		CreateEventsAty c = open(CreateEventsAty.class, new Intent());
		assertEquals("发起活动", text(c, R.id.center_title));
		// 类别
		c.findViewById(R.id.ly_event_type).performClick();
		CategoryActivity cat = open(CategoryActivity.class, shadowOf(c).peekNextStartedActivityForResult().intent);
		ExpandableListView el = (ExpandableListView) cat.findViewById(R.id.category_list);
		// The child is chosen by group and child index. It turns out to be tag 3002, as the server
		// check below confirms.
		el.performItemClick(null, el.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1)), 0);
		answer(c, cat);
		assertEquals("搭车拼车", text(c, R.id.vote_type));
		// 小区 (flag 22: 不问楼号)
		c.findViewById(R.id.select_comm).performClick();
		Intent ci = shadowOf(c).peekNextStartedActivityForResult().intent;
		// The create screen asks the city list for mode 22. Picking row 2 answers directly with
		// 亚运村安慧里.
		assertEquals(22, ci.getIntExtra("flag", 0));
		final CityList city = open(CityList.class, ci);
		final ListView cl = (ListView) city.findViewById(R.id.citylist);
		until(() -> cl.getAdapter() != null && cl.getAdapter().getCount() > 2);
		cl.performItemClick(null, 2, 0);
		answer(c, city);
		assertEquals("亚运村安慧里", text(c, R.id.location_comm_assignment));
		// 开始时间
		c.findViewById(R.id.vote_chioce_date).performClick();
		pickTime("2031-05-06 14:35");
		assertEquals("2031-05-06 14:35", text(c, R.id.vote_shuru_cutoffday));
		String title = unique("拼车去郊游");
		((EditText) c.findViewById(R.id.title)).setText(title);
		((EditText) c.findViewById(R.id.content_describe)).setText("周六早上八点出发");
		// 图片
		ViewGroup strip = (ViewGroup) ((ViewGroup) c.findViewById(R.id.imageList)).getChildAt(0);
		strip.getChildAt(0).performClick();
		pickPhoto(c);
		final ViewGroup st = strip;
		// After one picture the strip holds two children: the picture and the add slot.
		until(() -> st.getChildCount() == 2);
		// 微博
		c.findViewById(R.id.share_sina_checkbox).performClick();
		// Checking the share box waits for the authorization toast before the submit.
		toast("授权成功");
		c.findViewById(R.id.right_btn).performClick();
		final CreateEventsAty fc = c;
		until(() -> fc.isFinishing());
		// Three toasts must all have shown: "0", the success toast and the share success toast.
		assertTrue(ShadowToast.showedToast("0"));
		assertTrue(ShadowToast.showedToast("创建成功"));
		assertTrue(ShadowToast.showedToast("分享成功"));
		// The last share request's status contains the quoted title.
		assertTrue(AsyncWeiboRunner.last.get("status").toString().contains("\"" + title + "\""));
		// A type "0" query returns the user's own events, with the newest first at index 0.
		JSONArray mine = post("obtainLaunchEvents", "token", a[1], "num", "20", "type", "0").getJSONArray("data");
		JSONObject e = mine.getJSONObject(0);
		assertEquals(title, e.getString("header"));
		assertEquals("3002", e.getString("tag_id"));
		assertEquals("3", e.getString("neighbor_id"));
		// The start time chosen on the wheels reaches the server as epoch seconds of that local
		// time.
		assertEquals(secs("2031-05-06 14:35"), e.getLong("start_time"));
		assertEquals("周六早上八点出发", e.getString("description"));
		assertEquals(1, e.getJSONArray("photos").length());
		assertTrue(e.getJSONArray("photos").getString(0).startsWith(url() + "img/"));
		// The community 3 neighbour received a notification of type "2" for the new event.
		assertTrue(noted(neighbour, "2", e.getString("id")));
	}

	@Test
	public void createRefusesMissingFieldsInOrder() throws Exception {
		String[] u = user("戊");
		CreateEventsAty c = open(CreateEventsAty.class, new Intent());
		View ok = c.findViewById(R.id.right_btn);
		ok.performClick();
		// The checks run in order: category, title, description, picture, and then community last.
		assertEquals("请选择所属类别", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.ly_event_type).performClick();
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("CATEID", "1004").putExtra("CATENAME", "游泳"));
		ok.performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.title)).setText("游泳");
		ok.performClick();
		assertEquals("请输入描述内容", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.content_describe)).setText("一起游");
		ok.performClick();
		assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		// 图库给的是 file:// 的图片
		strip(c).getChildAt(0).performClick();
		tapDialog("图片库");
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(jpeg())));
		until(() -> strip(c).getChildCount() == 2);
		// 没存过小区(-1)又没选: 不发
		ok.performClick();
		assertEquals("请选择所属小区", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.select_comm).performClick();
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("NID", "2").putExtra("NNAME", "北苑家园"));
		ok.performClick();
		until(() -> c.isFinishing());
		JSONArray mine = post("obtainLaunchEvents", "token", u[1], "num", "20", "type", "0").getJSONArray("data");
		assertEquals(1, mine.length());
		// Only the community chosen in the picker counts, so the single event is in community 2.
		assertEquals("2", mine.getJSONObject(0).getString("neighbor_id"));
	}

	@Test
	public void detailsShowTheEventJoinWithCalendarCommentAndQuit() throws Exception {
		String[] a = user("己");
		String title = unique("篮球赛");
		long start = now() + 3 * 86400;
		// Two photos joined with "##" make two views in the details photo strip.
		final String id = event(a, "1009", title, start, PIC + "##" + PIC);
		String[] b = user("庚");
		// The calendar provider answers with one calendar whose _id is 7. The join must write its
		// event into that calendar.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()).setCursor(
				Uri.parse("content://com.android.calendar/calendars"), new Row(new String[] { "_id" }, "7"));
		final EventsDetailsAty d = open(EventsDetailsAty.class, detailsIntent(id, title));
		until(() -> "己".equals(text(d, R.id.tv_issuer)));
		assertEquals(title, text(d, R.id.tv_title));
		assertEquals(title + "的说明", text(d, R.id.tv_intro));
		assertEquals("篮球", text(d, R.id.tv_type));
		assertEquals("望京西园", text(d, R.id.tv_area));
		assertEquals(Utils.paserTime((int) start), text(d, R.id.tv_date));
		assertEquals(2, ((ViewGroup) ((ViewGroup) d.findViewById(R.id.event_list_photos)).getChildAt(0)).getChildCount());
		// The join count starts at 1, since only the creator is in it, and a non-creator sees no
		// edit button.
		assertEquals("1", text(d, R.id.tv_join));
		assertEquals(View.INVISIBLE, d.findViewById(R.id.edit_btn).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.joinactivity_btn_hl).getVisibility());
		// 创建者的头像 -> 他的主页
		ViewGroup joined = (ViewGroup) ((ViewGroup) d.findViewById(R.id.wantjoinuserphotos_list)).getChildAt(0);
		// The first joined-user photo is the creator's and opens their neighbour page.
		joined.getChildAt(0).performClick();
		Intent page = started(d, NeighborCommDetailsAty.class);
		assertEquals(a[0], page.getStringExtra("user_id"));
		// 参加, 存到日历
		d.findViewById(R.id.joinactivity_btn).performClick();
		// Joining is followed by a dialog offering to save to the calendar, and the test waits for
		// it.
		until(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存到日历") != null);
		tapDialog("确定");
		java.util.List<ShadowContentResolver.InsertStatement> ins = shadowOf(d.getContentResolver()).getInsertStatements();
		assertEquals("content://com.android.calendar/events", ins.get(0).getUri().toString());
		ContentValues ev = ins.get(0).getContentValues();
		assertEquals(title, ev.getAsString("title"));
		assertEquals("7", ev.getAsString("calendar_id"));
		// The calendar event runs from the start time to one hour later, both in milliseconds. The
		// second insert is a 10-minute reminder.
		assertEquals(start * 1000, (long) ev.getAsLong("dtstart"));
		assertEquals(start * 1000 + 3600000, (long) ev.getAsLong("dtend"));
		assertEquals("content://com.android.calendar/reminders", ins.get(1).getUri().toString());
		assertEquals(10, (int) ins.get(1).getContentValues().getAsInteger("minutes"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.joinactivity_btn_hl).getVisibility());
		// The server now lists two joiners, and the creator received a type "0" notification.
		assertEquals(2, details(a, id).getJSONArray("wantJoinUser").length());
		assertTrue(noted(a, "0", id));
		// 评论, 带表情
		d.findViewById(R.id.face_switch_btn).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.face_ll).getVisibility());
		final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) d.findViewById(R.id.face_pager);
		// Pages of the ViewPager are added after layout, so the test waits for the first GridView.
		until(() -> pager.getChildCount() > 0);
		GridView faces = (GridView) pager.getChildAt(0);
		((EditText) d.findViewById(R.id.et_comment)).setText("几点 开始");
		faces.performItemClick(null, 0, 0);
		final String sent = text(d, R.id.et_comment);
		// The face is appended to the typed text, making it longer. That full text is what gets
		// sent.
		assertTrue(sent.length() > "几点 开始".length());
		d.findViewById(R.id.bt_comment).performClick();
		final ListView comments = (ListView) d.findViewById(R.id.mlv);
		until(() -> comments.getAdapter().getCount() == 1);
		assertTrue(ShadowToast.showedToast("评论成功"));
		View c = comments.getAdapter().getView(0, null, comments);
		assertEquals(sent, text(c, android.R.id.text2));
		assertTrue(text(c, android.R.id.text1).startsWith("庚"));
		// The server stores the comment with each space turned into "\b".
		assertEquals(sent.replace(" ", "\b"), details(a, id).getJSONArray("comment").getJSONObject(0).getString("content"));
		assertTrue(noted(a, "1", id));
		// A second details screen opened for the same event shows the joined state: the quit
		// button is visible and the join button is gone.
		final EventsDetailsAty again = open(EventsDetailsAty.class, detailsIntent(id, title));
		until(() -> again.findViewById(R.id.joinactivity_btn_hl).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.joinactivity_btn).getVisibility());
		// 退出
		d.findViewById(R.id.joinactivity_btn_hl).performClick();
		tapDialog("退出活动");
		until(() -> d.isFinishing());
		// Quitting finishes the screen and takes the joiner back off the server, leaving only the
		// creator.
		assertEquals(1, details(a, id).getJSONArray("wantJoinUser").length());
	}

	// 手机上没有日历账户: 参加了, 日历里什么都不写
	@Test
	public void joinWithoutACalendarAccount() throws Exception {
		String[] a = user("亥");
		String title = unique("桌游");
		final String id = event(a, "2001", title, now() + 86400, PIC);
		user("乾");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()).setCursor(
				Uri.parse("content://com.android.calendar/calendars"), new Row(new String[] { "_id" }) {
					public int getCount() {
						return 0;
					}
				});
		final EventsDetailsAty d = open(EventsDetailsAty.class, detailsIntent(id, title));
		until(() -> "亥".equals(text(d, R.id.tv_issuer)));
		d.findViewById(R.id.joinactivity_btn).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存到日历") != null);
		tapDialog("确定");
		// No calendar rows are written, yet the join itself still reaches the server.
		assertTrue(shadowOf(d.getContentResolver()).getInsertStatements().isEmpty());
		assertFalse(d.isFinishing());
		assertEquals(2, details(a, id).getJSONArray("wantJoinUser").length());
	}

	@Test
	public void shareAnEventToWeiboAndWeChat() throws Exception {
		String[] a = user("辛");
		String title = unique("读书会");
		final String id = event(a, "2022", title, now() + 86400, PIC);
		user("壬");
		final EventsDetailsAty d = open(EventsDetailsAty.class, detailsIntent(id, title));
		until(() -> "辛".equals(text(d, R.id.tv_issuer)));
		d.findViewById(R.id.right_btn).performClick();
		tapDialog("分享到新浪微博");
		// The first share needs authorization. The test waits for the share toast after the
		// authorization toast, and the request must carry a non-empty token.
		toast("分享成功");// 授权后以新令牌发出
		assertTrue(ShadowToast.showedToast("授权成功"));
		assertNotEquals("", AsyncWeiboRunner.last.get("access_token"));
		d.findViewById(R.id.right_btn).performClick();
		tapDialog("分享到新浪微博");
		toast("分享成功");
		// The second share goes out directly, with the quoted title in the status text.
		assertTrue(AsyncWeiboRunner.last.get("status").toString().contains("\"" + title + "\"的活动"));
		d.findViewById(R.id.right_btn).performClick();
		tapDialog("分享到微信");
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertTrue(req.message.description.contains("\"" + title + "\"的活动"));
		// The WeChat share builds a request whose description names the event and then finishes
		// the details screen.
		assertTrue(d.isFinishing());
	}

	@Test
	public void creatorCannotQuitAndEmptyCommentIsRefused() throws Exception {
		String[] a = user("癸");
		String title = unique("羽毛球");
		final String id = event(a, "1006", title, now() + 86400, PIC);
		// A second user joins directly on the server, so the creator sees two joiners.
		post("JoinEvent", "token", newUser("子", "1")[1], "id", id);
		final EventsDetailsAty d = open(EventsDetailsAty.class, detailsIntent(id, title));
		// The creator sees the edit icon and the quit button. Pressing quit only shows a toast.
		until(() -> d.findViewById(R.id.edit_btn).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, d.findViewById(R.id.joinactivity_btn_hl).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.joinactivity_btn).getVisibility());
		d.findViewById(R.id.joinactivity_btn_hl).performClick();
		assertEquals("创建者不能退出活动哦~", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.bt_comment).performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());
		// Neither refusal changed the server: still two joiners.
		assertEquals(2, details(a, id).getJSONArray("wantJoinUser").length());
	}

	/** The creator opens the event's details, then its editor through the edit icon. */
	static EventsEditAty editor(final EventsDetailsAty d) throws Exception {
		until(() -> d.findViewById(R.id.edit_btn).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.edit_btn).performClick();
		// Only peeked, so the same intent stays queued and a second editor can be opened from it.
		Intent i = shadowOf(d).peekNextStartedActivityForResult().intent;
		assertEquals(EventsEditAty.class.getName(), i.getComponent().getClassName());
		return open(EventsEditAty.class, i);
	}

	static ViewGroup strip(Activity a) {
		// The image strip is the first child of the imageList container. It holds the pictures
		// followed by one add slot.
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.imageList)).getChildAt(0);
	}

	@Test
	public void editAnEventAndTheDetailsShowIt() throws Exception {
		String[] a = user("子");
		String p1 = url() + "userPhoto/1.jpeg", p2 = url() + "userPhoto/2.jpeg";
		long start = now() + 5 * 86400;
		final String id = event(a, "1007", unique("网球"), start, p1 + "##" + p2);
		String[] b = newUser("丑", "1");
		post("JoinEvent", "token", b[1], "id", id);
		final EventsDetailsAty d = open(EventsDetailsAty.class, detailsIntent(id, "网球"));
		final EventsEditAty e = editor(d);
		assertEquals("编辑活动", text(e, R.id.center_title));
		assertEquals("网球", text(e, R.id.vote_type));
		assertEquals("望京西园", text(e, R.id.location_comm_assignment));
		assertEquals(Utils.paserTime((int) start), text(e, R.id.vote_shuru_cutoffday));
		// Two photos plus the add slot make three children.
		assertEquals(3, strip(e).getChildCount());
		String title = unique("改成美容");
		((EditText) e.findViewById(R.id.title)).setText(title);
		((EditText) e.findViewById(R.id.content_describe)).setText("改期了");
		e.findViewById(R.id.ly_event_type).performClick();
		CategoryActivity cat = open(CategoryActivity.class, shadowOf(e).peekNextStartedActivityForResult().intent);
		ExpandableListView el = (ExpandableListView) cat.findViewById(R.id.category_list);
		// Group 1, child 0 is the category that the server check below expects as tag 2001.
		el.performItemClick(null, el.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		answer(e, cat);
		assertEquals("美容美体", text(e, R.id.vote_type));
		e.findViewById(R.id.select_comm).performClick();
		final CityList city = open(CityList.class, shadowOf(e).peekNextStartedActivityForResult().intent);
		final ListView cl = (ListView) city.findViewById(R.id.citylist);
		until(() -> cl.getAdapter() != null && cl.getAdapter().getCount() > 1);
		cl.performItemClick(null, 1, 0);
		((EditText) first(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class)).setText("5");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		answer(e, city);
		assertEquals("北苑家园", text(e, R.id.location_comm_assignment));
		e.findViewById(R.id.vote_chioce_date).performClick();
		pickTime("2032-01-02 09:05");
		// 删掉第一张, 再从图库加一张
		strip(e).getChildAt(0).performClick();
		CheckAndDeleteImageAty del = open(CheckAndDeleteImageAty.class, shadowOf(e).peekNextStartedActivityForResult().intent);
		del.findViewById(R.id.check_delete_btn).performClick();
		answer(e, del);
		// Deleting the first photo leaves p2 and the add slot. Child 1 is then the add slot, and
		// the new picture goes there.
		assertEquals(2, strip(e).getChildCount());
		strip(e).getChildAt(1).performClick();
		pickPhoto(e);
		until(() -> strip(e).getChildCount() == 3);
		e.findViewById(R.id.right_btn).performClick();
		until(() -> e.isFinishing());
		assertTrue(ShadowToast.showedToast("修改成功"));
		answer(d, e);
		assertEquals(title, text(d, R.id.tv_title));
		assertEquals("改期了", text(d, R.id.tv_intro));
		JSONObject x = details(a, id);
		assertEquals(title, x.getString("header"));
		assertEquals("2001", x.getString("tag_id"));
		assertEquals("2", x.getString("neighbor_id"));
		assertEquals(secs("2032-01-02 09:05"), x.getLong("start_time"));
		JSONArray ph = x.getJSONArray("photos");
		// The saved photos are p2 first and then the upload.
		assertEquals(2, ph.length());
		assertEquals(p2, ph.getString(0));
		assertTrue(ph.getString(1).startsWith(url() + "img/"));
		// The participant b received a type "17" notification about the change.
		assertTrue(noted(b, "17", id));
		final EventsDetailsAty again = open(EventsDetailsAty.class, detailsIntent(id, title));
		// A fresh details screen loads the edited time, community, category and two photos from
		// the server.
		until(() -> "2032-01-02 09:05".equals(text(again, R.id.tv_date)));
		assertEquals("北苑家园", text(again, R.id.tv_area));
		assertEquals("美容美体", text(again, R.id.tv_type));
		assertEquals(2, ((ViewGroup) ((ViewGroup) again.findViewById(R.id.event_list_photos)).getChildAt(0)).getChildCount());
	}

	// 唯一的图片删了再传一张: 图片串里前面没有空的一项
	@Test
	public void editReplacesTheOnlyPhoto() throws Exception {
		String[] a = user("坤");
		final String id = event(a, "1003", unique("乒乓"), now() + 86400, PIC);
		final EventsEditAty e = editor(open(EventsDetailsAty.class, detailsIntent(id, "乒乓")));
		strip(e).getChildAt(0).performClick();
		CheckAndDeleteImageAty del = open(CheckAndDeleteImageAty.class, shadowOf(e).peekNextStartedActivityForResult().intent);
		del.findViewById(R.id.check_delete_btn).performClick();
		answer(e, del);
		assertEquals(1, strip(e).getChildCount());
		strip(e).getChildAt(0).performClick();
		pickPhoto(e);
		until(() -> strip(e).getChildCount() == 2);
		e.findViewById(R.id.right_btn).performClick();
		until(() -> e.isFinishing());
		// The editor returns the photo string it sent in its result intent, and it equals the
		// single stored photo.
		String sent = shadowOf(e).getResultIntent().getStringExtra("photos");
		assertEquals(details(a, id).getJSONArray("photos").getString(0), sent);
		assertTrue(sent.startsWith(url() + "img/"));
	}

	@Test
	public void editRefusesEmptyFieldsAndKeepsWhatWasNotChanged() throws Exception {
		String[] a = user("寅");
		// Whole minutes only, since the wheels set nothing below minutes. For example 1000 s / 60
		// * 60 gives 960 s. The unchanged time must then come back from the editor exactly.
		long start = (now() + 2 * 86400) / 60 * 60;
		final String id = event(a, "4002", unique("旧冰箱"), start, PIC);
		String[] b = newUser("卯", "1");
		post("JoinEvent", "token", b[1], "id", id);
		EventsEditAty e = editor(open(EventsDetailsAty.class, detailsIntent(id, "旧冰箱")));
		View ok = e.findViewById(R.id.right_btn);
		((EditText) e.findViewById(R.id.title)).setText(" ");
		ok.performClick();
		// Each refusal shows two toasts: one naming the field, then the one left as the latest.
		assertTrue(ShadowToast.showedToast("请填写标题"));
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.title)).setText("送旧冰箱");
		((EditText) e.findViewById(R.id.content_describe)).setText("");
		ok.performClick();
		assertTrue(ShadowToast.showedToast("请填写描述"));
		assertEquals("请选择内容描述", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		((EditText) e.findViewById(R.id.content_describe)).setText("能用, 自取");
		ok.performClick();
		final EventsEditAty fe = e;
		until(() -> fe.isFinishing());
		JSONObject x = details(a, id);
		assertEquals("送旧冰箱", x.getString("header"));
		assertEquals("4002", x.getString("tag_id"));
		assertEquals(start, x.getLong("start_time"));
		assertEquals(PIC, x.getJSONArray("photos").getString(0));
		// After this edit of title and description only, the participant gets no type "17"
		// notification.
		assertFalse(noted(b, "17", id));
	}

	@Test
	public void deleteAnEventAndItLeavesTheLists() throws Exception {
		String[] a = user("辰");
		String title = unique("跳蚤市场");
		final String id = event(a, "4007", title, now() + 86400, PIC);
		String[] b = newUser("巳", "1");
		post("JoinEvent", "token", b[1], "id", id);
		final String keep = unique("留下的");
		// A second event the joiner also joins. It must stay in both lists after the first one is
		// deleted.
		post("JoinEvent", "token", b[1], "id", event(a, "4007", keep, now() + 86400, PIC));
		final EventsDetailsAty d = open(EventsDetailsAty.class, detailsIntent(id, title));
		final EventsEditAty e = editor(d);
		// A second editor opened from the same queued intent is used later, after the event is
		// already gone.
		EventsEditAty late = open(EventsEditAty.class, shadowOf(d).peekNextStartedActivityForResult().intent);
		e.findViewById(R.id.events_delete).performClick();
		until(() -> e.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		answer(d, e);
		// After the delete, the details screen that receives the editor's result finishes too, and
		// the server answers code 106 for the deleted id.
		assertTrue(d.isFinishing());
		assertEquals(106, post("EventDetails", "token", a[1], "id", id).getInt("code"));
		late.findViewById(R.id.events_delete).performClick();
		// Deleting again from the stale editor fails with a toast, and that editor stays open.
		toast("删除失败");
		assertFalse(late.isFinishing());
		final Launch_eventsListAty mine = open(Launch_eventsListAty.class, new Intent());
		final ListView ml = (ListView) mine.findViewById(R.id.mlv);
		until(() -> row(ml, R.id.title, keep) != null);
		assertNull(row(ml, R.id.title, title));
		signIn(b);
		final TakePart_eventsListAty joined = open(TakePart_eventsListAty.class, new Intent());
		final ListView jl = (ListView) joined.findViewById(R.id.mlv);
		until(() -> row(jl, R.id.title, keep) != null);
		assertNull(row(jl, R.id.title, title));
	}

	// 我发起的/参加的活动多于一页: 滑到底接着取下一页; 退出登录后不再每显示一行就去登录, 点了才去
	@Test
	public void myStartedListLoadsTheNextPageAndAsksToLoginOnlyOnTap() throws Exception {
		String[] a = user("艮");
		String[] b = newUser("坎", "3");
		final String oldest = unique("第一个");
		// Twenty-one events in community 3 are created and joined by b, one more than the page
		// holds. The first one created, oldest, is the one left for the second page.
		for (int i = 0; i < 21; i++)
			post("JoinEvent", "token", b[1], "id", post("CreateEvent", "token", a[1], "tag_id", "3005", "header", i == 0 ? oldest : unique("又一个"), "description", "x",
					"photos", PIC, "start_time", "" + (now() + 86400), "neighbor_id", "3").getString("data"));
		final Launch_eventsListAty mine = open(Launch_eventsListAty.class, new Intent());
		final ListView ml = (ListView) mine.findViewById(R.id.mlv);
		settle(); // 打开时的两个请求都回来了
		// The first page holds 20 rows plus the header and footer. Opening the screen sends two
		// requests, and settle waits for both.
		assertEquals(22, ml.getAdapter().getCount());
		assertNull(row(ml, R.id.title, oldest));
		end(ml);
		until(() -> row(ml, R.id.title, oldest) != null);
		// Scrolling to the end loads the 21st event, and the footer at position 22 then reports
		// the end.
		assertEquals(23, ml.getAdapter().getCount());
		assertEquals("没有更多了", edge(ml, 22));
		// After clearing the saved token, building rows starts nothing. Only tapping a row opens
		// the login screen.
		SettingUtils.getInstance(null).saveValue("access_token", null);
		View r = row(ml, R.id.title, oldest);
		assertNull(shadowOf(mine).getNextStartedActivity());
		r.performClick();
		started(mine, LoginActivity.class);

		signIn(b); // 我参加的活动也一样
		final TakePart_eventsListAty joined = open(TakePart_eventsListAty.class, new Intent());
		final ListView jl = (ListView) joined.findViewById(R.id.mlv);
		settle();
		assertNull(row(jl, R.id.title, oldest));
		end(jl);
		until(() -> row(jl, R.id.title, oldest) != null);
		assertEquals(23, jl.getAdapter().getCount());
	}

	@Test
	public void myStartedAndJoinedListsMarkEndedEvents() throws Exception {
		String[] a = user("午");
		final String soon = unique("下周"), past = unique("上周");
		String sid = event(a, "3016", soon, now() + 7 * 86400, PIC);
		// One event a week in the future and one a week in the past. Only the past one shows the
		// ended marker.
		String pid = event(a, "3017", past, now() - 7 * 86400, PIC);
		String[] b = newUser("未", "1");
		post("JoinEvent", "token", b[1], "id", sid);
		post("JoinEvent", "token", b[1], "id", pid);
		final Launch_eventsListAty mine = open(Launch_eventsListAty.class, new Intent());
		assertEquals("我发起的活动", text(mine, R.id.center_title));
		final ListView ml = (ListView) mine.findViewById(R.id.mlv);
		until(() -> row(ml, R.id.title, soon) != null && row(ml, R.id.title, past) != null);
		View s = row(ml, R.id.title, soon), p = row(ml, R.id.title, past);
		assertEquals("宠物之友", text(s, R.id.nerbor_details));
		assertEquals("望京西园", text(s, R.id.comm));
		assertEquals(View.GONE, s.findViewById(R.id.yijieshu).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.yijieshu).getVisibility());
		// The ended marker is identified by its content description rather than by text.
		assertEquals("已结束", p.findViewById(R.id.yijieshu).getContentDescription());
		final String other = unique("别人的");
		// a joins an event of b's. a's joined list shows it but not a's own events.
		post("JoinEvent", "token", a[1], "id", event(b, "1001", other, now() + 86400, PIC));
		final TakePart_eventsListAty mineJoined = open(TakePart_eventsListAty.class, new Intent());
		final ListView mj = (ListView) mineJoined.findViewById(R.id.mlv);
		until(() -> row(mj, R.id.title, other) != null);
		assertNull(row(mj, R.id.title, soon));
		signIn(b);
		final TakePart_eventsListAty joined = open(TakePart_eventsListAty.class, new Intent());
		assertEquals("我参加的活动", text(joined, R.id.center_title));
		final ListView jl = (ListView) joined.findViewById(R.id.mlv);
		until(() -> row(jl, R.id.title, soon) != null && row(jl, R.id.title, past) != null);
		assertEquals(View.VISIBLE, row(jl, R.id.title, past).findViewById(R.id.yijieshu).getVisibility());
		assertEquals(View.GONE, row(jl, R.id.title, soon).findViewById(R.id.yijieshu).getVisibility());
		// b's joined list holds both of a's events and not b's own event, and tapping the past one
		// opens details for its id.
		assertNull(row(jl, R.id.title, other));
		row(jl, R.id.title, past).performClick();
		Intent next = started(joined, EventsDetailsAty.class);
		assertEquals(pid, next.getStringExtra("id"));
	}
}
