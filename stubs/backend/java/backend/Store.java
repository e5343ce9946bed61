package backend;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后端替身的数据:catalogue.json 里的分类、网站、标签、文章、每日精选、身份、星座,
 * 加上 app 经由替身建立的一切(用户、订阅、好友、圈子、聊天、赞、评论、杂志……),都只在内存里。
 * 调用者持有本对象的锁。
 */
final class Store {

	static final String IMG = "http://img.focus.example/";
	static final long HOUR = 3600000L;

	final Path dir;
	final long start = System.currentTimeMillis();
	final JSONObject cat;
	final Map<Integer, JSONObject> sites = new LinkedHashMap<>(), arts = new LinkedHashMap<>(),
			news = new LinkedHashMap<>(), roles = new LinkedHashMap<>();
	final Map<String, JSONObject> tags = new LinkedHashMap<>();

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, User> tokens = new HashMap<>();
	final List<Follow> follows = new ArrayList<>();
	final List<Req> reqs = new ArrayList<>();
	final Map<Integer, Group> groups = new LinkedHashMap<>();
	final List<Join> joins = new ArrayList<>();
	final List<Chat> chats = new ArrayList<>();
	final List<Share> shares = new ArrayList<>();
	final List<Like> likes = new ArrayList<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Magazine> magazines = new ArrayList<>();
	final List<Collect> collects = new ArrayList<>();
	final List<Dyn> dyns = new ArrayList<>();
	final Map<String, Integer> stats = new LinkedHashMap<>();
	private int seq = 0;

	static final class User {
		int id, sex = 2;
		String name, pwd, phone = "", head, birthday = "", school = "", department = "", token = "",
				deviceId = "", xmpp, xmppPwd, invite = "";
		long inviteTime, located;
		double lat, lng;
		boolean sina;
		List<Integer> roles = new ArrayList<>();
		List<String[]> book = new ArrayList<>();
	}

	static final class Follow {
		int id, uid, siteId;
		String name, type;
	}

	/** 好友请求;status 0 待同意, 1 已是好友(groupId 是两人的单聊圈子) */
	static final class Req {
		int id, from, to, status, groupId;
		long time = now();
		boolean seen;

		Req(int id, int from, int to) {
			this.id = id;
			this.from = from;
			this.to = to;
		}
	}

	/** type:0 兴趣圈子, 1 单聊, 2 多人聊天 */
	static final class Group {
		int id, type, creator, applyJoin;
		String name, img;
		long time;
		List<Integer> members = new ArrayList<>();
		Map<Integer, Integer> unread = new HashMap<>();
	}

	/** 入圈申请;status 0 待处理, 1 同意, 2 拒绝 */
	static final class Join {
		int id, groupId, uid, status;

		Join(int id, int groupId, int uid) {
			this.id = id;
			this.groupId = groupId;
			this.uid = uid;
		}
	}

	/** type:0 文字, 2 分享的文章, 3 通知, 5 成为好友 */
	static final class Chat {
		int id, groupId, uid, type, contentId;
		String text, title = "", img = "", source = "";
		long time;
	}

	/** 分享到兴趣圈子的文章(groupContentId 即 id) */
	static final class Share {
		int id, groupId, uid, contentId;
		long time = now();

		Share(int id, int groupId, int uid, int contentId) {
			this.id = id;
			this.groupId = groupId;
			this.uid = uid;
			this.contentId = contentId;
		}
	}

	static final class Like {
		int id, uid, contentId;
		long time = now();

		Like(int id, int uid, int contentId) {
			this.id = id;
			this.uid = uid;
			this.contentId = contentId;
		}
	}

	static final class Comment {
		int id, uid, contentId, parent;
		String text;
		long time;
	}

	static final class Magazine {
		int id, uid;
		String name;
	}

	static final class Collect {
		int id, uid, magazineId, contentId;

		Collect(int id, int uid, int magazineId, int contentId) {
			this.id = id;
			this.uid = uid;
			this.magazineId = magazineId;
			this.contentId = contentId;
		}
	}

	/** 好友动态;type 103 加入圈子, 104 创建圈子, 105 在圈子里分享文章 */
	static final class Dyn {
		int id, type, uid, groupId;
		long time;
		List<Integer> contents = new ArrayList<>();
	}

	Store(Path dir) throws Exception {
		this.dir = dir;
		cat = new JSONObject(new String(Files.readAllBytes(dir.resolve("catalogue.json")), StandardCharsets.UTF_8));
		index("sites", sites);
		index("articles", arts);
		index("news", news);
		index("roles", roles);
		JSONArray t = cat.getJSONArray("tags");
		for (int i = 0; i < t.length(); i++) {
			tags.put(t.getJSONObject(i).getString("name"), t.getJSONObject(i));
		}
	}

	private void index(String key, Map<Integer, JSONObject> map) throws JSONException {
		JSONArray a = cat.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) {
			map.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i));
		}
	}

	int next() {
		return ++seq;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** "yyyy-MM-dd HH:mm:ss",也接受去掉空格的写法;读不出时为 -1 */
	static long parseTime(String s) {
		if (s == null) {
			return -1;
		}
		s = s.replace("%20", " ").trim();
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-ddHH:mm:ss", "yyyy-MM-dd" }) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(f);
				sdf.setLenient(false);
				return sdf.parse(s).getTime();
			} catch (Exception e) {
			}
		}
		return -1;
	}

	/** 图片地址;给了宽高时是定宽高的地址(/fixed/宽x高/图片名) */
	static String img(String name, int w, int h) {
		if (name == null || name.isEmpty()) {
			return "";
		}
		return IMG + (w > 0 && h > 0 ? "fixed/" + w + "x" + h + "/" : "") + name;
	}

	/** 纯色占位图的颜色:解开 PNG 的第一个像素 */
	String avgColor(String png) {
		try {
			byte[] b = Files.readAllBytes(dir.resolve("images").resolve(png));
			for (int i = 8; i + 8 < b.length;) {
				int len = ByteBuffer.wrap(b, i, 4).getInt();
				if (new String(b, i + 4, 4, StandardCharsets.ISO_8859_1).equals("IDAT")) {
					Inflater in = new Inflater();
					in.setInput(b, i + 8, len);
					byte[] px = new byte[4];
					in.inflate(px);
					return String.format("%02x%02x%02x", px[1] & 255, px[2] & 255, px[3] & 255);
				}
				i += 12 + len;
			}
		} catch (Exception e) {
		}
		return "000000";
	}

	// ---------- 目录 ----------

	long artTime(JSONObject a) {
		return start - a.optInt("hours") * HOUR;
	}

	List<String> artTags(JSONObject a) {
		List<String> l = new ArrayList<>();
		JSONArray t = a.optJSONArray("tags");
		for (int i = 0; t != null && i < t.length(); i++) {
			l.add(t.optString(i));
		}
		return l;
	}

	JSONObject site(JSONObject a) {
		return sites.get(a.optInt("site"));
	}

	/** 文章按时间从新到旧 */
	List<JSONObject> artsByTime() {
		List<JSONObject> l = new ArrayList<>(arts.values());
		l.sort((x, y) -> Long.compare(artTime(y), artTime(x)));
		return l;
	}

	/** 文章属于某标签:标签里有它,或它来自同名网站 */
	boolean hasTag(JSONObject a, String tag) {
		return artTags(a).contains(tag) || site(a) != null && site(a).optString("name").equals(tag);
	}

	boolean matches(JSONObject a, Follow f) {
		return f.siteId > 0 ? a.optInt("site") == f.siteId : hasTag(a, f.name);
	}

	String summary(JSONObject a) {
		return a.optString("content").replaceAll("<[^>]*>", "").trim();
	}

	JSONObject content(JSONObject a, int w, int h) throws JSONException {
		int id = a.getInt("id");
		JSONArray likers = new JSONArray();
		for (Like l : likes) {
			if (l.contentId == id) {
				likers.put(l.uid);
			}
		}
		int cc = 0;
		for (Comment c : comments) {
			if (c.contentId == id) {
				cc++;
			}
		}
		JSONObject site = site(a);
		List<String> t = artTags(a);
		return new JSONObject().put("id", id).put("title", a.optString("title"))
				.put("content", a.optString("content")).put("contentType", "")
				.put("website", site == null ? "网络" : site.optString("name"))
				.put("fromUrl", "http://news.focus.example/a/" + id + ".html")
				.put("avgColor", avgColor(a.optString("pic"))).put("picUrl", img(a.optString("pic"), w, h))
				.put("width", 64).put("height", 40).put("contentTime", time(artTime(a)))
				.put("tag", t.isEmpty() ? "" : t.get(0)).put("userLikes", likers).put("likeCount", likers.length())
				.put("commentCount", cc).put("newsType", 0).put("readStatus", 0);
	}

	// ---------- 用户与关系 ----------

	User byToken(String token) {
		return token == null || token.isEmpty() ? null : tokens.get(token);
	}

	User byName(String name) {
		for (User u : users.values()) {
			if (u.name.equals(name)) {
				return u;
			}
		}
		return null;
	}

	User byPhone(String phone) {
		for (User u : users.values()) {
			if (!phone.isEmpty() && u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	Req friendship(int a, int b) {
		for (Req r : reqs) {
			if (r.status == 1 && (r.from == a && r.to == b || r.from == b && r.to == a)) {
				return r;
			}
		}
		return null;
	}

	Set<Integer> friends(int uid) {
		Set<Integer> s = new LinkedHashSet<>();
		for (Req r : reqs) {
			if (r.status == 1 && (r.from == uid || r.to == uid)) {
				s.add(r.from == uid ? r.to : r.from);
			}
		}
		return s;
	}

	int newFriendsCount(int uid) {
		int n = 0;
		for (Req r : reqs) {
			if (r.to == uid && r.status == 0 && !r.seen) {
				n++;
			}
		}
		return n;
	}

	int groupMsgCount(int uid) {
		int n = 0;
		for (Join j : joins) {
			if (j.status == 0 && groups.get(j.groupId).creator == uid) {
				n++;
			}
		}
		return n;
	}

	/** 首字母:英文字母开头取大写,其余归 "#" */
	static String alp(String name) {
		char c = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	String star(String birthday) {
		JSONArray x = cat.optJSONArray("xingzuo");
		String md = birthday != null && birthday.length() >= 10 ? birthday.substring(5, 10)
				: new SimpleDateFormat("MM-dd").format(new Date());
		// 起始日不晚于生日的星座里起始日最晚的;都晚于生日(一月初)时是起始日最晚的那个(摩羯座)
		String name = "", best = "", last = "", lastName = "";
		for (int i = 0; i < x.length(); i++) {
			String from = x.optJSONObject(i).optString("from");
			if (from.compareTo(md) <= 0 && from.compareTo(best) > 0) {
				best = from;
				name = x.optJSONObject(i).optString("name");
			}
			if (from.compareTo(last) > 0) {
				last = from;
				lastName = x.optJSONObject(i).optString("name");
			}
		}
		return name.isEmpty() ? lastName : name;
	}

	JSONObject user(User u, User viewer) throws JSONException {
		Req f = viewer == null ? null : friendship(u.id, viewer.id);
		return new JSONObject().put("userId", u.id).put("userName", u.name).put("nickName", u.name)
				.put("headPic", u.head).put("sex", u.sex).put("birthday", u.birthday).put("school", u.school)
				.put("department", u.department).put("star", star(u.birthday)).put("fristAlp", alp(u.name))
				.put("friendPhone", f != null || viewer == u ? u.phone : "").put("isFriend", f != null ? 1 : 0)
				.put("groupId", f != null ? f.groupId : 0);
	}

	JSONArray users(List<Integer> ids, User viewer) throws JSONException {
		JSONArray a = new JSONArray();
		for (int id : ids) {
			a.put(user(users.get(id), viewer));
		}
		return a;
	}

	// ---------- 圈子与聊天 ----------

	int sharesIn(int groupId) {
		int n = 0;
		for (Share s : shares) {
			if (s.groupId == groupId) {
				n++;
			}
		}
		return n;
	}

	Join pendingJoin(int groupId, int uid) {
		for (Join j : joins) {
			if (j.groupId == groupId && j.uid == uid && j.status == 0) {
				return j;
			}
		}
		return null;
	}

	JSONObject group(Group g, User viewer) throws JSONException {
		int me = viewer == null ? 0 : viewer.id;
		int mine = 0, his = 0;
		Set<Integer> myFriends = friends(me), hisFriends = friends(g.creator);
		for (int m : g.members) {
			mine += myFriends.contains(m) ? 1 : 0;
			his += hisFriends.contains(m) ? 1 : 0;
		}
		int cur = g.members.contains(me) ? 1 : pendingJoin(g.id, me) != null ? 0 : -100;
		String name = g.name;
		for (int m : g.members) {
			name = g.type == 1 && m != me && g.members.contains(me) ? users.get(m).name : name;
		}
		return new JSONObject().put("groupId", g.id).put("name", name).put("img", g.img).put("type", g.type)
				.put("userCount", g.members.size()).put("shareImgCount", sharesIn(g.id)).put("isMy", g.creator == me)
				.put("applyJoin", g.applyJoin).put("status", 0).put("curStatus", cur).put("sendMsg", cur == 1 ? 1 : 0)
				.put("myFreindsCount", mine).put("hisFriendsCount", his).put("memberList", users(g.members, viewer))
				.put("createUser", user(users.get(g.creator), viewer));
	}

	JSONObject chat(Chat c) throws JSONException {
		User u = users.get(c.uid);
		return new JSONObject().put("chatServerMsgId", c.id).put("chatGroupId", c.groupId).put("sendUid", c.uid)
				.put("sendUserHead", u.head).put("sendUserNickName", u.name).put("msgType", c.type)
				.put("textContent", c.text).put("contentId", c.contentId).put("msgImgUrl", c.img)
				.put("msgTitle", c.title).put("msgSource", c.source).put("msgTime", time(c.time));
	}

	Chat lastChat(int groupId) {
		Chat last = null;
		for (Chat c : chats) {
			if (c.groupId == groupId) {
				last = c;
			}
		}
		return last;
	}

	/** 消息列表的一项,也是推给成员的聊天消息:圈子 + userList + 未读数 + lastChat */
	JSONObject msgInfo(Group g, User viewer, Chat last) throws JSONException {
		JSONObject o = group(g, viewer).put("userList", users(g.members, viewer))
				.put("unReadMsgCount", g.unread.getOrDefault(viewer.id, 0));
		if (last != null) {
			o.put("time", time(last.time)).put("lastChat", chat(last));
		}
		return o;
	}

	JSONObject comment(Comment c, User viewer) throws JSONException {
		User u = users.get(c.uid);
		Comment p = null;
		for (Comment x : comments) {
			if (x.id == c.parent) {
				p = x;
			}
		}
		User r = p == null ? null : users.get(p.uid);
		Set<Integer> f = friends(viewer == null ? 0 : viewer.id);
		return new JSONObject().put("commentId", c.id).put("userId", u.id).put("headPic", u.head)
				.put("userName", u.name).put("content", c.text).put("parentCommentId", c.parent)
				.put("commentTime", time(c.time)).put("isFriend", f.contains(u.id))
				.put("replyUserId", r == null ? 0 : r.id).put("replyUserName", r == null ? "" : r.name)
				.put("replyHeadPic", r == null ? "" : r.head).put("replyIsFriend", r != null && f.contains(r.id))
				.put("hasPraise", false);
	}

	// ---------- 每日精选 ----------

	/** 第 i 轮的发布时间:day 天以后(可为负)的 8 点(time 0)或 20 点(time 1) */
	long roundTime(JSONObject r) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(start);
		c.add(Calendar.DAY_OF_MONTH, r.optInt("day"));
		c.set(Calendar.HOUR_OF_DAY, r.optInt("time") == 0 ? 8 : 20);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** 已发布的各轮,从早到晚 */
	List<JSONObject> rounds() {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = cat.optJSONArray("rounds");
		for (int i = 0; i < a.length(); i++) {
			if (roundTime(a.optJSONObject(i)) <= now()) {
				l.add(a.optJSONObject(i));
			}
		}
		l.sort((x, y) -> Long.compare(roundTime(x), roundTime(y)));
		return l;
	}

	JSONObject newsItem(JSONObject n, boolean full) throws JSONException {
		JSONObject a = arts.get(n.optInt("article"));
		JSONArray pics = new JSONArray(), in = n.optJSONArray("pics");
		for (int i = 0; in != null && i < in.length(); i++) {
			pics.put(new JSONObject().put("picUrl", img(in.optString(i), 0, 0)));
		}
		JSONObject o = new JSONObject().put("newsId", n.getInt("id")).put("contentId", a.getInt("id"))
				.put("title", a.optString("title")).put("websiteSource", site(a).optString("name"))
				.put("category", n.optString("category")).put("color", n.optString("color"))
				.put("focusColor", n.optString("focusColor")).put("coverImg", img(a.optString("pic"), 0, 0))
				.put("hasNews", 1).put("hasPic", pics.length() > 0 ? 1 : 0).put("hasVideo", 0).put("hasWeibo", 0)
				.put("hasMap", 0).put("updateTime", time(artTime(a)));
		if (full) {
			JSONArray related = new JSONArray();
			for (JSONObject b : artsByTime()) {
				if (b != a && !java.util.Collections.disjoint(artTags(a), artTags(b)) && related.length() < 3) {
					related.put(new JSONObject().put("contentId", b.getInt("id")).put("title", b.optString("title"))
							.put("picUrl", img(b.optString("pic"), 0, 0)));
				}
			}
			o.put("content", a.optString("content")).put("fromUrl", "http://news.focus.example/a/" + a.getInt("id") + ".html")
					.put("picList", pics).put("newsList", related);
		}
		return o;
	}
}
