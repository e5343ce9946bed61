package backend;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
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
 * 加上 app 经由替身建立的一切(用户、订阅、好友、聊天、入圈申请、分享、动态),都只在内存里;
 * 种子用户(seedUsers)启动时像入驻的用户一样开出来,连同他们在 app 以外做的(杂志、喜欢、评论、赞、稍后阅读)。
 * 调用者持有本对象的锁。
 */
final class Store {

	static final String IMG = "http://img.focus.example/";
	static final long HOUR = 3600000L, DAY = 24 * HOUR;
	/** 评论里不是好友的人的名字颜色 */
	static final String NAME_COLOR = "e67e22";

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
	final List<Dyn> dyns = new ArrayList<>();
	/** 种子用户在 app 以外做的(catalogue.json 的 seedUsers):杂志、评论和回复,喜欢、赞和稍后阅读 */
	final List<Magazine> mags = new ArrayList<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Mark> likes = new ArrayList<>(), praises = new ArrayList<>(), laters = new ArrayList<>();
	private int seq = 0;

	static final class User {
		int id, sex = 2;
		String name, phone = "", head, birthday = "", school = "", department = "", token = "", deviceId = "", xmpp,
				xmppPwd, invite = "";
		long inviteTime, located;
		double lat, lng;
		/** 通讯录:{名字, 号码} */
		List<String[]> book = new ArrayList<>();
	}

	static final class Follow {
		int id, uid, siteId;
		String name, type;
	}

	/** 好友请求;status 0 待同意, 1 已是好友(groupId 是两人的单聊) */
	static final class Req {
		int id, from, to, status, groupId;
		boolean seen;

		Req(int id, int from, int to) {
			this.id = id;
			this.from = from;
			this.to = to;
		}
	}

	/** type:1 单聊, 2 多人聊天(替身里没有建 0 兴趣圈子的请求) */
	static final class Group {
		int id, type, creator, applyJoin;
		String name;
		List<Integer> members = new ArrayList<>();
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
		long time = now();
	}

	/** 分享到多人聊天的文章(groupContentId 即 id) */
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

	/** 好友动态;type 103 加入, 104 创建, 105 分享文章 */
	static final class Dyn {
		int id, type, uid, groupId;
		long time;
		List<Integer> contents = new ArrayList<>();
	}

	/** 杂志:收进去的文章,最近收的在前 */
	static final class Magazine {
		int id, uid;
		String name, desc, tags;
		long time;
		List<Integer> arts = new ArrayList<>();
	}

	/** 文章下的评论(parent 0),或对评论 parent 的回复,被回复的人是 replyUid */
	static final class Comment {
		int id, uid, contentId, parent, replyUid;
		String text;
		long time;
	}

	/** 喜欢、稍后阅读(target 是文章)或赞(target 是评论) */
	static final class Mark {
		int id, uid, target;
		long time;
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

	/** "yyyy-MM-dd HH:mm:ss",去掉了空格的同样写法(friendsDynamic 的 lastTime),或 "yyyy-MM-dd";读不出时为 -1 */
	static long parseTime(String s) {
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-ddHH:mm:ss", "yyyy-MM-dd" }) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(f);
				sdf.setLenient(false);
				return sdf.parse(s.trim()).getTime();
			} catch (Exception e) {
			}
		}
		return -1;
	}

	/** 图片地址;给了宽高时是定宽高的地址(/fixed/宽x高/图片名) */
	static String img(String name, int w, int h) {
		return IMG + (w > 0 && h > 0 ? "fixed/" + w + "x" + h + "/" : "") + name;
	}

	/** stubs/backend/images 里的图片;没有时为空 */
	byte[] png(String name) {
		try {
			return Files.readAllBytes(dir.resolve("images").resolve(name));
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/** 纯色占位图的颜色:解开 PNG 的第一个像素 */
	static String avgColor(byte[] b) {
		try {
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
		for (int i = 0; i < t.length(); i++) {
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
		return artTags(a).contains(tag) || site(a).optString("name").equals(tag);
	}

	boolean matches(JSONObject a, Follow f) {
		return f.siteId > 0 ? a.optInt("site") == f.siteId : hasTag(a, f.name);
	}

	String summary(JSONObject a) {
		return a.optString("content").replaceAll("<[^>]*>", "").trim();
	}

	JSONObject content(JSONObject a, int w, int h) throws JSONException {
		byte[] png = png(a.optString("pic"));
		int id = a.getInt("id");
		return new JSONObject().put("id", id).put("title", a.optString("title")).put("content", a.optString("content"))
				.put("website", site(a).optString("name")).put("fromUrl", "http://news.focus.example/a/" + id + ".html")
				.put("avgColor", avgColor(png)).put("picUrl", img(a.optString("pic"), w, h))
				.put("width", png.length > 24 ? ByteBuffer.wrap(png, 16, 4).getInt() : 0)
				.put("height", png.length > 24 ? ByteBuffer.wrap(png, 20, 4).getInt() : 0)
				.put("contentTime", time(artTime(a)));
	}

	// ---------- 用户与关系 ----------

	User byToken(String token) {
		return token == null ? null : tokens.get(token);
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

	/** "MM-dd" 的星座:起始日不晚于它的里面起始日最晚的;一月初时没有这样的,就是起始日最晚的(摩羯座) */
	JSONObject sign(String md) {
		JSONArray x = cat.optJSONArray("xingzuo");
		JSONObject best = null;
		String bestKey = "";
		for (int i = 0; i < x.length(); i++) {
			String from = x.optJSONObject(i).optString("from");
			String key = (from.compareTo(md) <= 0 ? "1" : "0") + from;
			if (key.compareTo(bestKey) > 0) {
				bestKey = key;
				best = x.optJSONObject(i);
			}
		}
		return best;
	}

	JSONObject user(User u, User viewer) throws JSONException {
		Req f = viewer == null ? null : friendship(u.id, viewer.id);
		return new JSONObject().put("userId", u.id).put("userName", u.name).put("nickName", u.name)
				.put("headPic", u.head).put("sex", u.sex).put("birthday", u.birthday).put("school", u.school)
				.put("department", u.department)
				.put("star", u.birthday.length() >= 10 ? sign(u.birthday.substring(5, 10)).optString("name") : "")
				.put("fristAlp", alp(u.name)).put("friendPhone", f != null || viewer == u ? u.phone : "")
				.put("isFriend", f != null ? 1 : 0).put("groupId", f != null ? f.groupId : 0);
	}

	JSONArray users(List<Integer> ids, User viewer) throws JSONException {
		JSONArray a = new JSONArray();
		for (int id : ids) {
			a.put(user(users.get(id), viewer));
		}
		return a;
	}

	/** uid 的喜欢或稍后阅读,从新到旧 */
	List<Mark> marks(List<Mark> all, int uid) {
		List<Mark> l = new ArrayList<>();
		for (Mark k : all) {
			if (k.uid == uid) {
				l.add(k);
			}
		}
		l.sort((x, y) -> Long.compare(y.time, x.time));
		return l;
	}

	/** 是我或我的好友 */
	boolean known(User u, User viewer) {
		return viewer != null && (u == viewer || friendship(u.id, viewer.id) != null);
	}

	/** 评论(CommentInfo 读的字段):回复带被回复的人,文章下的评论带回复(childComment)和赞的人(praiseUser) */
	JSONObject comment(Comment c, User viewer) throws JSONException {
		User u = users.get(c.uid);
		JSONObject o = new JSONObject().put("commentId", c.id).put("userId", u.id).put("userName", u.name)
				.put("headPic", u.head).put("content", c.text).put("sendTime", time(c.time)).put("parentCommentId", c.parent)
				.put("isFriend", known(u, viewer)).put("nameColor", NAME_COLOR);
		if (c.parent > 0) {
			User r = users.get(c.replyUid);
			return o.put("replyUserId", r.id).put("replyUserName", r.name).put("replyHeadPic", r.head)
					.put("replyIsFriend", known(r, viewer)).put("replyNameColor", NAME_COLOR);
		}
		JSONArray replies = new JSONArray(), praised = new JSONArray();
		for (Comment x : comments) {
			if (x.parent == c.id) {
				replies.put(comment(x, viewer));
			}
		}
		boolean mine = false;
		for (Mark k : praises) {
			if (k.target == c.id) {
				praised.put(new JSONObject().put("userId", k.uid).put("userName", users.get(k.uid).name));
				mine |= viewer != null && k.uid == viewer.id;
			}
		}
		return o.put("childComment", replies).put("praiseUser", praised).put("hasPraise", mine);
	}

	// ---------- 圈子与聊天 ----------

	Join pendingJoin(int groupId, int uid) {
		for (Join j : joins) {
			if (j.groupId == groupId && j.uid == uid && j.status == 0) {
				return j;
			}
		}
		return null;
	}

	JSONObject group(Group g, User viewer) throws JSONException {
		int me = viewer == null ? 0 : viewer.id, mine = 0, his = 0, shared = 0;
		Set<Integer> myFriends = friends(me), hisFriends = friends(g.creator);
		for (int m : g.members) {
			mine += myFriends.contains(m) ? 1 : 0;
			his += hisFriends.contains(m) && !myFriends.contains(m) && m != me ? 1 : 0;
		}
		for (Share s : shares) {
			shared += s.groupId == g.id ? 1 : 0;
		}
		int cur = g.members.contains(me) ? 1 : pendingJoin(g.id, me) != null ? 0 : -100;
		// 单聊对成员显示成对方的名字
		String name = g.name;
		for (int m : g.members) {
			name = g.type == 1 && cur == 1 && m != me ? users.get(m).name : name;
		}
		return new JSONObject().put("groupId", g.id).put("name", name).put("img", img("group.png", 0, 0))
				.put("type", g.type).put("userCount", g.members.size()).put("shareImgCount", shared)
				.put("isMy", g.creator == me).put("applyJoin", g.applyJoin).put("curStatus", cur)
				.put("sendMsg", cur == 1 ? 1 : 0).put("myFreindsCount", mine).put("hisFriendsCount", his)
				.put("memberList", users(g.members, viewer)).put("createUser", user(users.get(g.creator), viewer));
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

	/**
	 * 消息列表的一项,也是推给成员的聊天消息:圈子 + userList + 未读数 + lastChat。每条消息都推送给了成员
	 * (不在线时 prosody 存为离线消息),app 收到时自己记未读(ReceiveChatService),再把这里的未读数加上去,
	 * 所以这里只该数没推送的消息:替身里没有,总是 0
	 */
	JSONObject msgInfo(Group g, User viewer, Chat last) throws JSONException {
		JSONObject o = group(g, viewer).put("userList", users(g.members, viewer)).put("unReadMsgCount", 0);
		return last == null ? o : o.put("time", time(last.time)).put("lastChat", chat(last));
	}

	// ---------- 每日精选 ----------

	/** 一轮的发布时间:day 天以后(可为负)的 8 点(time 0)或 20 点(time 1) */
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
				.put("hasNews", 1).put("hasPic", pics.length() > 0 ? 1 : 0).put("updateTime", time(artTime(a)));
		if (full) {
			// 相关阅读:有相同标签的文章,新的在前,至多三篇
			JSONArray related = new JSONArray();
			for (JSONObject b : artsByTime()) {
				if (b != a && !Collections.disjoint(artTags(a), artTags(b)) && related.length() < 3) {
					related.put(new JSONObject().put("contentId", b.getInt("id")).put("title", b.optString("title")));
				}
			}
			o.put("content", a.optString("content")).put("fromUrl", "http://news.focus.example/a/" + a.getInt("id") + ".html")
					.put("picList", pics).put("newsList", related);
		}
		return o;
	}
}
