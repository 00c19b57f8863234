package com.fennenor.activity;

import static com.jinlin.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fennenor.events.Events_HomePageAty;
import com.fennenor.homepage.HomepageAty;
import com.fennenor.message.MessageActivity;
import com.fennenor.neighborhood.NeighborCommDetailsAty;
import com.fennenor.service.ChatService;
import com.fennenor.util.Utils;
import com.ixvator.android.LoginActivity;
import com.jinlin.android.R;
import com.widget.dialogue.PersonDialogueAty;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	/**
	 * Reads text1 (name) and text2 (message line with the unread count) of row i.
	 */
	static String[] row(ListView lv, int i) {
		View v = lv.getAdapter().getView(i, null, lv);
		return new String[] { text(v, android.R.id.text1), text(v, android.R.id.text2) };
	}

	// 登录后: 首页, 活动, ..., 对话, 消息
	@Test
	public void afterLoginTheTabsShow() throws Exception {
		String[] u = newUser("钟琴", "2");
		LoginActivity login = open(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.email)).setText(u[2]);
		((EditText) login.findViewById(R.id.password)).setText(u[3]);
		login.findViewById(R.id.login).performClick();
		// Wait for login to finish before taking the activity it started.
		until(() -> login.isFinishing());
		TabsAty a = open(TabsAty.class, shadowOf(login).getNextStartedActivity());
		// Relies on tabs() keeping tab order. Only the first two and last two tabs are pinned.
		List<String> names = new ArrayList<String>(tabs(a).keySet());
		assertEquals("首页", names.get(0));
		assertEquals("活动", names.get(1));
		assertEquals("对话", names.get(names.size() - 2));
		assertEquals("消息", names.get(names.size() - 1));
		assertEquals(HomepageAty.class.getName(), tabs(a).get("首页"));
		assertEquals(Events_HomePageAty.class.getName(), tabs(a).get("活动"));
		assertEquals(DialogueListAty.class.getName(), tabs(a).get("对话"));
		assertEquals(MessageActivity.class.getName(), tabs(a).get("消息"));
	}

	// 对话: 收到的消息显示发送人和未读数, 最近的在前; 点开进入对话, 未读清零
	@Test
	public void conversationsShowTheSenderWithUnreadCountAndOpenTheChat() throws Exception {
		String[] me = newUser("小林", "2"), a = newUser("阿杰", "2"), c = newUser("阿梅", "2");
		String myJid = Utils.opAccount(me[0]) + "@im.example";
		XMPPConnection myPhone = phone(me[0]), phoneA = phone(a[0]);
		// phoneA subscribes to my presence so the test can wait for me to go offline and online.
		phoneA.getRoster().createEntry(myJid, "小林", null); // 阿杰看得到我是否在线
		until(() -> phoneA.getRoster().getPresence(myJid).isAvailable());
		// Go offline first, so ChatService starting later is seen as me coming online.
		myPhone.disconnect();
		until(() -> !phoneA.getRoster().getPresence(myJid).isAvailable());

		signIn(me);
		final ActivityController<DialogueListAty> ctl = Robolectric.buildActivity(DialogueListAty.class).setup();
		final ListView lv = (ListView) ctl.get().findViewById(R.id.dialogue_list);
		assertEquals(0, lv.getCount());
		assertTrue(ctl.get().findViewById(R.id.dialogue_empty).isShown());
		// 我在阿梅的主页点了对话
		final NeighborCommDetailsAty page = open(NeighborCommDetailsAty.class, new Intent().putExtra("user_id", c[0]));
		until(() -> "阿梅".equals(text(page, R.id.head_title)));
		page.findViewById(R.id.duihua).performClick();
		// Time of the first chat. The wait below lets the clock pass it, so the incoming message
		// is newer and sorts first.
		final long t = Utils.getTime();
		// Pause and resume reload the list.
		ctl.pause().resume();
		assertEquals("阿梅", row(lv, 0)[0]);
		assertFalse(row(lv, 0)[1].contains("未读"));

		// 我的手机上线 (ChatService), 阿杰发来一条消息; 列表自己刷新
		ServiceController<ChatService> svc = Robolectric.buildService(ChatService.class).create();
		until(() -> phoneA.getRoster().getPresence(myJid).isAvailable() && Utils.getTime() > t);
		// The body is sent as Base64 of UTF-8 text.
		phoneA.getChatManager().createChat(myJid, null).sendMessage(Base64.encodeToString("你好".getBytes("UTF-8"), Base64.DEFAULT));
		// No resume here: the running service must refresh the list.
		until(() -> lv.getCount() == 2 && "阿杰".equals(row(lv, 0)[0]));
		phoneA.disconnect();
		assertTrue(row(lv, 0)[1], row(lv, 0)[1].endsWith("1条未读"));
		assertEquals("阿梅", row(lv, 1)[0]);

		lv.performItemClick(null, 0, 0);
		Intent chat = started(ctl.get(), PersonDialogueAty.class);
		assertEquals(a[0], chat.getStringExtra("user_id"));
		assertEquals("阿杰", chat.getStringExtra("nick"));
		ctl.pause().resume();
		until(() -> "阿杰".equals(row(lv, 0)[0]));
		assertFalse(row(lv, 0)[1].contains("未读"));
		svc.destroy();
	}
}
