// Stands in for the Jinlin app's REST backend, which can't be had: every request of NetWorkRequest / UploadImagesRequest, data in memory.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class Server implements HttpHandler {
	// 小区: id, 名称, 纬度, 经度
	static final String[][] COMM = { { "1", "望京西园", "39.9960", "116.4690" }, { "2", "北苑家园", "40.0330", "116.4290" },
			{ "3", "亚运村安慧里", "39.9950", "116.4110" }, { "4", "天通苑", "40.0700", "116.4210" },
			{ "5", "回龙观", "40.0760", "116.3290" }, { "6", "立水桥明珠", "40.0185", "116.4391" } };
	static final long WEEK = 7 * 86400;
	static final List<String> OPEN = Arrays.asList("toLogin", "obtainPhoneRegistrationVerificationCode",
			"validation_Message_Legal", "createAccount", "ResetPasswordByPhone", "refreshToken", "getNeighborhoodList",
			"getNoToken", "invitationListOfUsers", "sendMessageOffline");

	@SuppressWarnings("serial")
	static class Fail extends RuntimeException {
		int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	final String base;
	final SecureRandom rnd = new SecureRandom();
	// All accounts, posts, tokens, notices and uploads live only in these in-memory maps and
	// lists, so nothing survives a restart of the process; ids for every kind of record come from
	// the one shared counter seq.
	final Map<String, Map> users = new HashMap<>(), notices = new HashMap<>(), votes = new HashMap<>(),
			events = new HashMap<>(), groups = new HashMap<>();
	final Map<String, String> phones = new HashMap<>(), sms = new HashMap<>(), refresh = new HashMap<>();
	final Map<String, String[]> tokens = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final List<Map> notes = new ArrayList<>(), offline = new ArrayList<>();
	long seq;

	Server(int port) {
		base = "http://127.0.0.1:" + port + "/";
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/", new Server(port));
		s.setExecutor(Executors.newCachedThreadPool());
		s.start();
		System.out.println("REST stand-in on " + port);
	}

	public void handle(HttpExchange x) {
		try {
			String path = x.getRequestURI().getPath().substring(1), type = "application/json; charset=utf-8";
			byte[] in = x.getRequestBody().readAllBytes(), out;
			int st = 200;
			// Every request is served under this one lock, so handlers on the cached thread pool
			// touch the maps and seq one at a time; only reading the body and writing the response
			// happen outside it.
			synchronized (this) {
				if (path.equals("sms") || path.startsWith("img/") || path.startsWith("userPhoto/")) {
					String code = sms.get(form(x.getRequestURI().getRawQuery()).get("phone"));
					out = path.equals("sms") ? (code == null ? "" : code).getBytes() : files.get(path);
					type = path.equals("sms") ? "text/plain" : out != null && out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
					st = out == null || out.length == 0 ? 404 : 200;
					out = out == null ? new byte[0] : out;
				} else {
					Object r;
					try {
						r = call(path, parse(x.getRequestHeaders().getFirst("Content-Type"), in));
					} catch (Fail e) {
						r = err(e.code, e.getMessage());
					} catch (Exception e) {
						r = err(101, e.toString());
					}
					out = js(r).getBytes(StandardCharsets.UTF_8);
				}
			}
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(st, out.length == 0 ? -1 : out.length);
			x.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		x.close();
	}

	Map<String, String> form(String s) throws Exception {
		Map<String, String> p = new HashMap<>();
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return p;
	}

	// 表单或 multipart; 文件部分按 ISO-8859-1 原样保存成字符串
	Map<String, String> parse(String ct, byte[] in) throws Exception {
		if (ct == null || !ct.startsWith("multipart/")) {
			return form(new String(in, StandardCharsets.ISO_8859_1));
		}
		Map<String, String> p = new HashMap<>();
		String body = new String(in, StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + Pattern.quote(ct.substring(ct.indexOf("boundary=") + 9)))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("name=\"([^\"]*)\"(; filename)?").matcher(part);
			if (h > 0 && m.find() && m.start() < h) {
				String v = part.substring(h + 4, part.length() - 2);
				p.put(m.group(1), m.group(2) != null ? v : new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	static String js(Object o) {
		StringBuilder b = new StringBuilder();
		if (o == null || o instanceof Number || o instanceof Boolean) {
			return String.valueOf(o);
		} else if (o instanceof Map) {
			for (Map.Entry e : ((Map<?, ?>) o).entrySet()) {
				b.append(b.length() == 0 ? "{" : ",").append(js(e.getKey())).append(':').append(js(e.getValue()));
			}
			return b.length() == 0 ? "{}" : b.append('}').toString();
		} else if (o instanceof Collection) {
			for (Object e : (Collection) o) {
				b.append(b.length() == 0 ? "[" : ",").append(js(e));
			}
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		for (char c : o.toString().toCharArray()) {
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return "\"" + b + "\"";
	}

	static Map m(Object... kv) {
		Map r = new LinkedHashMap();
		for (int i = 0; i < kv.length; i += 2) {
			r.put(kv[i], kv[i + 1]);
		}
		return r;
	}

	static Map ok(Object data) {
		return m("code", 0, "data", data);
	}

	// 出错时不带 data (各 Parsing 的 data 是对象或列表, 字符串会让 Gson 解析失败), 说明放在 msg
	static Map err(int code, String msg) {
		return m("code", code, "msg", msg);
	}

	static void need(boolean b, int code, String msg) {
		if (!b) {
			throw new Fail(code, msg);
		}
	}

	static String q(Map<String, String> p, String k) {
		need(p.get(k) != null && !p.get(k).isEmpty(), 101, "缺少参数 " + k);
		return p.get(k);
	}

	static Map find(Map<String, Map> t, String id) {
		need(t.containsKey(id), 106, "不存在");
		return t.get(id);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static long n(Object s) {
		return Long.parseLong(String.valueOf(s));
	}

	String id() {
		return String.valueOf(++seq);
	}

	static String hash(String alg, String s) throws Exception {
		byte[] d = MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%0" + d.length * 2 + "x", new java.math.BigInteger(1, d));
	}

	void setPw(Map u, String md5) throws Exception {
		u.put("salt", UUID.randomUUID().toString());
		u.put("pass", hash("SHA-256", u.get("salt") + md5));
	}

	Map tok(String uid) {
		String t = UUID.randomUUID().toString().replace("-", ""), r = UUID.randomUUID().toString().replace("-", "");
		long now = now();
		// Tokens are dropped by no call but are refused a week (WEEK seconds) after issue; a
		// refresh token carries no expiry but is removed on first use, so each one works once.
		tokens.put(t, new String[] { uid, String.valueOf(now + WEEK) });
		refresh.put(r, uid);
		return ok(m("user_id", uid, "token", t, "refresh_token", r, "create_time", "" + now, "expire_time", "" + (now + WEEK)));
	}

	static String[] comm(Object id) {
		for (String[] c : COMM) {
			if (c[0].equals(id)) {
				return c;
			}
		}
		return null;
	}

	// 有效的小区 id, 否则用户所在小区
	String cid(String nid, String uid) {
		String[] c = comm(nid) != null ? comm(nid) : comm(users.get(uid).get("neighborhoods_id"));
		need(c != null, 108, "请先选择所在小区");
		return c[0];
	}

	static Map loc(String[] c) {
		return m("lat", c[2], "lng", c[3]);
	}

	List<String> fl(String uid, String k) {
		return (List<String>) users.get(uid).get(k);
	}

	String nick(Object uid) {
		return (String) users.get(uid).get("nickname");
	}

	Map prof(String uid, String me) {
		Map u = users.get(uid), r = m("id", uid, "user_id", uid);
		for (String k : "nickname photo phone age sex neighborhoods_id floor_num attention_tags".split(" ")) {
			r.put(k, u.get(k));
		}
		String[] c = comm(u.get("neighborhoods_id"));
		r.put("neighbor_name", c == null ? "" : c[1]);
		r.put("hadAttention", String.valueOf(me != null && fl(me, "follows").contains(uid)));
		return r;
	}

	// 图片串 (## 或 , 分隔) -> 列表, 没有图片时为 ["null"]
	static List<String> photos(Object s) {
		List<String> r = new ArrayList<>();
		for (String x : String.valueOf(s).split("##|,")) {
			if (!x.isEmpty() && !x.equals("null")) {
				r.add(x);
			}
		}
		return r.isEmpty() ? Arrays.asList("null") : r;
	}

	// 按 id 倒序 (新的在前), last_id 之前的, 最多 num 条
	static List<Map> page(List<Map> l, String last, String num) {
		Collections.sort(l, new Comparator<Map>() {
			public int compare(Map a, Map b) {
				return Long.compare(n(b.get("id")), n(a.get("id")));
			}
		});
		long lim = last == null || last.equals("0") ? Long.MAX_VALUE : n(last);
		List<Map> r = new ArrayList<>();
		for (Map x : l) {
			if (n(x.get("id")) < lim && (num == null || r.size() < n(num))) {
				r.add(x);
			}
		}
		return r;
	}

	// 空列表时 code 110 (列表页据此显示"没有任何…")
	static Map list(List l) {
		return l.isEmpty() ? m("code", 110, "data", l) : ok(l);
	}

	void note(String to, String type, String from, Object mid, Object name, String exp) {
		notes.add(m("id", id(), "to", to, "type", type, "from", from, "time", "" + now(), "is_read", "0", "messageID", mid,
				"messageName", name, "expireTime", exp));
	}

	void noteComm(String cid, String from, String type, Object mid, Object name) {
		for (String uid : users.keySet()) {
			if (cid.equals(users.get(uid).get("neighborhoods_id")) && !uid.equals(from)) {
				note(uid, type, from, mid, name, null);
			}
		}
	}

	void own(Map x, String me) {
		need(me.equals(x.get("create_user_id")), 107, "无权操作");
	}

	Map notice(Map x) {
		Map r = new LinkedHashMap(x);
		Object u = x.get("create_user_id");
		r.put("photos", photos(x.get("photos")));
		r.put("create_user_nickname", nick(u));
		r.put("create_user_name", nick(u));
		r.put("create_user_phone", users.get(u).get("phone"));
		return r;
	}

	Map vote(Map v, String me) {
		Map<String, String> opts = (Map) v.get("options"), ballots = (Map) v.get("ballots");
		List res = new ArrayList();
		for (String k : opts.keySet()) {
			res.add(m("key", k, "value", opts.get(k), "count", "" + Collections.frequency(ballots.values(), k)));
		}
		Map r = new LinkedHashMap(v);
		r.remove("options");
		r.remove("ballots");
		r.put("photos", photos(v.get("photos")));
		r.put("nickname", nick(v.get("create_user_id")));
		r.put("voteUserNum", "" + ballots.size());
		r.put("result", m("results", res, "own_result", ballots.containsKey(me) ? ballots.get(me) : ""));
		return r;
	}

	Map ev(Map e) {
		String[] c = comm(e.get("neighbor_id"));
		List join = new ArrayList();
		for (String u : (List<String>) e.get("joiners")) {
			join.add(prof(u, null));
		}
		Map r = new LinkedHashMap(e);
		r.remove("joiners");
		r.remove("sent");
		r.put("name", c[1]);
		r.put("location", loc(c));
		r.put("photos", photos(e.get("photos")));
		r.put("isExpireDate", String.valueOf(n(e.get("start_time")) < now()));
		r.put("create_user_name", nick(e.get("create_user_id")));
		r.put("wantJoinUser", join);
		return r;
	}

	Map grp(Map g, String me) {
		String[] c = comm(g.get("neighbor_id"));
		List<String> mem = (List<String>) g.get("members");
		List ul = new ArrayList();
		for (String u : mem) {
			ul.add(prof(u, me));
		}
		Map r = new LinkedHashMap(g);
		r.remove("members");
		r.put("neighbor_area_id", c[0]);
		r.put("neighbor_name", c[1]);
		r.put("neigbor_name", c[1]);
		r.put("groupAdminUserId", g.get("create_user_id"));
		r.put("joinUserNum", "" + mem.size());
		r.put("isJoined", mem.contains(me) ? "1" : "0");
		r.put("userList", ul);
		return r;
	}

	static double km(double a1, double o1, double a2, double o2) {
		double r = Math.PI / 180, h = Math.pow(Math.sin((a2 - a1) * r / 2), 2)
				+ Math.cos(a1 * r) * Math.cos(a2 * r) * Math.pow(Math.sin((o2 - o1) * r / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	// PNG / JPEG 的宽高
	static int[] size(byte[] b) {
		ByteBuffer bb = ByteBuffer.wrap(b);
		if (b.length > 24 && b[0] == (byte) 0x89) {
			return new int[] { bb.getInt(16), bb.getInt(20) };
		}
		for (int i = 2; i + 9 < b.length && b[0] == (byte) 0xFF && b[i] == (byte) 0xFF; i += 2 + (bb.getShort(i + 2) & 0xFFFF)) {
			int k = b[i + 1] & 0xFF;
			if (k >= 0xC0 && k <= 0xCF && k != 0xC4 && k != 0xC8 && k != 0xCC) {
				return new int[] { bb.getShort(i + 7) & 0xFFFF, bb.getShort(i + 5) & 0xFFFF };
			}
		}
		return new int[2];
	}

	Object call(String method, Map<String, String> p) throws Exception {
		String me = null;
		if (p.get("token") != null) {
			String[] t = tokens.get(p.get("token"));
			me = t != null && n(t[1]) > now() ? t[0] : null;
		}
		// Without a known, unexpired token, any method outside OPEN answers code 100; methods in
		// OPEN still run, with me and u null.
		if (me == null && !OPEN.contains(method)) {
			return err(100, "token无效");
		}
		Map<String, String> sm;
		Map u = me == null ? null : users.get(me), x;
		List l = new ArrayList();
		String s, c;
		switch (method) {
		// 帐号
		case "obtainPhoneRegistrationVerificationCode":
			// The code is a number from 1000 to 999999 (nextInt gives 0 to 998999, plus 1000),
			// kept only in sms and replacing any earlier code for that phone; reset clears it
			// after use, registration does not.
			sms.put(q(p, "phone"), String.valueOf(1000 + rnd.nextInt(999000)));
			return ok("验证码已发送");
		case "validation_Message_Legal":
			s = sms.get(p.get("phone")); // 没取过或不对: 103, 页面只认这个码
			need(s != null && s.equals(p.get("code")), 103, "请先获取验证码");
			return ok("验证成功");
		case "createAccount":
			need(!phones.containsKey(q(p, "phone")), 105, "帐号已存在");
			s = id();
			u = m("nickname", p.get("phone"), "photo", "", "phone", p.get("phone"), "age", "-1", "sex", "0", "neighborhoods_id",
					"", "floor_num", "", "attention_tags", "", "follows", new ArrayList(), "black", new ArrayList());
			setPw(u, q(p, "password"));
			users.put(s, u);
			phones.put(p.get("phone"), s);
			return tok(s);
		case "toLogin":
			s = phones.get(q(p, "username"));
			need(s != null, 120, "该手机号没有注册");
			need(users.get(s).get("pass").equals(hash("SHA-256", users.get(s).get("salt") + q(p, "password"))), 102, "密码错误");
			return tok(s);
		case "refreshToken":
			s = refresh.remove(q(p, "refresh_token"));
			need(s != null, 100, "refresh_token无效");
			return tok(s);
		case "ResetPasswordByPhone":
			s = phones.get(q(p, "phone"));
			need(s != null, 120, "该手机号没有注册");
			need(sms.get(p.get("phone")) != null, 103, "请先获取验证码");
			need(sms.get(p.get("phone")).equals(p.get("code")), 104, "验证码错误");
			setPw(users.get(s), q(p, "password"));
			sms.remove(p.get("phone"));
			return tok(s);
		case "changeAccountPassword":
			need(u.get("pass").equals(hash("SHA-256", u.get("salt") + q(p, "old_password"))), 102, "旧密码错误");
			setPw(u, q(p, "new_password"));
			return ok("修改成功");
		// 个人资料, 关注, 黑名单
		case "obtain_User_Information":
			s = p.get("user_id") == null ? me : p.get("user_id");
			find(users, s);
			return ok(prof(s, me));
		case "updataUserInfomationNew":
			for (String k : "nickname photo age sex phone nid louhao".split(" ")) {
				if (p.get(k) != null && (!k.equals("nid") || comm(p.get(k)) != null)) {
					u.put(k.equals("nid") ? "neighborhoods_id" : k.equals("louhao") ? "floor_num" : k, p.get(k));
				}
			}
			return ok(prof(me, me));
		case "AttentionTag":
			u.put("attention_tags", q(p, "ids").replace("##", ","));
			return ok(u.get("attention_tags"));
		case "MakeFriendAcction":
			s = q(p, "user_id");
			need(!s.equals(me), 107, "不能关注自己");
			find(users, s);
			if (!q(p, "type").equals("1")) {
				fl(me, "follows").remove(s);
			} else if (!fl(me, "follows").contains(s)) {
				fl(me, "follows").add(s);
				note(s, "12", me, me, nick(me), null);
			}
			return ok(p.get("type"));
		case "getFocusFriendsList":
		case "getBlackList":
			for (String f : fl(me, method.equals("getBlackList") ? "black" : "follows")) {
				l.add(prof(f, me));
			}
			return ok(page(l, p.get("last_id"), p.get("num")));
		case "operating_Blacklist":
			s = q(p, "user_id");
			need(!s.equals(me), 107, "不能拉黑自己");
			find(users, s);
			fl(me, "black").remove(s);
			if (q(p, "type").equals("1")) {
				fl(me, "black").add(s);
			}
			for (String f : fl(me, "black")) {
				l.add(prof(f, me));
			}
			return ok(page(l, null, null));
		case "getNeighborhoodList":
			for (String[] cm : COMM) {
				l.add(m("id", cm[0], "name", cm[1]));
			}
			return ok(l);
		// 小区公告
		case "creatCommunityNotice":
			s = id();
			c = cid(null, me);
			notices.put(s, m("id", s, "header", q(p, "header"), "description", q(p, "description"), "photos", p.get("photos"),
					"start_time", "" + now(), "create_user_id", me, "neighbor_id", c));
			noteComm(c, me, "16", s, p.get("header"));
			return ok(s);
		case "obtainCommunityNoticeListNo":
			for (Map nt : notices.values()) {
				if (nt.get("neighbor_id").equals(u.get("neighborhoods_id"))) {
					l.add(notice(nt));
				}
			}
			return list(page(l, p.get("last_id"), null));
		case "NeighborGetNoticeInfo":
			return ok(notice(find(notices, q(p, "id"))));
		case "updateCommunityNoticeInfo":
			own(x = find(notices, q(p, "id")), me);
			x.put("header", q(p, "header"));
			x.put("description", q(p, "description"));
			x.put("photos", p.get("photos"));
			return ok(x.get("id"));
		case "deleteCommunityNotice":
			own(find(notices, q(p, "id")), me);
			notices.remove(p.get("id"));
			return ok(p.get("id"));
		// 投票
		case "createVote":
			sm = new LinkedHashMap<>();
			Matcher mt = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(q(p, "options"));
			while (mt.find()) {
				sm.put(mt.group(1), mt.group(2).replaceAll("\\\\(.)", "$1"));
			}
			need(sm.size() >= 2, 101, "投票至少需要两个选项");
			s = id();
			c = cid(p.get("neighbor_id"), me);
			votes.put(s, m("id", s, "header", q(p, "header"), "description", p.get("description"), "photos", p.get("photos"),
					"start_time", q(p, "start_time"), "end_time", q(p, "end_time"), "range", p.get("range"), "neighbor_id", c,
					"create_user_id", me, "options", sm, "ballots", new LinkedHashMap()));
			noteComm(c, me, "13", s, p.get("header"));
			return ok(s);
		case "obtainVoteList":
			for (Map v : votes.values()) {
				if ("0".equals(v.get("range")) || v.get("neighbor_id").equals(u.get("neighborhoods_id"))) {
					l.add(vote(v, me));
				}
			}
			return list(page(l, p.get("last_id"), p.get("num")));
		case "obtainVoteDetails":
			return ok(vote(find(votes, q(p, "id")), me));
		case "Vote":
			x = find(votes, q(p, "id"));
			sm = (Map) x.get("ballots");
			need(n(x.get("end_time")) > now(), 111, "投票已过期");
			need(!sm.containsKey(me), 109, "已投过票");
			need(((Map) x.get("options")).containsKey(p.get("option")), 101, "选项不存在");
			sm.put(me, p.get("option"));
			if (!me.equals(x.get("create_user_id"))) {
				note((String) x.get("create_user_id"), "10", me, x.get("id"), x.get("header"), null);
			}
			return ok(p.get("option"));
		case "editVote":
			own(x = find(votes, q(p, "id")), me);
			s = q(p, "start_time");
			x.put("start_time", s.length() > 11 ? s.substring(0, s.length() - 3) : s); // 毫秒 -> 秒
			if (!q(p, "end_time").equals(x.put("end_time", p.get("end_time")))) {
				x.remove("expired");
			}
			x.put("header", q(p, "header"));
			x.put("description", p.get("description"));
			x.put("range", p.get("range"));
			x.put("neighbor_id", cid(p.get("neighbor_id"), me));
			x.put("photos", p.get("photos"));
			return ok(x.get("id"));
		case "deleteVote":
			own(find(votes, q(p, "id")), me);
			votes.remove(p.get("id"));
			return ok(p.get("id"));
		// 活动
		case "CreateEvent":
			s = id();
			c = cid(p.get("neighbor_id"), me);
			events.put(s, m("id", s, "tag_id", q(p, "tag_id"), "header", q(p, "header"), "description", p.get("description"),
					"photos", p.get("photos"), "start_time", q(p, "start_time"), "neighbor_id", c, "create_user_id", me,
					"joiners", new ArrayList(Arrays.asList(me)), "comment", new ArrayList(), "sent", new HashSet()));
			noteComm(c, me, "2", s, p.get("header"));
			return ok(s);
		case "UpdateEvent":
			own(x = find(events, q(p, "id")), me);
			if (!q(p, "start_time").equals(x.put("start_time", p.get("start_time")))) {
				((Set) x.get("sent")).clear();
				for (String j : (List<String>) x.get("joiners")) {
					if (!j.equals(me)) {
						note(j, "17", me, x.get("id"), q(p, "header"), p.get("start_time"));
					}
				}
			}
			x.put("tag_id", q(p, "tag_id"));
			x.put("header", q(p, "header"));
			x.put("description", p.get("description"));
			x.put("photos", p.get("photos"));
			x.put("neighbor_id", cid(p.get("neighbor_id"), me));
			return ok(x.get("id"));
		case "DeleteEvent":
			own(find(events, q(p, "id")), me);
			events.remove(p.get("id"));
			return ok(p.get("id"));
		case "EventDetails":
			return ok(ev(find(events, q(p, "id"))));
		case "JoinEvent":
		case "ExitRequirement":
			x = find(events, q(p, "id"));
			List<String> joiners = (List<String>) x.get("joiners");
			need(joiners.contains(me) != method.equals("JoinEvent"), 109, joiners.contains(me) ? "已参加" : "未参加");
			need(!me.equals(x.get("create_user_id")), 107, "创建者不能退出活动");
			if (joiners.remove(me)) {
				return ok(x.get("id"));
			}
			joiners.add(me);
			note((String) x.get("create_user_id"), "0", me, x.get("id"), x.get("header"), null);
			return ok(x.get("id"));
		case "CommentEvent":
			x = find(events, q(p, "id"));
			((List) x.get("comment")).add(m("id", id(), "user_id", me, "nickname", nick(me), "photo", u.get("photo"),
					"content", q(p, "content"), "create_time", "" + now()));
			if (!me.equals(x.get("create_user_id"))) {
				note((String) x.get("create_user_id"), "1", me, x.get("id"), x.get("header"), null);
			}
			return ok(x.get("id"));
		case "obtainLaunchEvents":
			for (Map e : events.values()) {
				if (p.get("type").equals("0") ? me.equals(e.get("create_user_id"))
						: ((List) e.get("joiners")).contains(me) && !me.equals(e.get("create_user_id"))) {
					l.add(ev(e));
				}
			}
			return ok(page(l, p.get("last_id"), p.get("num")));
		case "getRequirementDetailByTagId":
			c = cid(null, me);
			for (Map e : events.values()) {
				if (c.equals(e.get("neighbor_id")) && ((String) e.get("tag_id")).startsWith(q(p, "tag_id"))) {
					l.add(ev(e));
				}
			}
			return ok(m("userNeighborLocation", loc(comm(c)), "requirementInfo", page(l, null, null)));
		case "getNoToken":
		case "getShaixuan":
			String[] my = me == null ? null : comm(u.get("neighborhoods_id"));
			double lat, lng;
			if (p.get("lat") != null && (my == null || "1".equals(p.get("type")))) {
				lat = Double.parseDouble(p.get("lat"));
				lng = Double.parseDouble(q(p, "lng"));
			} else {
				need(my != null, 108, "请先选择所在小区");
				lat = Double.parseDouble(my[2]);
				lng = Double.parseDouble(my[3]);
			}
			final Map<Object, Double> d = new HashMap<>();
			for (Map e : events.values()) {
				String[] ec = comm(e.get("neighbor_id"));
				double k = km(lat, lng, Double.parseDouble(ec[2]), Double.parseDouble(ec[3]));
				s = p.get("keyword");
				if (k <= 50 && (p.get("tag_id") == null || ((String) e.get("tag_id")).startsWith(p.get("tag_id")))
						&& (s == null || ((String) e.get("header")).contains(s) || String.valueOf(e.get("description")).contains(s))) {
					d.put(e.get("id"), k);
					l.add(e);
				}
			}
			l = page(l, null, null);
			Collections.sort(l, new Comparator<Map>() {
				public int compare(Map a, Map b) {
					return Double.compare(d.get(a.get("id")), d.get(b.get("id")));
				}
			});
			List r = new ArrayList();
			int off = Integer.parseInt(q(p, "offset"));
			for (int i = off; i < l.size() && i < off + Integer.parseInt(q(p, "count")); i++) {
				r.add(ev((Map) l.get(i)));
			}
			return ok(m("requirementInfo", r, "userNeighborLocation", m("lat", "" + lat, "lng", "" + lng)));
		case "getHomePageMessage":
			// 我发起的, 我参加的活动; 每类(互动 互娱 互助 互惠)本小区的活动数, 没有时为空列表
			x = m("create", new ArrayList(), "join", new ArrayList());
			String[] cat = { "hudong", "huyu", "huzhu", "huhui" };
			int[] cnt = new int[4];
			for (Map e : page(new ArrayList<Map>(events.values()), null, null)) {
				s = (String) e.get("tag_id");
				if (me.equals(e.get("create_user_id")) || ((List) e.get("joiners")).contains(me)) {
					((List) x.get(me.equals(e.get("create_user_id")) ? "create" : "join")).add(m("id", e.get("id"), "tag_id", s,
							"name", e.get("header")));
				}
				int k = s.charAt(0) - '1';
				if (e.get("neighbor_id").equals(u.get("neighborhoods_id")) && k >= 0 && k < 4) {
					cnt[k]++;
				}
			}
			for (int i = 0; i < 4; i++) {
				x.put(cat[i], cnt[i] == 0 ? l : Arrays.asList(m("tag_id", "" + (i + 1), "num", "" + cnt[i])));
			}
			return ok(x);
		// 群组
		case "CreatGroup":
			s = id();
			c = cid(p.get("neighbor_id"), me);
			groups.put(s, m("id", s, "name", q(p, "name"), "flag", p.get("flag"), "tag_id", p.get("tag_id"), "describe",
					p.get("describe"), "jid", q(p, "jid"), "neighbor_id", c, "create_user_id", me, "members",
					new ArrayList(Arrays.asList(me))));
			return ok(grp(groups.get(s), me));
		case "getMyGroups":
			x = m("createGroup", new ArrayList(), "joinGroup", new ArrayList());
			for (Map g : page(new ArrayList<Map>(groups.values()), null, null)) {
				if (((List) g.get("members")).contains(me)) {
					((List) x.get(me.equals(g.get("create_user_id")) ? "createGroup" : "joinGroup")).add(grp(g, me));
				}
			}
			return ok(x);
		case "obtainGroupMessage":
			return ok(grp(find(groups, q(p, "id")), me));
		case "updateGroupInfo":
			own(x = find(groups, q(p, "id")), me);
			x.put("name", q(p, "name"));
			x.put("flag", p.get("flag"));
			x.put("describe", p.get("describe"));
			return ok(grp(x, me));
		case "exitsGroup":
			x = find(groups, q(p, "id"));
			List<String> mem = (List<String>) x.get("members");
			need(mem.remove(me), 109, "不是群成员");
			if (me.equals(x.get("create_user_id"))) { // 解散时通知其余成员 (7 群组已关闭)
				groups.remove(x.get("id"));
				for (String j : mem) {
					note(j, "7", me, x.get("id"), x.get("name"), null);
				}
			}
			return ok(x.get("id"));
		case "invitationListOfUsers":
			x = find(groups, q(p, "group_id"));
			s = p.get("keyword");
			for (String id : users.keySet()) {
				Map v = users.get(id);
				if (x.get("neighbor_id").equals(v.get("neighborhoods_id")) && !((List) x.get("members")).contains(id)
						&& (s == null || ((String) v.get("nickname")).contains(s) || ((String) v.get("phone")).contains(s))) {
					l.add(prof(id, null));
				}
			}
			return ok(page(l, p.get("last_id"), p.get("num")));
		case "invitedToJoinGroup":
			x = find(groups, q(p, "group_id"));
			s = q(p, "user_id");
			find(users, s);
			need(((List) x.get("members")).contains(me), 107, "不是群成员");
			need(!((List) x.get("members")).contains(s), 109, "已是群成员");
			((List) x.get("members")).add(s);
			note(s, "6", me, x.get("id"), x.get("name"), null);
			return ok(x.get("id"));
		case "ApplyJoinGroup": // 其他客户端的入群申请 (3 给群主)
			x = find(groups, q(p, "group_id"));
			need(!((List) x.get("members")).contains(me), 109, "已是群成员");
			note((String) x.get("create_user_id"), "3", me, x.get("id"), x.get("name"), null);
			// The notice just made by note is the last entry of notes, so the pending state goes
			// onto it; RespondJoinGroup later marks every pending request from that user to that
			// group as handled.
			notes.get(notes.size() - 1).put("extraMessage", m("hadDispose", false, "result", false));
			return ok(x.get("id"));
		case "RespondJoinGroup":
			own(x = find(groups, q(p, "group_id")), me);
			s = q(p, "user_id");
			find(users, s);
			for (Map nt : notes) { // 这人这群待处理的申请记为已处理
				if (nt.get("to").equals(me) && "3".equals(nt.get("type")) && nt.get("from").equals(s)
						&& x.get("id").equals(nt.get("messageID")) && ((Map) nt.get("extraMessage")).get("hadDispose").equals(false)) {
					nt.put("extraMessage", m("hadDispose", true, "result", "1".equals(p.get("agree"))));
				}
			}
			if ("1".equals(p.get("agree")) && !((List) x.get("members")).contains(s)) {
				((List) x.get("members")).add(s);
			}
			note(s, "1".equals(p.get("agree")) ? "4" : "5", me, x.get("id"), x.get("name"), null);
			return ok(x.get("id"));
		case "sendMessageOffline":
		case "sendMessageOfflinePerson":
			for (String to : q(p, method.equals("sendMessageOffline") ? "user_ids" : "user_id").split("##")) {
				if (!to.isEmpty()) {
					offline.add(m("to", to, "from", me, "type", p.get("type"), "jid", p.get("jid"), "message", p.get("message"),
							"time", "" + now()));
				}
			}
			return ok("");
		case "setGroupAllMsgRead":
			return ok("");
		// 消息提醒; 到期的提醒 (11 投票过期, 14/15 活动 1/24 小时内开始) 在这里生成
		case "GetNotification":
			for (Map v : votes.values()) {
				// put returns null only the first time expired is set, so each expired vote yields
				// one notice to its creator; editVote removes expired when end_time changes,
				// letting a later expiry notify again.
				if (me.equals(v.get("create_user_id")) && n(v.get("end_time")) < now() && v.put("expired", "1") == null) {
					note(me, "11", me, v.get("id"), v.get("header"),
							new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(n(v.get("end_time")) * 1000)));
				}
			}
			for (Map e : events.values()) {
				long left = n(e.get("start_time")) - now();
				// left is seconds until the start: 1800 gives 14, 7200 gives 15, and a past start
				// or one more than 86400 away gives none; the sent set keyed by type and user
				// keeps each reminder to one notice until UpdateEvent clears it on a new
				// start_time.
				s = left <= 0 || left > 86400 ? null : left <= 3600 ? "14" : "15";
				if (s != null && ((List) e.get("joiners")).contains(me) && ((Set) e.get("sent")).add(s + ":" + me)) {
					note(me, s, (String) e.get("create_user_id"), e.get("id"), e.get("header"), (String) e.get("start_time"));
				}
			}
			for (Map nt : notes) {
				if (nt.get("to").equals(me)) {
					l.add(m("id", nt.get("id"), "is_read", nt.get("is_read"), "time", nt.get("time"), "type", nt.get("type"),
							"message", m("messageName", nt.get("messageName"), "messageID", nt.get("messageID"), "expireTime",
									nt.get("expireTime"), "had_attention", fl(me, "follows").contains(nt.get("from")), "extraMessage",
									nt.get("extraMessage")),
							"user", m("nickname", nick(nt.get("from")), "userId", nt.get("from"))));
				}
			}
			return list(page(l, p.get("last_id"), p.get("num")));
		case "NotificationSetReaded":
			for (Map nt : notes) {
				if (nt.get("to").equals(me) && (p.get("id") == null || nt.get("id").equals(p.get("id")))) {
					nt.put("is_read", "1");
				}
			}
			return ok("");
		// 图片
		case "UpLoadImg":
		case "UpLoadImgAvatar":
			byte[] b = q(p, "file").getBytes(StandardCharsets.ISO_8859_1);
			s = "img/" + id() + (b[0] == (byte) 0x89 ? ".png" : ".jpg");
			files.put(s, b);
			if (method.equals("UpLoadImgAvatar")) {
				files.put("userPhoto/" + me + ".jpeg", b);
			}
			int[] wh = size(b);
			// The URL points at this server's own img/ path; width and height come from the PNG
			// header or the first JPEG start-of-frame marker, and are 0 when neither is found.
			return ok(m("url", base + s, "width", "" + wh[0], "height", "" + wh[1]));
		default:
			// An unknown method answers code 404 inside an ordinary HTTP 200 JSON reply, not as an
			// HTTP error status.
			throw new Fail(404, "没有这个接口: " + method);
		}
	}
}
