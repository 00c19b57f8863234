/*
 * Static helpers used across the app: string checks, the MD5 hex digest behind the chat password,
 * building and parsing avatar URLs, formatting times given in seconds, and lookups into the
 * interest-tag tables. TAGS and TAG_ICONS follow the order of TAG_GROUPS, so group n (1..4) is row
 * n-1 of each. getTagName and getlightenImage rely on that order and on every tag entry starting
 * with a four-digit code. getHttpBitmap blocks on the network, and toRoundCorner returns a new
 * bitmap rather than changing the one passed in.
 */
package com.fennenor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.SpannableString;
import android.widget.ListView;

import com.fennenor.vote.Vote_edtAty;
import com.jinlin.android.R;
import com.welvelix.client.XXApp;

import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 工具类 */
public class Utils {
	// 兴趣标签表, 同MyExpandListViewAty: 1xxx互动 2xxx互娱 3xxx互助 4xxx互惠
	public static final String[] TAG_GROUPS = { "互动", "互娱", "互助", "互惠" };
	/**
	 * Each entry is a four-digit code followed by the display name; callers cut at index 4, so
	 * every code must stay exactly four characters long.
	 */
	public static final String[][] TAGS = {
			{ "1001健身房", "1021瑜伽", "1002跑步", "1003自行车", "1004游泳", "1005乒乓球", "1006羽毛球", "1007网球", "1008壁球", "1009篮球", "1011足球", "1010排球", "1012滑冰冰球", "1013滑雪", "1014射箭射击", "1015武术拳道", "1016台球", "1017保龄球", "1019高尔夫", "1020马术", "1022广场舞蹈", "1018踢毽子", "1023远足" },
			{ "2001美容美体", "2002周末郊游", "2003远途旅游", "2006德州扑克", "2007其他扑克", "2009围棋", "2008中国象棋", "2004国际象棋", "2021音乐会友", "2005卡拉OK", "2022读书交流", "2023麻将娱乐", "2010电影", "2011话剧", "2012演唱会", "2013体育赛事", "2014博物馆", "2015美术展览", "2016手工作坊", "2017摄影切磋", "2018杀人游戏", "2019密室逃脱", "2020桌面游戏" },
			{ "3001物管讨论", "3002搭车拼车", "3003代收快件", "3004合送小孩", "3005应急托儿", "3006乐龄聚会", "3007家务家政", "3008学前教育", "3009小学教育", "3010初中教育", "3011高中教育", "3012课外兴趣", "3013假期安排", "3014健康讨论", "3015理财讨论", "3016宠物之友", "3017公益活动", "3018人生信仰" },
			{ "4001家具", "4002电器", "4003衣物", "4004书籍", "4005工艺品", "4006食品", "4007精品互荐", "4008团购推荐" } };
	/**
	 * Entry n-1 is the icon for tag group n.
	 */
	private static final int[] TAG_ICONS = { R.drawable.tag_hudong, R.drawable.tag_huyu, R.drawable.tag_huzhu, R.drawable.tag_huhui };
	/**
	 * Indexed by the age bracket number 0..5 that paserAge receives.
	 */
	private static final String[] AGES = { "20岁以下", "20-29岁", "30-39岁", "40-49岁", "50-59岁", "60岁以上" };

	public static boolean IsNull(String s) {
		// Besides null and whitespace-only input, the literal text "null" also counts as empty.
		return s == null || s.trim().length() == 0 || s.equals("null");
	}

	public static boolean IsEmail(String s) {
		return s.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static boolean isMobileNO(String s) {
		// Exactly 11 digits: a leading 1, then a digit from 3 to 9, then nine more digits.
		return s.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isNum(String s) {
		// An empty string fails because \d+ needs at least one digit.
		return s != null && s.matches("\\d+");
	}

	// 密码加密: MD5
	public static String encryption(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits, so the result is always 32
			// characters.
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			// Checked failures, such as a missing algorithm or encoding, surface as an unchecked
			// exception.
			throw new RuntimeException(e);
		}
	}

	// 聊天帐号: 10个字符 + 用户id + "__n"
	public static String opAccount(String userId) {
		return "jinlinuser" + userId + "__n";
	}

	public static String opPsw(String userId) {
		// Takes the first 16 of the 32 hex characters of the digest of "jinlin" plus the id, so
		// the same id always yields the same password.
		return encryption("jinlin" + userId).substring(0, 16);
	}

	public static String GetUserAvatar(String uid) {
		return XXApp.getInstance().getString(R.string.api_url) + "userPhoto/" + uid + ".jpeg";
	}

	public static String GetUserAvatarToId(String url) {
		// Reverses GetUserAvatar by taking the text between the last '/' and the last ".jpeg"; for
		// example, ".../userPhoto/42.jpeg" gives "42".
		return url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf(".jpeg"));
	}

	// 当前时间(秒)
	public static long getTime() {
		return System.currentTimeMillis() / 1000;
	}

	public static String paserTimeTwteeNoMilliSed(long second) {
		// The argument is already a long, so multiplying by 1000 cannot overflow here.
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(second * 1000));
	}

	public static String paserTime(int second) {
		// 1000L forces long arithmetic; with int, 3,000,000 seconds times 1000 would pass
		// 2,147,483,647 and wrap around.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(second * 1000L));
	}

	public static String PaserTime(int second) {
		return new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(second * 1000L));
	}

	public static String getTagName(int code) {
		// Codes 1..4 name a whole group. Other codes are matched against the leading digits of
		// each tag, and the name after the four-digit prefix is returned, or "" when nothing
		// matches.
		if (code >= 1 && code <= 4)
			return TAG_GROUPS[code - 1];
		for (String[] group : TAGS)
			for (String tag : group)
				if (tag.startsWith(String.valueOf(code)))
					return tag.substring(4);
		return "";
	}

	// 标签所属类别的图标 (1..4 或 4位标签码)
	public static int getlightenImage(int code) {
		// A four-digit code maps to its group by its thousands digit, so 2013 / 1000 = 2 selects
		// TAG_ICONS[1]. Any group outside 1..4 falls back to the first group's icon.
		int group = code > 4 ? code / 1000 : code;
		return group >= 1 && group <= 4 ? TAG_ICONS[group - 1] : R.drawable.tag_hudong;
	}

	/**
	 * This method, GetImageViewByHomePager and getImage all return exactly what getlightenImage
	 * returns.
	 */
	public static int getLitleImage(int code) {
		return getlightenImage(code);
	}

	public static int GetImageViewByHomePager(int code) {
		return getlightenImage(code);
	}

	public static int getImage(int code) {
		return getlightenImage(code);
	}

	public static String paserAge(int age) {
		// A bracket outside 0..5 gives "" instead of throwing.
		return age >= 0 && age < AGES.length ? AGES[age] : "";
	}

	public static String paserSexToText(int sex) {
		return sex == 1 ? "男" : sex == 2 ? "女" : "";
	}

	public static int paserSexTopic(int sex) {
		// Every value other than 2 gets the male icon, including 0 and unknown values.
		return sex == 2 ? R.drawable.sex_woman : R.drawable.sex_man;
	}

	/**
	 * Runs on the caller's thread. It returns null on any exception, and decodeStream also yields
	 * null for data it cannot decode.
	 */
	public static Bitmap getHttpBitmap(String url) {
		try {
			InputStream is = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The mask is drawn first: an opaque rounded rectangle on the transparent ARGB output.
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels, pixels, paint);
		// SRC_IN keeps source pixels only where the mask is opaque, so the corners stay
		// transparent; drawing the bitmap before the mask would leave it unclipped.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Delegates to the vote editing screen's static implementation.
		Vote_edtAty.setListViewHeightBasedOnChildren(listView);
	}

	// 表情以Unicode字符保存在消息中, 原样显示
	public static CharSequence convertNormalStringToSpannableString(Context context, String message, boolean small) {
		return new SpannableString(message);
	}
}
