/*
 * Robolectric tests of the events home page: the list with pull refresh and paging, category and
 * place filters, search, the map view, visitor redirects to login and the session-expiry check.
 * Events are seeded through post("CreateEvent"). The page is driven by clicks, popup choices and
 * list calls, and settle() waits for all network threads before each assertion. Several tests rely
 * on the second newUser argument fixing the community whose name appears in the rows, such as 回龙观
 * for 5.
 */
package com.fennenor.events;

import static com.fennenor.homepage.EventsTest.edge;
import static com.fennenor.homepage.EventsTest.end;
import static com.jinlin.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fennenor.homepage.CreateEventsAty;
import com.fennenor.homepage.EventsDetailsAty;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.util.SettingUtils;
import com.fennenor.view.AbPullToRefreshListView;
import com.ixvator.android.LoginActivity;
import com.jinlin.android.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventsHomeTest {
	/**
	 * Creates an event that starts one day (86400 s) from now, in epoch seconds. Returns the
	 * reply's data, which the tests compare with the id passed to the details screen.
	 */
	static String event(String[] user, String tag, String header) throws Exception {
		return post("CreateEvent", "token", user[1], "tag_id", tag, "header", header, "description", "来吧",
				"start_time", "" + (System.currentTimeMillis() / 1000 + 86400)).getString("data");
	}

	// 等到没有请求在途 (刚启动的线程还没有栈), 回调都已执行
	public static void settle() throws Exception {
		until(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				// A thread in this thread group with an empty stack has only just started and may
				// still issue a request, so it counts as busy.
				if (t.getValue().length == 0 && t.getKey().getThreadGroup() == Thread.currentThread().getThreadGroup())
					return false;
				for (StackTraceElement e : t.getValue())
					if (e.getClassName().startsWith(NetWorkRequest.class.getName()))
						return false;
			}
			return true;
		});
		// Runs the callbacks that the finished requests posted to the main looper.
		idle();
	}

	static Events_HomePageAty open() throws Exception {
		Events_HomePageAty a = Robolectric.buildActivity(Events_HomePageAty.class).setup().get();
		settle();
		return a;
	}

	static AbPullToRefreshListView list(Events_HomePageAty a) {
		return (AbPullToRefreshListView) a.findViewById(R.id.mListView);
	}

	// 列表行 (标题|类别|小区), 头部不算
	static List<String> rows(Events_HomePageAty a) {
		ListAdapter ad = list(a).getAdapter();
		List<String> r = new ArrayList<String>();
		// Starts at 1 and stops before the last position, leaving out the footer as well as the
		// header.
		for (int i = 1; i < ad.getCount() - 1; i++) {
			View v = ad.getView(i, null, list(a));
			r.add(text(v, R.id.title) + "|" + text(v, R.id.nerbor_details) + "|" + text(v, R.id.comm));
		}
		return r;
	}

	static void pick(Events_HomePageAty a, int button, int choice) throws Exception {
		a.findViewById(button).performClick();
		// The filter buttons open a popup window, and the choice is clicked inside the latest
		// popup's content.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
		settle();
	}

	@Test
	public void browseListPullToRefreshAndOpenDetails() throws Exception {
		String[] u = newUser("刘一", "5");
		String h1 = unique("晨跑"), h2 = unique("爬山");
		String id1 = event(u, "1002", h1);
		signIn(u);
		Events_HomePageAty a = open();
		assertEquals(h1 + "|跑步|回龙观", rows(a).get(0));
		assertEquals(View.GONE, a.findViewById(R.id.listImage).getVisibility());

		String id2 = event(u, "2002", h2);
		list(a).refresh();
		settle();
		assertEquals(h2 + "|周末郊游|回龙观", rows(a).get(0));
		assertEquals(h1 + "|跑步|回龙观", rows(a).get(1));

		// Position 2 is the second row after the header: the older event h1, since the newest is
		// listed first.
		list(a).performItemClick(null, 2, 0);
		Intent i = started(a, EventsDetailsAty.class);
		assertEquals(id1, i.getStringExtra("id"));
		assertEquals(h1, i.getStringExtra("header"));
		assertEquals("1002", i.getStringExtra("tag_id"));
		assertEquals("回龙观", i.getStringExtra("name"));
		assertNotEquals(id1, id2);

		// 小区附近: 地图回到小区 (回龙观), 不是当前位置
		pick(a, R.id.event_mylocation, R.id.n_neb);
		// The map's second child carries a text line that starts with the map centre.
		String map = ((TextView) ((ViewGroup) a.findViewById(R.id.bmapView)).getChildAt(1)).getText().toString();
		assertTrue(map, map.startsWith("中心 40.076,116.329 "));
	}

	// 滑到底: 接着取下一页, 接在后面
	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		String[] u = newUser("周八", "3");
		// Twenty-one events overflow the first page of twenty, so reaching the end must append at
		// least one new row after the unchanged first twenty.
		for (int i = 0; i < 21; i++)
			event(u, "3003", unique("一页"));
		signIn(u);
		Events_HomePageAty a = open();
		List<String> first = rows(a);
		assertEquals(20, first.size());
		end(list(a));
		settle();
		List<String> r = rows(a);
		assertTrue(r.size() > 20);
		assertEquals(first, r.subList(0, 20));
		assertFalse(first.contains(r.get(20)));
	}

	// 离线时坏掉的缓存不让页面崩溃; 连不上服务器时下拉刷新也会结束
	@Test
	public void badCacheIsSkippedAndAFailedRefreshEnds() throws Exception {
		signIn(newUser("吴九", "2"));
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// Offline, with an HTML error page stored under EventsListCookie, opening the page must
		// not crash.
		SettingUtils.getInstance(null).saveValue("EventsListCookie", "<html>502 Bad Gateway</html>");
		Events_HomePageAty a = open();
		// Pointing every HTTP request at port 1 on the local host makes the refresh fail. The
		// properties are cleared in finally so that later tests connect normally.
		String[] proxy = { "http.proxyHost", "127.0.0.1", "http.proxyPort", "1", "http.nonProxyHosts", "" };
		for (int i = 0; i < proxy.length; i += 2)
			System.setProperty(proxy[i], proxy[i + 1]); // 请求都走一个连不上的代理
		try {
			list(a).refresh();
			assertEquals("正在刷新...", edge(list(a), 0));
			settle();
		} finally {
			for (int i = 0; i < proxy.length; i += 2)
				System.clearProperty(proxy[i]);
		}
		// A failed refresh must still reset the header from 正在刷新... to 下拉刷新.
		assertEquals("下拉刷新", edge(list(a), 0));
	}

	@Test
	public void filterByCategoryAndPlaceAndSearch() throws Exception {
		String[] u = newUser("陈二", "5"), far = newUser("张三", "6");
		String key = unique("K"), run = key + "夜跑", trip = unique("郊游");
		event(u, "1002", run);
		event(far, "2002", trip);
		signIn(u);
		Events_HomePageAty a = open();

		// Category 互娱 includes the far user's 周末郊游 event and excludes the 跑步 one.
		pick(a, R.id.event_category, R.id.huyu);
		assertEquals("互娱", text(a, R.id.event_category));
		List<String> r = rows(a);
		assertTrue(r.contains(trip + "|周末郊游|立水桥明珠"));
		for (String row : r)
			assertFalse(row, row.startsWith(run));

		pick(a, R.id.event_category, R.id.quanbu);
		// 当前位置 puts the far user's event first, and 小区附近 puts the signed-in user's own-community
		// event first.
		pick(a, R.id.event_mylocation, R.id.my_location);
		assertEquals("当前位置", text(a, R.id.event_mylocation));
		assertEquals(trip + "|周末郊游|立水桥明珠", rows(a).get(0));
		pick(a, R.id.event_mylocation, R.id.n_neb);
		assertEquals(run + "|跑步|回龙观", rows(a).get(0));

		EditText search = (EditText) a.findViewById(R.id.event_search_edt);
		// The query is padded with spaces and must still match only the one event whose header
		// contains the key.
		search.setText(" " + key + " ");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals(List.of(run + "|跑步|回龙观"), rows(a));
	}

	@Test
	public void mapShowsOneMarkerPerEventAndOpensDetails() throws Exception {
		String[] u = newUser("李四", "6");
		String h = unique("二手书");
		String id = event(u, "4004", h);
		signIn(u);
		Events_HomePageAty a = open();
		a.findViewById(R.id.event_btnMap).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.map_layout).getVisibility());
		assertEquals(View.GONE, list(a).getVisibility());

		ViewGroup map = (ViewGroup) a.findViewById(R.id.bmapView);
		ViewGroup markers = (ViewGroup) map.getChildAt(0);
		List<String> r = rows(a);
		// There is one marker per listed row, in row order, so a row's index finds its marker
		// below.
		assertEquals(r.size(), markers.getChildCount());
		assertTrue(((TextView) map.getChildAt(1)).getText().toString().contains("我的位置 40.0185,116.439098"));

		markers.getChildAt(r.indexOf(h + "|书籍|立水桥明珠")).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_top).getVisibility());
		assertEquals(h, text(a.findViewById(R.id.layout_top), R.id.name));
		assertEquals("书籍", text(a.findViewById(R.id.layout_top), R.id.tag));
		assertEquals("立水桥明珠", text(a.findViewById(R.id.layout_top), R.id.neb));
		a.findViewById(R.id.layout_top).performClick();
		assertEquals(id, started(a, EventsDetailsAty.class).getStringExtra("id"));
	}

	@Test
	public void createButtonOpensCreateEvents() throws Exception {
		signIn(newUser("王五", "2"));
		Events_HomePageAty a = open();
		a.findViewById(R.id.event_lanch_btn).performClick();
		started(a, CreateEventsAty.class);
	}

	/**
	 * Without sign-in, the page starts login at once but still lists the nearby event. It sends
	 * each item click, create tap and location tap to login, and nothing else is started
	 * afterwards.
	 */
	@Test
	public void visitorBrowsesNearDefaultPointAndIsSentToLogin() throws Exception {
		String[] u = newUser("赵六", "6");
		String h = unique("广场舞");
		event(u, "1022", h);
		Events_HomePageAty a = open();
		started(a, LoginActivity.class);
		assertEquals(h + "|广场舞蹈|立水桥明珠", rows(a).get(0));

		list(a).performItemClick(null, 1, 0);
		started(a, LoginActivity.class);
		a.findViewById(R.id.event_lanch_btn).performClick();
		started(a, LoginActivity.class);
		a.findViewById(R.id.event_mylocation).performClick();
		started(a, LoginActivity.class);
		assertNull(shadowOf(a).getNextStartedActivity());

		// 远处(上海)看不到北京的活动
		JSONArray sh = post("getNoToken", "offset", "0", "count", "20", "type", "1", "lat", "31.23", "lng", "121.47")
				.getJSONObject("data").getJSONArray("requirementInfo");
		assertEquals(0, sh.length());
	}

	@Test
	public void sessionEndingWithin12HoursSendsToLogin() throws Exception {
		signIn(newUser("孙七", "3"));
		Events_HomePageAty a = open();
		SettingUtils s = SettingUtils.getInstance(a);
		long now = System.currentTimeMillis() / 1000;
		// With 11 hours left before expiry the create button goes to login, and with 13 hours it
		// opens CreateEventsAty; expire_time is stored in epoch seconds.
		s.saveValue("expire_time", "" + (now + 11 * 3600));
		a.findViewById(R.id.event_lanch_btn).performClick();
		started(a, LoginActivity.class);
		s.saveValue("expire_time", "" + (now + 13 * 3600));
		a.findViewById(R.id.event_lanch_btn).performClick();
		started(a, CreateEventsAty.class);
	}
}
