package com.widget.dialogue;

import static com.jinlin.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fennenor.activity.TabsAty;
import com.fennenor.group.DisplayImgAty;
import com.fennenor.model.MSGModel;
import com.fennenor.neighborhood.NeighborCommDetailsAty;
import com.fennenor.service.ChatService;
import com.fennenor.sql.DBdao;
import com.fennenor.util.Utils;
import com.fennenor.view.ScaleView;
import com.jinlin.android.R;
import com.welvelix.client.XXApp;
import com.welvelix.client.util.XmppTool;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	static final String SMILE = "\uD83D\uDE0A"; // e056, the first face of the keyboard

	static PersonDialogueAty chat(String uid, String nick) {
		return open(PersonDialogueAty.class, new Intent().putExtra("user_id", uid).putExtra("nick", nick));
	}

	static ListAdapter rows(Activity a) {
		return ((ListView) a.findViewById(R.id.formclient_listview)).getAdapter();
	}

	static View row(Activity a, int i) {
		// A null convertView builds a fresh row on every call, so tests read rows without
		// scrolling.
		return rows(a).getView(i, null, (ViewGroup) a.findViewById(R.id.formclient_listview));
	}

	static String said(Activity a, int i) {
		return text(row(a, i), R.id.formclient_row_msg);
	}

	static String photoOf(Activity a, int i) {
		return ((MSGModel) rows(a).getItem(i)).getUrl();
	}

	static void send(final Activity a, String text) throws Exception {
		// Counts rows first and waits for exactly one more.
		final int n = rows(a).getCount();
		((EditText) a.findViewById(R.id.input)).append(text);
		a.findViewById(R.id.send).performClick();
		until(() -> rows(a).getCount() == n + 1);
	}

	/** Picks a photo from the gallery (handed back as content:// or as file://) and sends it. */
	static void sendPhoto(final Activity a, boolean asFile) throws Exception {
		final int n = rows(a).getCount();
		pickPhoto(a, asFile);
		until(() -> rows(a).getCount() == n + 1);
	}

	static void pickPhoto(Activity a, boolean asFile) throws Exception {
		// The row count makes each fake gallery Uri distinct.
		final int n = rows(a).getCount();
		a.findViewById(R.id.img_btn).performClick();
		choose("图片库");
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File f = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A real JPEG, so the app can decode and upload it.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Uri u = Uri.parse("content://gallery.example/photo/" + n);
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		c.setResults(new Object[][] { { f.getPath() } });
		shadowOf(a.getContentResolver()).setCursor(u, c);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(asFile ? Uri.parse("file:" + f.getPath()) : u));
	}

	// 对话: A 从 B 的主页打开对话, 发文字、表情、照片; B 的手机上 ChatService 收下、存进 DBdao, B 开着的对话里显示
	@Test
	public void chatTextFaceAndPhotoReachTheOtherUser() throws Exception {
		String[] a = newUser("阿明", "1"), b = newUser("阿红", "1");
		XMPPConnection phoneA = phone(a[0]), phoneB = phone(b[0]);
		// The collector must exist before A sends, or B's phone could miss messages.
		PacketCollector inbox = phoneB.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		signIn(a);
		final NeighborCommDetailsAty page = open(NeighborCommDetailsAty.class, new Intent().putExtra("user_id", b[0]));
		until(() -> "阿红".equals(text(page, R.id.head_title)));
		page.findViewById(R.id.duihua).performClick();
		final PersonDialogueAty chat = open(PersonDialogueAty.class, shadowOf(page).getNextStartedActivity());
		assertEquals("阿红", text(chat, R.id.center_title));

		chat.findViewById(R.id.send).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		send(chat, "你好");
		chat.findViewById(R.id.face_switch_btn).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.face_ll).getVisibility());
		ViewPager pager = (ViewPager) chat.findViewById(R.id.face_pager);
		GridView faces = (GridView) pager.getChildAt(0);
		// Tapping the first face inserts SMILE into the input field.
		faces.performItemClick(null, 0, 0);
		assertEquals(XXApp.mEmojiMap.get("nil").size(), XXApp.getInstance().getFaceMap().size()); // 再取一次, 不重复
		// Sends the face already in the field.
		send(chat, "");
		sendPhoto(chat, false);
		assertEquals("你好", said(chat, 0));
		assertEquals(SMILE, said(chat, 1));
		String photo = photoOf(chat, 2);
		assertTrue(photo, photo.startsWith(url() + "img/"));

		List<String> sent = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			// Waits up to 10 s per message. The bodies arrive in sending order.
			Message m = (Message) inbox.nextResult(10000);
			assertTrue(m.getFrom().startsWith(Utils.opAccount(a[0]) + "@im.example/"));
			sent.add(m.getBody());
		}
		// Message bodies are Base64 of the UTF-8 text.
		assertEquals("你好", new String(Base64.decode(sent.get(0), Base64.DEFAULT), "UTF-8"));
		assertEquals(SMILE, new String(Base64.decode(sent.get(1), Base64.DEFAULT), "UTF-8"));
		assertTrue(new String(Base64.decode(sent.get(2), Base64.DEFAULT)).startsWith("<-&-huihuang-&->" + photo + "-_-||^("));
		// With B offline, the next message is held by the server.
		phoneB.disconnect();

		// B 不在线时 A 的第一条留在服务器; B 登录, 开着和 A 的对话, 主页面启动 ChatService: 它上线后收到, 其余的随到随收
		Chat toB = phoneA.getChatManager().createChat(Utils.opAccount(b[0]) + "@im.example", null);
		// The body is already encoded, so it is resent as is.
		toB.sendMessage(sent.get(0));
		signIn(b);
		ActivityController<PersonDialogueAty> oc = Robolectric.buildActivity(PersonDialogueAty.class,
				new Intent().putExtra("user_id", a[0]).putExtra("nick", "阿明")).setup();
		final PersonDialogueAty open = oc.get();
		TabsAty tabs = open(TabsAty.class, null);
		Intent service = shadowOf(tabs).getNextStartedService();
		assertEquals(ChatService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records startService, so the service is created and started here by
		// hand.
		Robolectric.buildService(ChatService.class, service).create().startCommand(0, 1);
		for (int i = 0; i < 3; i++) {
			final int n = i + 1;
			// An empty message between two real ones must not add a row or break the connection.
			if (i == 1)
				toB.sendMessage(new Message()); // 没有内容的(如输入状态), 连接不断
			if (i > 0)
				toB.sendMessage(sent.get(i));
			// Each real message adds exactly one row to the open chat.
			until(() -> rows(open).getCount() == n);
		}
		// 别人(阿亮)的消息只进 DBdao, 不进开着的对话; 离开对话时阿明的未读清零
		final int[] got = { 0 };
		final String[] to = { null };
		// Counts the app's broadcasts and records the package each was addressed to.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context x, Intent i) {
				got[0]++;
				to[0] = i.getPackage();
			}
		}, new IntentFilter("com.ljq.activity.CountService"));
		final String[] c = newUser("阿亮", "1");
		XMPPConnection phoneC = phone(c[0]);
		phoneC.getChatManager().createChat(Utils.opAccount(b[0]) + "@im.example", null).sendMessage(Base64.encodeToString("放门口了哦".getBytes("UTF-8"), Base64.DEFAULT));
		until(() -> got[0] == 1);
		assertEquals("com.jinlin.android", to[0]); // 只发给本应用
		phoneC.disconnect();
		// C's message must not show up in the chat with A.
		assertEquals(3, rows(open).getCount());
		// Pausing the chat with A clears A's unread count.
		oc.pause();
		DBdao db = new DBdao(RuntimeEnvironment.getApplication());
		List<String[]> peers = db.getPersonList(b[0]);
		assertEquals(2, peers.size());
		for (String[] p : peers)
			assertEquals(p[0].equals(c[0]) ? "1" : "0", p[2]);
		phoneA.disconnect();
		assertEquals("你好", said(open, 0));
		assertEquals(SMILE, said(open, 1));
		assertEquals(photo, photoOf(open, 2));
		assertEquals(Utils.GetUserAvatar(a[0]), ((MSGModel) rows(open).getItem(0)).getAvatar());
		List<MSGModel> kept = db.getNewModelList(a[0]);
		assertEquals(3, kept.size());
		assertFalse(Utils.IsNull(kept.get(0).getDate()));
		assertEquals(kept.get(0).getDate(), ((MSGModel) rows(open).getItem(0)).getDate()); // 显示的时间就是存的时间
		assertEquals("你好", kept.get(0).getMsg());
		assertEquals(photo, kept.get(2).getUrl());
		assertEquals("1", kept.get(2).getFrom());

		// 重新打开对话: 记录从 DBdao 回来; 点对方头像到他的主页
		final PersonDialogueAty again = chat(a[0], "阿明");
		// Reopening loads the stored history, which arrives asynchronously.
		until(() -> rows(again).getCount() == 3);
		assertEquals(SMILE, said(again, 1));
		row(again, 0).findViewById(R.id.avatar).performClick();
		Intent next = started(again, NeighborCommDetailsAty.class);
		assertEquals(a[0], next.getStringExtra("user_id"));
	}

	// 屏蔽: 对话右上角菜单 -> 屏蔽此人消息; 服务器的黑名单里有他
	@Test
	public void blockFromTheChatMenu() throws Exception {
		String[] a = newUser("阿强", "1"), b = newUser("阿丽", "1");
		signIn(a);
		PersonDialogueAty chat = chat(b[0], "阿丽");
		chat.findViewById(R.id.right_btn).performClick();
		choose("屏蔽此人消息");
		toast("已拉黑");
		JSONArray black = post("getBlackList", "token", a[1], "num", "20").getJSONArray("data");
		assertEquals(1, black.length());
		assertEquals(b[0], black.getJSONObject(0).getString("user_id"));
	}

	// 看大图: 点对话里的照片, 全屏显示, 两指张开放大
	@Test
	public void chatPhotoOpensFullScreenAndZooms() throws Exception {
		String[] a = newUser("阿伟", "1"), b = newUser("阿芳", "1");
		// Creates A's chat account only; the session is not kept.
		phone(a[0]).disconnect();
		signIn(a);
		final PersonDialogueAty chat = chat(b[0], "阿芳");
		sendPhoto(chat, true);
		row(chat, 0).findViewById(R.id.formclient_row_img).performClick();
		Intent big = started(chat, DisplayImgAty.class);
		assertEquals(photoOf(chat, 0), big.getStringExtra("url"));
		DisplayImgAty shown = open(DisplayImgAty.class, big);
		final ScaleView img = (ScaleView) shown.findViewById(R.id.display_img);
		// The picture loads asynchronously.
		until(() -> img.getDrawable() != null);
		float before = scale(img);
		pinch(img, 180, 460);
		assertEquals(ImageView.ScaleType.MATRIX, img.getScaleType());
		// The pinch spans 180 to 460 px, about 2.6 times. More than 1.5 times leaves room for
		// damping.
		assertTrue(scale(img) > before * 1.5);

		// 连接断了, 照片没发出去; 连上后发的文字照常是文字
		XMPPConnection was = XmppTool.getConnection();
		// Dropping the app's connection makes the next photo send fail.
		was.disconnect();
		pickPhoto(chat, true);
		// The failure is only logged, under tag "wo".
		until(() -> ShadowLog.getLogsForTag("wo").stream().anyMatch(l -> "发送失败2001".equals(l.msg)));
		was.connect();
		// A new resource name for the reconnected session.
		was.login(Utils.opAccount(a[0]), Utils.opPsw(a[0]), "again");
		send(chat, "在吗");
		assertEquals("在吗", said(chat, 1));
		// The field is cleared after sending.
		assertEquals("", text(chat, R.id.input));
	}

	static float scale(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		// Index 0 of the 3x3 matrix is the x scale.
		return m[0];
	}

	/** Two fingers move apart vertically from span "from" to span "to" (pixels) around the view's centre. */
	static void pinch(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, x, y - from / 2, x, y, 1));
		// Pointer index 1 is shifted into the action so the second finger goes down.
		v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y - from / 2, x, y + from / 2, 2));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 20 ms apart; from 180 to 460 each step adds 28, so the first move's span
			// is 208.
			float s = from + (to - from) * i / 10;
			v.dispatchTouchEvent(touch(t + i * 20, MotionEvent.ACTION_MOVE, x, y - s / 2, x, y + s / 2, 2));
		}
		// Lifts the second finger 40 ms after the last move, at the final span.
		v.dispatchTouchEvent(touch(t + 240, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y - to / 2, x, y + to / 2, 2));
	}

	static MotionEvent touch(long t, int action, float x0, float y0, float x1, float y1, int n) {
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = i == 0 ? x0 : x1;
			c[i].y = i == 0 ? y0 : y1;
		}
		// Down and event time are both t. Meta, buttons, device, edge flags, source and flags are
		// 0, and precision is 1.
		return MotionEvent.obtain(t, t, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
