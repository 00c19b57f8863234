/*
 * Drives the group screens end to end under Robolectric against a live chat server and the app's
 * HTTP backend, so each test works with real accounts and real rooms. The static helpers set up
 * state outside the UI: they register members, create a persistent chat room and its server
 * record, and read the server's group lists. Other helpers read what list rows show and click
 * through the photo dialog, the gallery and the crop screens. Each test signs a user in, drives
 * activities by clicking views, and hands results between screens with receiveResult. It then
 * checks both the screens and what the server stored, polling with until wherever answers arrive
 * on other threads.
 */
package com.fennenor.group;

import static com.jinlin.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fennenor.activity.TabsAty;
import com.fennenor.citylist.CityList;
import com.fennenor.model.GroupModel;
import com.fennenor.model.MSGModel;
import com.fennenor.neighborhood.NeighborCommDetailsAty;
import com.fennenor.util.Utils;
import com.google.gson.Gson;
import com.ixvator.android.CategoryActivity;
import com.jinlin.android.R;
import com.welvelix.client.GroupClientActivity;
import com.welvelix.client.XXApp;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {
	/** A neighbour of community 1 with a chat account, as registration leaves them. */
	static String[] member(String nick) throws Exception {
		// Every member is placed in community 1, which the tests later see shown as a group's
		// neighbourhood.
		String[] u = newUser(nick, "1");
		phone(u[0]).disconnect();
		return u;
	}

	/** A group of the owner's: its room on prosody and its record on the server. */
	static GroupModel group(String[] owner, String name) throws Exception {
		XMPPConnection c = phone(owner[0]);
		MultiUserChat muc = new MultiUserChat(c, name + "@conference.im.example");
		// The room has to exist and be configured before the server record is posted, because the
		// record carries the room's JID from muc.getRoom().
		muc.create(owner[0]);
		Form f = muc.getConfigurationForm().createAnswerForm();
		// The room is made persistent, so it outlives the owner's disconnect just after this.
		f.setAnswer("muc#roomconfig_persistentroom", true);
		muc.sendConfigurationForm(f);
		c.disconnect();
		// The tag, description and community set here are the values the details tests later read
		// back (tag 1001, community 1).
		JSONObject d = post("CreatGroup", "token", owner[1], "name", name, "flag", url() + "userPhoto/0.jpeg", "tag_id", "1001",
				"describe", "每周六打球", "jid", muc.getRoom(), "neighbor_id", "1").getJSONObject("data");
		return new Gson().fromJson(d.toString(), GroupModel.class);
	}

	/** Texts of the rows a list shows. */
	static String rows(ListView lv) {
		StringBuilder b = new StringBuilder();
		// getView is called with a null convertView, so each row is freshly inflated from the
		// adapter's current data rather than taken from the screen. Rows are joined with '|',
		// which keeps row boundaries visible in the compared string.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			b.append(texts(lv.getAdapter().getView(i, null, lv))).append('|');
		return b.toString();
	}

	/** Visible texts; a chat row's time is left out (whether it shows depends on the room's echo arriving before the send is confirmed). */
	static String texts(View v) {
		// Hidden views, empty TextViews and the chat date view all yield "", so the expected
		// strings hold only the text a user would read.
		if (v.getVisibility() != View.VISIBLE || v instanceof TextView && ((TextView) v).length() == 0 || v.getId() == R.id.formclient_row_date)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		String s = "";
		// Children are visited depth first in layout order. A view that is neither a TextView nor
		// a ViewGroup contributes nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static void click(ListView lv, int position) {
		// The row view passed along is a new one from the adapter. Position and id are both the
		// row index.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	static int rowOf(ListView lv, String s) {
		// Returns the first row whose text contains s, or -1 when no row matches, for example
		// while the list is still loading.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (texts(lv.getAdapter().getView(i, null, lv)).contains(s))
				return i;
		return -1;
	}

	/** Taps a button of the photo dialog (0 拍照, 1 选择图片). */
	static void photoDialog(int button) {
		// Reaches into the latest dialog's content layout and clicks its child at the given index.
		Dialog d = ShadowDialog.getLatestDialog();
		((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(button).performClick();
	}

	/** Picks a picture in the gallery and crops it, answering the two screens the app opens. */
	static void pickAndCrop(Activity a) {
		photoDialog(1);
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery answer is a fixed content Uri. The crop request that follows is what the
		// test checks next.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
	}

	static boolean locked() {
		// True while the most recent dialog is still showing. Tests wait for it to clear before
		// they touch the screen again.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	static JSONArray myGroups(String[] u, String which) throws Exception {
		// which is the array key in the server's answer: "createGroup" for groups the user owns,
		// "joinGroup" for groups the user belongs to.
		return post("getMyGroups", "token", u[1]).getJSONObject("data").getJSONArray(which);
	}

	@Test
	public void createGroupShowsInMyGroups() throws Exception {
		String[] a = member("群主甲");
		signIn(a);
		ActivityController<MyGroupAty> tabc = Robolectric.buildActivity(MyGroupAty.class).setup();
		final MyGroupAty tab = tabc.get();
		final ListView lv = (ListView) tab.findViewById(R.id.my_group_lv);
		// A user with no groups still sees two rows, one for each section heading, and the first
		// row carries the create button.
		until(() -> lv.getAdapter().getCount() == 2);
		assertEquals("我创建的群组 创建群组 |我加入的群组 |", rows(lv));
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.my_group_add).performClick();
		final CreatGroupActivity c = next(tab, CreatGroupActivity.class);

		c.findViewById(R.id.flag).performClick();
		pickAndCrop(c);
		// Waits for the dialog opened after cropping to close before filling in the other fields.
		until(() -> !locked());
		// unique keeps the name, and so the room JID derived from it, distinct between runs.
		String name = unique("羽毛球");
		((EditText) c.findViewById(R.id.name)).setText(name);
		c.findViewById(R.id.category_layout).performClick();
		Intent in = started(c, CategoryActivity.class);
		CategoryActivity cat = open(CategoryActivity.class, in);
		ExpandableListView el = (ExpandableListView) cat.findViewById(R.id.category_list);
		el.performItemClick(null, 2, 0); // 互动的第二个
		String tag = shadowOf(cat).getResultIntent().getStringExtra("CATEID");
		// The picker's own result intent is fed back to the creating screen, so the category shown
		// must match the CATEID it chose.
		shadowOf(c).receiveResult(in, Activity.RESULT_OK, shadowOf(cat).getResultIntent());
		assertEquals(Utils.getTagName(Integer.parseInt(tag)), text(c, R.id.category));
		c.findViewById(R.id.nid).performClick();
		in = started(c, CityList.class);
		// The create screen asks the city list for mode 22. The first data row then answers 北苑家园
		// with no further dialog.
		assertEquals(22, in.getIntExtra("flag", 0));
		final CityList city = open(CityList.class, in);
		final ListView cl = (ListView) city.findViewById(R.id.citylist);
		until(() -> cl.getAdapter() != null);
		click(cl, 1);
		shadowOf(c).receiveResult(in, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		assertEquals("北苑家园", text(c, R.id.suoxuanid));
		((EditText) c.findViewById(R.id.des)).setText("周末一起打羽毛球");
		c.findViewById(R.id.right_btn).performClick();
		until(() -> c.isFinishing());
		assertEquals("创建群组成功", ShadowToast.getTextOfLatestToast());

		JSONObject g = myGroups(a, "createGroup").getJSONObject(0);
		assertEquals(name, g.getString("name"));
		assertEquals(name + "@conference.im.example", g.getString("jid"));
		assertEquals(tag, g.getString("tag_id"));
		assertEquals("北苑家园", g.getString("neighbor_name"));
		assertEquals("周末一起打羽毛球", g.getString("describe"));
		// Checks that the uploaded group picture is really served: the stored flag URL must answer
		// HTTP 200.
		assertEquals(200, ((java.net.HttpURLConnection) new URL(g.getString("flag")).openConnection()).getResponseCode());
		XMPPConnection x = phone(a[0]);
		// Fetching the room info from the chat server proves the room named by the stored JID
		// exists.
		assertEquals(name + "@conference.im.example", MultiUserChat.getRoomInfo(x, g.getString("jid")).getRoom());
		x.disconnect();

		// Pausing and resuming the tab reloads the list, which now holds three rows: the new group
		// under the first heading.
		tabc.pause().resume();
		until(() -> lv.getAdapter().getCount() == 3);
		assertEquals("我创建的群组 创建群组 |" + name + " 1人  北苑家园 |我加入的群组 |", rows(lv));
		click(lv, 1);
		ActivityController<GroupClientActivity> cc = Robolectric.buildActivity(GroupClientActivity.class, started(tab, GroupClientActivity.class)).setup();
		final GroupClientActivity chat = cc.get();
		// rMuc is set and joined asynchronously after the chat screen starts, so the test waits on
		// both before going back.
		until(() -> chat.rMuc != null && chat.rMuc.isJoined());
		chat.findViewById(R.id.left_btn).performClick();
		cc.pause().stop().destroy(); // 离开后每2秒刷新的线程也停
		// Polls every live thread's stack until none runs code from an inner class of
		// GroupClientActivity. This shows that the refresher thread ended with the activity.
		until(() -> !Arrays.deepToString(Thread.getAllStackTraces().values().toArray()).contains("GroupClientActivity$"));

		TabHost h = open(TabsAty.class, null).getTabHost();
		// Tab index 2 of the main tabs must be the group tab.
		h.setCurrentTab(2);
		assertEquals("群组", h.getCurrentTabTag());
	}

	@Test
	public void createGroupRefusals() throws Exception {
		String[] a = member("群主乙");
		String used = unique("篮球");
		// Makes a group whose name the form will reuse later, so the final submit passes the local
		// checks and is refused by the server.
		group(a, used);
		signIn(a);
		final CreatGroupActivity c = open(CreatGroupActivity.class, null);
		// The checks run in a fixed order: name, then picture, then category. Each submit here
		// fills one more field and expects the next toast.
		c.findViewById(R.id.right_btn).performClick();
		assertEquals("群组名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.name)).setText(used);
		c.findViewById(R.id.right_btn).performClick();
		assertEquals("请上传群组头像", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.flag).performClick();
		pickAndCrop(c);
		until(() -> !locked());
		c.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择群组类别", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.category_layout).performClick();
		shadowOf(c).receiveResult(started(c, CategoryActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("CATEID", "3016").putExtra("CATENAME", "宠物之友"));
		c.findViewById(R.id.right_btn).performClick();
		// The failure toast and the closed dialog are awaited together, because the refusal comes
		// from the server after the request.
		until(() -> "创建失败".equals(ShadowToast.getTextOfLatestToast()) && !locked());
		assertFalse(c.isFinishing());
		// The refused create added nothing: the owner still has only the one group made above.
		assertEquals(1, myGroups(a, "createGroup").length());
	}

	/** The next message the member's client receives from the room (the room's subject has no body). */
	static String body(MultiUserChat muc) {
		Message m;
		// Each nextMessage call waits up to 10 s. Messages without a body, such as the room
		// subject, are skipped.
		do
			m = muc.nextMessage(10000);
		while (m.getBody() == null);
		// Room messages carry Base64 text, and the test decodes it back into what the app showed.
		return new String(Base64.decode(m.getBody(), Base64.DEFAULT));
	}

	@Test
	public void groupChatReachesAnotherMember() throws Exception {
		String[] a = member("群主乙"), b = member("组员乙");
		final GroupModel g = group(a, unique("chat"));
		// The server invite makes b a member. b's own connection then joins the room so that both
		// sides see the traffic.
		post("invitedToJoinGroup", "token", a[1], "group_id", g.getId(), "user_id", b[0]);
		XMPPConnection bx = phone(b[0]);
		MultiUserChat bm = new MultiUserChat(bx, g.getJid());
		bm.join(b[0]);
		signIn(a);
		MyGroupAty tab = open(MyGroupAty.class, null);
		final ListView tl = (ListView) tab.findViewById(R.id.my_group_lv);
		// rowOf > 0 because row 0 is always the first section heading.
		until(() -> rowOf(tl, g.getName()) > 0);
		click(tl, rowOf(tl, g.getName()));
		final GroupClientActivity c = next(tab, GroupClientActivity.class);
		assertEquals(g.getName(), text(c, R.id.center_title));
		until(() -> c.rMuc != null && c.rMuc.isJoined());
		EditText input = (EditText) c.findViewById(R.id.input);
		final ListView lv = (ListView) c.findViewById(R.id.formclient_listview);
		// A message from b is sent Base64-encoded, like the app's own, and should show as one row
		// in the owner's chat.
		bm.sendMessage(Base64.encodeToString("早".getBytes("UTF-8"), Base64.DEFAULT));
		assertEquals("早", body(bm));
		until(() -> rows(lv).equals("早 |"));
		// The stored date of the first received message must not be empty, even though texts()
		// hides the date view.
		assertFalse(Utils.IsNull(((MSGModel) lv.getAdapter().getItem(0)).getDate())); // 收到的第一条存下时间

		c.findViewById(R.id.send).performClick();
		// Sending an empty input is refused with a toast, and nothing reaches the room.
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		input.setText("周六见");
		c.findViewById(R.id.send).performClick();
		assertEquals("周六见", body(bm));
		until(() -> rows(lv).equals("早 |周六见 |"));
		// A successful send clears the input.
		assertEquals("", input.getText().toString());

		c.findViewById(R.id.face_switch_btn).performClick();
		assertEquals(View.VISIBLE, c.findViewById(R.id.face_ll).getVisibility());
		ViewGroup pager = (ViewGroup) c.findViewById(R.id.face_pager);
		// The decor view is measured and laid out at 1080×1920 so the face pager has its GridView
		// children before one is clicked.
		c.getWindow().getDecorView().measure(1080, 1920);
		c.getWindow().getDecorView().layout(0, 0, 1080, 1920);
		((GridView) pager.getChildAt(0)).performItemClick(null, 0, 0);
		assertEquals("😊", input.getText().toString());
		((GridView) pager.getChildAt(0)).performItemClick(null, XXApp.NUM, XXApp.NUM); // 删除键, 光标前不到6个字符
		// The input is reset to the single emoji before sending, so the room sees exactly that.
		input.setText("😊");
		c.findViewById(R.id.send).performClick();
		assertEquals("😊", body(bm));
		until(() -> rows(lv).equals("早 |周六见 |😊 |"));

		// The camera path needs external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		c.findViewById(R.id.img_btn).performClick();
		photoDialog(0);
		Intent cam = shadowOf(c).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test plays the camera by writing a 640×480 JPEG to the file the app named in
		// EXTRA_OUTPUT, then answers with no data intent.
		FileOutputStream f = new FileOutputStream(new File(out.getPath()));
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, f);
		f.close();
		shadowOf(c).receiveResult(cam, Activity.RESULT_OK, null);
		// The fourth row is the picture message. Its body must match the app's image-message
		// pattern, with an http URL and two numbers in parentheses.
		until(() -> lv.getAdapter().getCount() == 4);
		String pic = body(bm);
		assertTrue(pic, pic.matches("<-&-huihuang-&->http://\\S+-_-\\|\\|\\^\\(\\d+,\\d+\\)<-%-zhaoguang-%->"));
		// Index 16 is the length of the fixed prefix the pattern requires, so this slice is the
		// URL up to the "-_-" separator.
		URL img = new URL(pic.substring(16, pic.indexOf("-_-")));
		assertEquals(200, ((java.net.HttpURLConnection) img.openConnection()).getResponseCode());

		bm.sendMessage(Base64.encodeToString("收到".getBytes("UTF-8"), Base64.DEFAULT));
		until(() -> rows(lv).contains("收到"));
		assertEquals(1, lv.getAdapter().getItemViewType(4)); // 收到的消息
		bx.disconnect();

		// The right title button opens the group information screen for the same group, passed as
		// the serializable GROUPMODEL extra.
		c.findViewById(R.id.right_btn).performClick();
		assertEquals(g.getId(), ((GroupModel) started(c, Group_InformationAty.class).getSerializableExtra("GROUPMODEL")).getId());
	}

	static String invite(String[] owner, GroupModel g, String[] u) throws Exception {
		// Returns the server's raw answer as text. The callers do not read it.
		return post("invitedToJoinGroup", "token", owner[1], "group_id", g.getId(), "user_id", u[0]).toString();
	}

	@Test
	public void groupInformationOpensMembersDetailsAndCreator() throws Exception {
		String[] a = member("群主丙"), b = member("组员丙");
		GroupModel g = group(a, unique("info"));
		invite(a, g, b);
		// Signed in as the invited member rather than the owner, so the information screen offers
		// leaving the group.
		signIn(b);
		Group_InformationAty info = open(Group_InformationAty.class, new Intent().putExtra("GROUPMODEL", g));
		assertEquals("更多", text(info, R.id.center_title));
		assertEquals("退出该群", text(info, R.id.submit));
		info.findViewById(R.id.qunmi_layout).performClick();
		// For a member, the creator row opens the creator's neighbour page.
		assertEquals(a[0], started(info, NeighborCommDetailsAty.class).getStringExtra("user_id"));

		info.findViewById(R.id.group_list_layout).performClick();
		Group_MembersListAty m = next(info, Group_MembersListAty.class);
		final ListView ml = (ListView) m.findViewById(R.id.group_members_lv);
		// The members list holds exactly the owner and the one invitee, in that order.
		until(() -> ml.getAdapter().getCount() == 2);
		assertEquals("群主丙 |组员丙 |", rows(ml));
		click(ml, 1);
		assertEquals(b[0], started(m, NeighborCommDetailsAty.class).getStringExtra("user_id"));

		info.findViewById(R.id.group_details_layout).performClick();
		final Group_DetailsAty d = next(info, Group_DetailsAty.class);
		until(() -> text(d, R.id.group_name).equals(g.getName()));
		// The details screen shows the fields written by group(): tag 1001, community 1 (望京西园) and
		// the description.
		assertEquals(Utils.getTagName(1001), text(d, R.id.neighbor));
		assertEquals("望京西园", text(d, R.id.user_num));
		assertEquals("每周六打球", text(d, R.id.details_description));
		// The edit button is hidden for a member. Only the creator can edit.
		assertEquals(View.GONE, d.findViewById(R.id.right_btn).getVisibility());
		d.findViewById(R.id.submit).performClick();
		assertEquals(a[0], started(d, NeighborCommDetailsAty.class).getStringExtra("user_id"));

		// As the creator, the creator row is hidden and the submit button dissolves the group
		// instead of leaving it.
		signIn(a);
		info = open(Group_InformationAty.class, new Intent().putExtra("GROUPMODEL", g));
		assertEquals(View.GONE, info.findViewById(R.id.qunmi_layout).getVisibility());
		assertEquals("解散该群", text(info, R.id.submit));
	}

	@Test
	public void creatorEditsGroupDetails() throws Exception {
		String[] a = member("群主丁");
		GroupModel g = group(a, unique("edit"));
		signIn(a);
		// The details screen is opened by group id alone, with no GroupModel.
		final Group_DetailsAty d = open(Group_DetailsAty.class, new Intent().putExtra("id", g.getId()));
		until(() -> text(d, R.id.group_name).equals(g.getName()));
		// For the creator the edit button shows and the submit button is hidden, the reverse of
		// what a member sees.
		assertEquals(View.GONE, d.findViewById(R.id.submit).getVisibility());
		d.findViewById(R.id.right_btn).performClick();
		Intent in = started(d, GroupEdtAty.class);
		final GroupEdtAty e = open(GroupEdtAty.class, in);
		assertEquals(g.getName(), text(e, R.id.name1));
		assertEquals(Utils.getTagName(1001), text(e, R.id.category1));
		assertEquals("望京西园", text(e, R.id.suoxuanid1));
		EditText name = (EditText) e.findViewById(R.id.name1), des = (EditText) e.findViewById(R.id.des1);
		// A name of one space counts as empty.
		name.setText(" ");
		e.findViewById(R.id.right_btn).performClick();
		assertEquals("群组名称不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("周日足球");
		des.setText("");
		e.findViewById(R.id.right_btn).performClick();
		assertEquals("群组描述不能为空", ShadowToast.getTextOfLatestToast());
		des.setText("改到周日踢球");
		final ImageView pic = (ImageView) e.findViewById(R.id.group_image);
		final Drawable before = pic.getDrawable();
		pic.performClick();
		pickAndCrop(e);
		// Waits for the ImageView to receive a new Drawable, which shows the cropped picture was
		// applied before saving.
		until(() -> pic.getDrawable() != before);
		e.findViewById(R.id.right_btn).performClick();
		until(() -> e.isFinishing());
		assertEquals("已修改", ShadowToast.getTextOfLatestToast());
		// The editor's result is forwarded to the details screen, which updates its texts from it
		// without reloading.
		shadowOf(d).receiveResult(in, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("周日足球", text(d, R.id.group_name));
		assertEquals("改到周日踢球", text(d, R.id.details_description));

		JSONObject s = post("obtainGroupMessage", "token", a[1], "id", g.getId()).getJSONObject("data");
		assertEquals("周日足球", s.getString("name"));
		assertEquals("改到周日踢球", s.getString("describe"));
		// The saved flag is an uploaded /img/ URL, and it equals the "photo" extra the editor
		// returned.
		assertEquals(shadowOf(e).getResultIntent().getStringExtra("photo"), s.getString("flag"));
		assertTrue(s.getString("flag").contains("/img/"));
		// 再次编辑: 带的是改后的内容
		d.findViewById(R.id.right_btn).performClick();
		Intent again = started(d, GroupEdtAty.class);
		assertEquals("周日足球", again.getStringExtra("name"));
		assertEquals("改到周日踢球", again.getStringExtra("Describe"));
		assertEquals(s.getString("flag"), again.getStringExtra("Flag"));
	}

	@Test
	public void editGroupWithoutTag() throws Exception {
		String[] a = newUser("群主庚", "1");
		signIn(a);
		final String name = unique("无标签");
		// Posts a group with an empty tag_id and no chat room behind its JID, since only the
		// details and edit screens are exercised.
		String id = post("CreatGroup", "token", a[1], "name", name, "flag", url() + "userPhoto/0.jpeg", "tag_id", "",
				"describe", "随便聊", "jid", name + "@conference.im.example", "neighbor_id", "1").getJSONObject("data").getString("id");
		final Group_DetailsAty d = open(Group_DetailsAty.class, new Intent().putExtra("id", id));
		until(() -> text(d, R.id.group_name).equals(name));
		d.findViewById(R.id.right_btn).performClick();
		GroupEdtAty e = open(GroupEdtAty.class, started(d, GroupEdtAty.class));
		assertEquals(name, text(e, R.id.name1));
		// With no tag, the category field stays empty.
		assertEquals("", text(e, R.id.category1));
	}

	@Test
	public void inviteNeighbourBySearch() throws Exception {
		String[] a = member("群主戊");
		final String nick = unique("邻居戊");
		String[] c = member(nick);
		final GroupModel g = group(a, unique("invite"));
		signIn(a);
		Group_MembersListAty m = open(Group_MembersListAty.class, new Intent().putExtra("GROUPMODEL", g));
		m.findViewById(R.id.group_members_invite).performClick();
		final Group_Invite_NeighborListAty inv = next(m, Group_Invite_NeighborListAty.class);
		final ListView lv = (ListView) inv.findViewById(R.id.group_listView);
		// The candidate list contains the new neighbour, and rowOf > 0 skips row 0. The owner is
		// not offered.
		until(() -> rowOf(lv, nick) > 0);
		assertEquals(-1, rowOf(lv, "群主戊"));
		EditText search = (EditText) inv.findViewById(R.id.serach_edt);
		// A space is inserted into the nickname. The search must still find the neighbour, leaving
		// three rows: the refresh header, the neighbour and the footer.
		search.setText(nick.substring(0, 3) + " " + nick.substring(3));
		search.onEditorAction(EditorInfo.IME_ACTION_SEND);
		until(() -> lv.getAdapter().getCount() == 3); // 下拉刷新, 只有他, 底部
		// Row 1 is the only result. Ticking it sends the invite, after which the row leaves the
		// list.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.black_lv_item_check).performClick();
		until(() -> !locked() && rowOf(lv, nick) == -1);

		assertTrue(post("obtainGroupMessage", "token", a[1], "id", g.getId()).toString().contains("\"user_id\":\"" + c[0] + "\""));
		JSONObject n = notes(c).getJSONObject(0);
		// The invitee receives a notification of type 6 that names the group and the inviting
		// owner.
		assertEquals("6", n.getString("type"));
		assertEquals(g.getName(), n.getJSONObject("message").getString("messageName"));
		assertEquals(a[0], n.getJSONObject("user").getString("userId"));
	}

	@Test
	public void memberLeavesAndCreatorDissolves() throws Exception {
		String[] a = member("群主己"), b = member("组员己"), c = member("组员庚");
		final GroupModel g = group(a, unique("leave"));
		invite(a, g, b);
		invite(a, g, c);
		signIn(b);
		ActivityController<MyGroupAty> tc = Robolectric.buildActivity(MyGroupAty.class).setup();
		final ListView tl = (ListView) tc.get().findViewById(R.id.my_group_lv);
		// Position 2 is the group under the second heading: row 0 is the first heading and row 1
		// is the second.
		until(() -> rowOf(tl, g.getName()) == 2); // 在"我加入的群组"下
		final Group_InformationAty info = open(Group_InformationAty.class, new Intent().putExtra("GROUPMODEL", g));
		info.findViewById(R.id.submit).performClick();
		until(() -> info.isFinishing());
		assertEquals("已退出群", ShadowToast.getTextOfLatestToast());
		// Leaving finishes the screen with RESULT_OK, and after a reload only the two headings
		// remain.
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		tc.pause().resume();
		until(() -> tl.getAdapter().getCount() == 2);
		assertEquals(110, post("GetNotification", "token", a[1], "num", "20").getInt("code")); // 退出不是解散: 不通知

		signIn(a);
		final Group_InformationAty own = open(Group_InformationAty.class, new Intent().putExtra("GROUPMODEL", g));
		// The same submit button, pressed by the creator, dissolves the group.
		own.findViewById(R.id.submit).performClick();
		until(() -> own.isFinishing());
		assertEquals("已关闭群", ShadowToast.getTextOfLatestToast());
		assertEquals(0, myGroups(a, "createGroup").length());
		// Dissolving removes the group from every member's list, not only the owner's, and sends
		// the remaining member a type 7 notification.
		assertEquals(0, myGroups(c, "joinGroup").length());
		JSONObject n = notes(c).getJSONObject(0);
		assertEquals("7", n.getString("type"));
		assertEquals(g.getName(), n.getJSONObject("message").getString("messageName"));
	}
}
