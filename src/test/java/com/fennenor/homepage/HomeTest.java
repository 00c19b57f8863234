/*
 * Robolectric test of the home screen against the backend. It creates two users in neighbourhood
 * 4, records the server's category counts, adds events, and signs one user in. It then checks that
 * the home lists show that user's own and joined events and the raised counts, that each row and
 * list item opens its screen, and that the neighbour screen has its two tabs.
 */
package com.fennenor.homepage;

import static com.jinlin.Backend.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fennenor.community.Community_obtain_listAty;
import com.fennenor.neighborhood.Focus_neightborListAty;
import com.fennenor.neighborhood.TabsNeighborAty;
import com.fennenor.personinfo.Person_homePageAty;
import com.fennenor.setting.Blacklist_obtainListAty;
import com.fennenor.setting.Setting_homePageAty;
import com.fennenor.vote.Vote_obtain_listAty;
import com.jinlin.android.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/** The events of a category in my community, as the server counts them. */
	static int count(String[] u, String cat) throws Exception {
		JSONArray a = post("getHomePageMessage", "token", u[1]).getJSONObject("data").getJSONArray(cat);
		// An empty category array means zero, not a failure; otherwise only the first entry's num
		// is read.
		return a.length() == 0 ? 0 : a.getJSONObject(0).getInt("num");
	}

	static String event(String[] u, String tag, String header) throws Exception {
		// Start time is in seconds, three days ahead: now/1000 + 259200. The returned data string
		// serves as the event id for JoinEvent.
		return post("CreateEvent", "token", u[1], "tag_id", tag, "header", header, "description", header, "start_time",
				"" + (System.currentTimeMillis() / 1000 + 3 * 86400), "neighbor_id", "4").getString("data");
	}

	static String text(AdapterView<?> v, int i, int id) {
		// Asks the adapter for a fresh row view, with no view to reuse, and reads its text.
		return ((TextView) v.getAdapter().getView(i, null, v).findViewById(id)).getText().toString();
	}

	static void opens(HomepageAty a, Class<?> screen) {
		// The launch that started reports for this screen must carry no extras, so each row opens
		// its screen plainly.
		assertNull(started(a, screen).getExtras());
	}

	// 首页: 我发起的和参加的活动, 本小区每类的活动数; 每一行打开它的页面
	@Test
	public void homeListsMyEventsAndCountsAndEachRowOpensItsScreen() throws Exception {
		String[] me = newUser("周舟", "4"), other = newUser("吴桐", "4");
		// Counts are taken before any event is made, since other users in neighbourhood 4 may
		// already have events; the later checks compare against this baseline.
		int hudong = count(me, "hudong"), huyu = count(me, "huyu");
		event(me, "1002", "晨跑");
		post("JoinEvent", "token", me[1], "id", event(other, "2009", "围棋赛"));
		event(other, "1004", "游泳");
		signIn(me);
		final HomepageAty a = open(HomepageAty.class, null);
		final AdapterView<?> create = a.findViewById(R.id.createListView), join = a.findViewById(R.id.joinListView),
				hd = a.findViewById(R.id.HuDongListView), hy = a.findViewById(R.id.HuYuListView);
		// The lists are only checked once an adapter is in place.
		until(() -> create.getAdapter() != null);
		assertEquals(1, create.getCount());
		assertEquals("晨跑", text(create, 0, R.id.mTextView));
		assertEquals(1, join.getCount());
		assertEquals("围棋赛", text(join, 0, R.id.mTextView));
		assertEquals(View.GONE, a.findViewById(R.id.create_nodata).getVisibility());
		assertEquals(1, hd.getCount());
		// Both 1002 and 1004 events land in hudong and the 2009 one in huyu. For example, a
		// baseline of 5 must show "7".
		assertEquals("" + (hudong + 2), text(hd, 0, R.id.mTextView));
		assertEquals("" + (huyu + 1), text(hy, 0, R.id.mTextView));

		// Insertion order keeps the clicks in a fixed sequence.
		Map<Integer, Class<?>> rows = new LinkedHashMap<Integer, Class<?>>();
		rows.put(R.id.my_launch_activity, Launch_eventsListAty.class);
		rows.put(R.id.my_participate_activity, TakePart_eventsListAty.class);
		rows.put(R.id.homepage_comm_notice_layout, Community_InteractionAty.class);
		rows.put(R.id.homepage_entertainment_layout, Community_EntertainmentAty.class);
		rows.put(R.id.homepage_help_layout, Community_HelpAty.class);
		rows.put(R.id.homepage_preferential_layout, Community_PreferentialAty.class);
		rows.put(R.id.homepage_comm_notice, Community_obtain_listAty.class);
		rows.put(R.id.homepage_comm_vote, Vote_obtain_listAty.class);
		rows.put(R.id.homepage_comm_neighbor, TabsNeighborAty.class);
		rows.put(R.id.homepage_focus_on_neighbor, Focus_neightborListAty.class);
		rows.put(R.id.homepage_person_info, Person_homePageAty.class);
		rows.put(R.id.homepage_setting, Setting_homePageAty.class);
		for (Map.Entry<Integer, Class<?>> r : rows.entrySet()) {
			// performClick is true only when the view has a click listener.
			assertTrue(a.findViewById(r.getKey()).performClick());
			opens(a, r.getValue());
		}
		create.performItemClick(null, 0, 0);
		opens(a, Launch_eventsListAty.class);
		join.performItemClick(null, 0, 0);
		opens(a, TakePart_eventsListAty.class);
		hd.performItemClick(null, 0, 0);
		opens(a, Community_InteractionAty.class);
		hy.performItemClick(null, 0, 0);
		opens(a, Community_EntertainmentAty.class);

		// 邻里: 关注的近邻, 拉黑的近邻
		Map<String, String> tabs = tabs(open(TabsNeighborAty.class, null));
		// Tab labels must appear in this order.
		assertEquals("[关注的近邻, 拉黑的近邻]", tabs.keySet().toString());
		assertEquals(Focus_neightborListAty.class.getName(), tabs.get("关注的近邻"));
		assertEquals(Blacklist_obtainListAty.class.getName(), tabs.get("拉黑的近邻"));
	}
}
