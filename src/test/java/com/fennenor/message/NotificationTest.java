/*
 * Drives the message screen against a live backend through the statically imported helpers. Each
 * test creates users and makes requests as one of them so that the other receives notifications.
 * It then signs in as the receiver, opens MessageActivity and inspects rows that it builds
 * straight from the MessageAdapter behind the list. The small static helpers create events, votes
 * and groups and return their ids, look up a notification's read flag, and unwrap the adapter. The
 * tests check each type's text, what tapping does, follow-back, answering join applications, and
 * that the polling thread ends when the screen is destroyed.
 */
package com.fennenor.message;

import static com.jinlin.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.community.Community_notice_detailsAty;
import com.fennenor.group.Group_DetailsAty;
import com.fennenor.homepage.EventsDetailsAty;
import com.fennenor.model.MessageModel;
import com.fennenor.vote.Vote_detailAty;
import com.google.gson.Gson;
import com.jinlin.android.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	/**
	 * Seconds, fixed once when the class loads, so every start, end and formatted time in a test
	 * comes from the same instant. For example, a vote created with end NOW - 60 must render
	 * exactly time(NOW - 60).
	 */
	static final long NOW = System.currentTimeMillis() / 1000;

	/**
	 * u[1] is used as the token throughout; the reply's "data" string is the new event's id. The
	 * description simply repeats the header, and start is sent as decimal seconds.
	 */
	static String event(String[] u, String tag, String header, long start) throws Exception {
		return post("CreateEvent", "token", u[1], "tag_id", tag, "header", header, "description", header, "start_time",
				"" + start).getString("data");
	}

	/**
	 * The vote opens at NOW and closes at end. The two options go as a JSON object string, and the
	 * id is the reply's "data" string.
	 */
	static String vote(String[] u, String header, long end) throws Exception {
		return post("createVote", "token", u[1], "header", header, "description", header, "start_time", "" + NOW,
				"end_time", "" + end, "range", "1", "options", "{\"1\":\"好\",\"2\":\"不好\"}").getString("data");
	}

	/**
	 * Unlike event and vote, the id here is nested under data.id; the jid is built from the group
	 * name.
	 */
	static String group(String[] u, String name) throws Exception {
		return post("CreatGroup", "token", u[1], "name", name, "jid", name + "@conference.im.example")
				.getJSONObject("data").getString("id");
	}

	/**
	 * A linear scan over u's notifications that returns the is_read string of the one with this
	 * id. It returns null when the id is absent, so a wait on "1".equals(read(...)) treats a
	 * missing notice as not yet read.
	 */
	static String read(String[] u, String id) throws Exception {
		JSONArray a = notes(u);
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("id").equals(id))
				return a.getJSONObject(i).getString("is_read");
		return null;
	}

	/**
	 * Sign-in comes before setup so the activity's lifecycle start already runs with u's saved
	 * session.
	 */
	static MessageActivity open(String[] u) throws Exception {
		signIn(u);
		return Robolectric.buildActivity(MessageActivity.class).setup().get();
	}

	/**
	 * The ListView wraps its adapter in a HeaderViewListAdapter, so this unwraps it. Positions
	 * given to the result are data positions, with no header offset.
	 */
	static MessageAdapter adapter(MessageActivity a) {
		return (MessageAdapter) ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.mlv)).getAdapter()).getWrappedAdapter();
	}

	/**
	 * Passes no convertView, so every call inflates a fresh row from the adapter's current data. A
	 * row built earlier does not follow later data changes, which is why the waits below call row
	 * again.
	 */
	static View row(MessageActivity a, int i) {
		return adapter(a).getView(i, null, (ViewGroup) a.findViewById(R.id.mlv));
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both give false. A row without that id throws a
	 * NullPointerException.
	 */
	static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A notification no request of the app or the stand-in makes (types 8, 9), as the server would send it. */
	static MessageModel made(String type, String[] from, String nick, String group) {
		// Relies on Gson accepting unquoted keys and single quotes. The notice gets id '0',
		// unread, time NOW, the sender's id and nickname, and the group id as the message id. The
		// arguments are spliced in unescaped.
		return new Gson().fromJson("{id:'0',type:'" + type + "',is_read:'0',time:'" + NOW + "',user:{userId:'" + from[0]
				+ "',nickname:'" + nick + "'},message:{messageID:'" + group + "',messageName:'跑团'}}",
				MessageModel.class);
	}

	/**
	 * Takes seconds, multiplies by 1000 and formats with the default zone, the same form the rows
	 * show.
	 */
	static String time(long s) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(s * 1000));
	}

	// 消息提醒: 各种请求产生的提醒, 每种显示它的文字, 名称标成橙色
	@Test
	public void eachTypeTheServerMakesShowsItsText() throws Exception {
		// me only receives and x only acts. The fifteen requests marked with a type, plus the
		// three further events x creates below (each also a type 2), make up the 18 rows awaited
		// later.
		String[] me = newUser("马丁", "3"), x = newUser("老吴", "3");
		// Three days out, so this event falls outside both start reminders.
		String mine = event(me, "1001", "晨跑", NOW + 3 * 86400);
		post("JoinEvent", "token", x[1], "id", mine); // 0
		post("CommentEvent", "token", x[1], "id", mine, "content", "算我一个"); // 1
		event(x, "2002", "郊游", NOW + 3 * 86400); // 2
		String g1 = group(x, "棋友"), g2 = group(x, "书友");
		post("RespondJoinGroup", "token", x[1], "group_id", g1, "user_id", me[0], "agree", "1"); // 4
		post("RespondJoinGroup", "token", x[1], "group_id", g2, "user_id", me[0], "agree", "0"); // 5
		post("invitedToJoinGroup", "token", x[1], "group_id", g2, "user_id", me[0]); // 6
		post("exitsGroup", "token", x[1], "id", g1); // 7: 群主解散
		post("Vote", "token", x[1], "id", vote(me, "午饭", NOW + 86400), "option", "1"); // 10
		vote(me, "早饭", NOW - 60); // 11: 过期
		post("MakeFriendAcction", "token", x[1], "type", "1", "user_id", me[0]); // 12
		vote(x, "晚饭", NOW + 86400); // 13
		// 1800 s (half an hour) ahead, so the reminder reads "1小时"; the next event, 5 hours ahead,
		// reads "24小时". Joining makes me a participant who gets the reminder.
		post("JoinEvent", "token", me[1], "id", event(x, "3001", "议事", NOW + 1800)); // 14
		post("JoinEvent", "token", me[1], "id", event(x, "3002", "拼车", NOW + 5 * 3600)); // 15
		post("creatCommunityNotice", "token", x[1], "header", "停水", "description", "明天停水"); // 16
		String later = event(x, "4001", "换书", NOW + 3 * 86400);
		post("JoinEvent", "token", me[1], "id", later);
		// Moves the start from 3 to 4 days ahead after me has joined, so me is told of the new
		// start, formatted as time(NOW + 4 * 86400).
		post("UpdateEvent", "token", x[1], "id", later, "tag_id", "4001", "header", "换书", "start_time", "" + (NOW + 4 * 86400)); // 17

		final MessageActivity a = open(me);
		assertEquals("消息提醒", text(a.findViewById(R.id.title), R.id.center_title));
		until(() -> adapter(a).getCount() == 18);
		List<String> texts = new ArrayList<String>();
		// For each row, the first ForegroundColorSpan must cover exactly the message name, except
		// in type 12, where the follower's nickname is highlighted. A row with no span fails with
		// an index error. Only the span's extent is checked, not its colour.
		for (int i = 0; i < 18; i++) {
			CharSequence s = ((TextView) row(a, i).findViewById(R.id.event_name)).getText();
			texts.add(s.toString());
			MessageModel m = (MessageModel) adapter(a).getItem(i);
			ForegroundColorSpan c = ((Spanned) s).getSpans(0, s.length(), ForegroundColorSpan.class)[0];
			assertEquals(m.getType().equals("12") ? "老吴" : m.getMessage().getMessageName(),
					s.subSequence(((Spanned) s).getSpanStart(c), ((Spanned) s).getSpanEnd(c)).toString());
		}
		// Checked by membership, so order is not asserted, and the three extra type-2 rows are not
		// listed.
		for (String t : new String[] { "老吴想参与了你的“晨跑”活动", "老吴评论了你的“晨跑”活动", "老吴发起了“郊游”活动",
				"“棋友”群秘老吴同意你加入该群组", "“书友”群秘老吴拒绝你加入该群组", "群秘老吴将你拉入“书友”群组", "你所在的“棋友”群组已关闭",
				"老吴参与了你的“午饭”投票", "你创建的“早饭”投票已于" + time(NOW - 60) + "过期", "老吴关注了你", "老吴发起了“晚饭”投票",
				"你加入的“议事”活动,将于1小时后开始,快去近邻社区看看吧!", "你加入的“拼车”活动,将于24小时后开始,快去近邻社区看看吧!",
				"老吴发起了“停水”公告", "你加入的“换书”活动开始时间更改为" + time(NOW + 4 * 86400) })
			assertTrue(t + " in " + texts, texts.contains(t));
	}

	// 点一条: 标为已读并打开它说的活动、投票、公告、群组; 全部已读
	@Test
	public void tapMarksReadAndOpensTargetThenAllRead() throws Exception {
		String[] me = newUser("白雪", "3"), x = newUser("黑土", "3");
		// Each entry is {expected type, target id, detail activity}. The group entry has no notice
		// until the invite below, so the notices arrive in array order.
		String[][] targets = { { "2", event(x, "1003", "骑行", NOW + 3 * 86400), EventsDetailsAty.class.getName() },
				{ "13", vote(x, "装修", NOW + 86400), Vote_detailAty.class.getName() },
				{ "16", post("creatCommunityNotice", "token", x[1], "header", "停电", "description", "周五停电").getString("data"),
						Community_notice_detailsAty.class.getName() },
				{ "6", group(x, "球友"), Group_DetailsAty.class.getName() } };
		post("invitedToJoinGroup", "token", x[1], "group_id", targets[3][1], "user_id", me[0]);
		final MessageActivity a = open(me);
		until(() -> adapter(a).getCount() == 4);
		for (int i = 0; i < 4; i++) {
			View r = row(a, i);
			final MessageModel m = (MessageModel) adapter(a).getItem(i);
			// With newest first, row 0 pairs with targets[3] (the group invite) and row 3 with
			// targets[0] (the event).
			String[] t = targets[3 - i]; // 新的在前
			assertEquals(t[0], m.getType());
			assertTrue(shown(r, R.id.unread_image));
			// The unread dot must hide on this same view right after the tap; the server's flag is
			// awaited separately at the end of the iteration.
			r.performClick();
			assertFalse(shown(r, R.id.unread_image));
			// getNextStartedActivity consumes the intent, so each iteration sees only the intent
			// from its own tap.
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(t[2], next.getComponent().getClassName());
			assertEquals(t[1], next.getStringExtra("id"));
			until(() -> "1".equals(read(me, m.getId())));
		}
		// A fresh follow adds a fifth, unread notice, which must appear at the top.
		post("MakeFriendAcction", "token", x[1], "type", "1", "user_id", me[0]);
		until(() -> adapter(a).getCount() == 5 && shown(row(a, 0), R.id.unread_image));
		a.findViewById(R.id.right_btn).performClick();
		toast("全部已读");
		// Every notification on the server must now read "1", not just the visible rows.
		JSONArray n = notes(me);
		for (int i = 0; i < n.length(); i++)
			assertEquals("1", n.getJSONObject(i).getString("is_read"));
		until(() -> !shown(row(a, 0), R.id.unread_image));
	}

	// 12 "关注了你": 关注他 → 我也关注了他, 他收到提醒
	@Test
	public void followBackFromAFollowNotification() throws Exception {
		final String[] me = newUser("青山", "3"), x = newUser("绿水", "3");
		// x follows me, giving me one type-12 notice, the only type that shows the follow button.
		post("MakeFriendAcction", "token", x[1], "type", "1", "user_id", me[0]);
		final MessageActivity a = open(me);
		until(() -> adapter(a).getCount() == 1);
		View r = row(a, 0);
		assertTrue(shown(r, R.id.btn_attention));
		assertEquals("关注他", text(r, R.id.btn_attention));
		r.findViewById(R.id.btn_attention).performClick();
		assertEquals("我已关注他", text(r, R.id.result));
		toast("已关注");
		// Only index 0 is checked, which assumes x is the sole entry in me's follow list.
		JSONArray f = post("getFocusFriendsList", "token", me[1]).getJSONArray("data");
		assertEquals(x[0], f.getJSONObject(0).getString("user_id"));
		// x must now hold a type-12 notice tied to me's id.
		assertTrue(noted(x, "12", me[0]));
		// Rebuilt rows come from reloaded data, so this proves the followed state outlasts the
		// click.
		until(() -> !shown(row(a, 0), R.id.btn_attention) && "我已关注他".equals(text(row(a, 0), R.id.result)));
	}

	// 3 申请加入群组 (由其他客户端发出): 同意、拒绝, 重新载入后仍是已处理; 来了提醒, 空提示收起
	// 8 踢出, 9 标记为群主: 这个应用里没有请求会产生它们, 服务器若发来, 照样显示
	@Test
	public void typesNoRequestMakesStillShowAndJoinApplicationsAreAnswered() throws Exception {
		String[] me = newUser("队长", "3"), y = newUser("小杨", "3"), z = newUser("小赵", "3");
		final String g = group(me, "跑团");
		final MessageActivity a = open(me);
		// Before any notice exists, the empty hint is on screen.
		until(() -> find(a.getWindow().getDecorView(), "没有任何消息提醒哦") != null);
		// z applies before y, so with newest first y is row 0 and z is row 1.
		post("ApplyJoinGroup", "token", z[1], "group_id", g);
		post("ApplyJoinGroup", "token", y[1], "group_id", g);
		// The hint must still be found, only no longer shown; a null from find here would throw.
		until(() -> adapter(a).getCount() == 2 && !find(a.getWindow().getDecorView(), "没有任何消息提醒哦").isShown());
		// Types 8 and 9 are appended straight into the adapter's list at positions 2 and 3. No
		// change notification is needed because rows are built directly with getView.
		List<MessageModel> l = adapter(a).getList();
		l.add(made("8", y, "小杨", g));
		l.add(made("9", y, "小杨", g));
		// These row views are built once and clicked below, so button state is read from the same
		// objects.
		View[] r = new View[4];
		for (int i = 0; i < 4; i++)
			r[i] = row(a, i);
		assertEquals("小杨申请加入你的“跑团”群组", text(r[0], R.id.event_name));
		assertTrue(shown(r[0], R.id.btn_agree) && shown(r[0], R.id.btn_refuse) && !shown(r[0], R.id.result));
		assertEquals("群秘小杨将你踢出“跑团”群组", text(r[2], R.id.event_name));
		assertEquals("群秘小杨将你标记为“跑团”群主", text(r[3], R.id.event_name));
		// The type-9 row opens group details with the group id carried in the notice.
		r[3].performClick();
		Intent next = started(a, Group_DetailsAty.class);
		assertEquals(g, next.getStringExtra("id"));

		r[0].findViewById(R.id.btn_agree).performClick();
		assertEquals("已同意", text(r[0], R.id.result));
		toast("已同意");
		r[1].findViewById(R.id.btn_refuse).performClick();
		toast("已拒绝");
		// The owner plus y only: y is second and z is absent.
		JSONArray members = post("obtainGroupMessage", "token", me[1], "id", g).getJSONObject("data").getJSONArray("userList");
		assertEquals(2, members.length());
		assertEquals(y[0], members.getJSONObject(1).getString("user_id"));
		// Accepting sends y a type 4 and refusing sends z a type 5, both tied to g.
		assertTrue(noted(y, "4", g));
		assertTrue(noted(z, "5", g));
		// The count falls back to 2 because the appended rows never existed on the server and a
		// reload drops them. The answered state of both applications must survive the reload.
		until(() -> adapter(a).getCount() == 2 && "已同意".equals(text(row(a, 0), R.id.result))
				&& "已拒绝".equals(text(row(a, 1), R.id.result)) && !shown(row(a, 0), R.id.btn_agree)
				&& !shown(row(a, 1), R.id.btn_refuse) && !shown(row(a, 1), R.id.btn_agree));
	}

	/** The thread started after this snapshot that runs code of MessageActivity (its poll), or null. */
	static Thread poll(Set<Thread> old) {
		// Scans every live thread's current stack. It returns the first thread missing from the
		// snapshot that is running a frame of a class nested in MessageActivity. A thread caught
		// with no such frame at that moment is missed, and the map's order is arbitrary when
		// several match.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement f : e.getValue())
				if (!old.contains(e.getKey()) && f.getClassName().startsWith(MessageActivity.class.getName() + "$"))
					return e.getKey();
		return null;
	}

	// 离开消息页(关掉)后不再每2秒请求
	@Test
	public void leavingStopsThePoll() throws Exception {
		signIn(newUser("钱多", "3"));
		// The snapshot is taken before the activity exists, so any thread it starts is absent from
		// old.
		final Set<Thread> old = Thread.getAllStackTraces().keySet();
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
		until(() -> poll(old) != null);
		final Thread t = poll(old);
		// The lifecycle is driven all the way to destroy; the thread found above must then
		// terminate.
		c.pause().stop().destroy();
		until(() -> !t.isAlive());
	}
}
