package backend;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import backend.Store.*;

/**
 * Stands in for the app's backend (every http://*.example/focus/... URL, and the weather URL
 * .../data/<cityNum>.html that LocationTools builds) and its image host
 * (http://img.focus.example/.../name.png, served from stubs/backend/images by file name). A small
 * working replacement written from the app's callers: answers are computed from the catalogue
 * (stubs/backend/catalogue.json) and from what the app creates, kept in memory. The app reaches it
 * through the JVM proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=its port), so each
 * request arrives with its full URL and is routed by path plus the "method" parameter; the host
 * name is ignored. Start: stubs/stubs.sh start, or "java backend.Server [port]" (default 18080),
 * or in tests com.norsazo.focus.testing.Backend.
 *
 * "me" is the user whose access_token comes with the request (DataUploader.upload adds it to every
 * POST, HttpUtility.get to every GET). A failed GET answers HTTP 4xx (DataLoader then gives onFail
 * ""); a failed POST answers 200 {"result":"fail","msg"} (DataUploader sends a body holding "fail" to
 * onFail, which may show msg). An answer the app reads nothing from is {}. Times are
 * "yyyy-MM-dd HH:mm:ss". Image URLs are http://img.focus.example/name.png, or .../fixed/WxH/name.png
 * for a list's imageWidth/imageHeight.
 * Objects: content = {id,title,content,website,fromUrl,avgColor,picUrl,width,height,contentTime};
 * user = {userId,userName,nickName,headPic,sex,birthday,school,department,star,fristAlp,friendPhone,
 * isFriend(0/1),groupId(our single chat when friends)}; group = {groupId,name,img,type(1 single chat,
 * 2 multi chat),userCount,shareImgCount,isMy,applyJoin(0 may apply),curStatus(1 member,0 applied,
 * -100 none),sendMsg,myFreindsCount,hisFriendsCount,memberList:[user],createUser:user}; chat =
 * {chatServerMsgId,chatGroupId,sendUid,sendUserHead,sendUserNickName,msgType(0 text,2 news,3 notice,
 * 5 now friends),textContent,contentId,msgImgUrl,msgTitle,msgSource,msgTime}; msgInfo = group +
 * {userList,unReadMsgCount,time,lastChat:chat}; site = {webSiteId,name,img,tags,categoryId,
 * recommendType}; website = {websiteId,websiteName,websiteImg,focusId}; news = {newsId,contentId,title,
 * websiteSource,category,color,focusColor,coverImg,hasNews,hasPic,updateTime}.
 *
 * Routes (path, method: params -> answer; GET unless marked POST):
 * /focus/user  join (POST): userName,[phone,inviteCode],deviceId -> {newUser,access_token,userId,
 *     userName,headPic,sex,birthday,xmppUserName,xmppPassword}. A new name opens the user and the XMPP
 *     account (a valid inviteCode makes its owner a friend; users holding the phone in their address
 *     book get pushNewMsg isRegisterNotice); a known name signs in, and a new deviceId pushes logout
 *     to the old one.
 *   updateName/updateBirthday/updateSex/updateSchool/updateDepartment (POST): userName/birthday/sex/
 *     school/department -> {}
 *   (no method): uid (0 = me) -> {user}; getUserEvent: uid -> {list:[content, contentTime = when
 *     shared]} what uid shared, newest first
 *   Magazines, likes, comments (with replies and praises) and read-later items are made outside the
 *     app: the stand-in has those of the seed users (catalogue.json seedUsers, opened at start like
 *     joined users, XMPP account included; joining with a seed user's name signs in as that user).
 *   getUserAction: uid -> {list:[{actionId,actionDate(yyyy-MM-dd),contentId,title,img,isLike,isComment,
 *     isCollection}]} one per article uid liked, commented on or put in a magazine, latest first
 *   getMagazineList: uid -> {list:[{magazineId,name,desc,tags,contentCount,lastImg}]} uid's magazines
 * /focus/collection  getCollection: magazineId,lastId (an article id; 0 = from the start) -> {list:
 *     [content],lastId} the next 5 articles of the magazine, most recently collected first
 * /focus/friendsCircle  queryList: lastCommentId (0 = from the newest),pageSize -> {list:[content +
 *     commentId (the item's id),readLaterStatus:true,commentTime (when put aside),commentCount,senderId,
 *     senderName,senderHead,commentContent (the article's newest comment)],lastId} my read-later items
 * /focus/reg/registerQuestion  getRoles: -> {list:[{questionId,question,img}]}
 *   submitRoles (POST): roleIdList "1,3" -> {list:[site]} the roles' sites; submitSnsInfo (POST): ->
 *     {snsSourceList:[site]} Weibo and recommended sites; submitMylike (POST): data=[{webSiteId,name}]
 *     -> {} (follows each)
 * /focus/myFocus  (no method): [imageWidth,imageHeight] -> {list:[{id(focusId),tag,type(tag,local,
 *     website,weixin),frontCoverUrl,contentTitle,content,lastContentId,avgColor,updateTime,categoryId,
 *     parentTag,serialNo(counting down the list),includeTags}]} what I follow, with its newest article
 *   addFocus (POST): websiteId (0 = the tag tagName),tagName -> {focusId}; deleteFocus (POST): focusId -> {}
 * /focus/getRegRecommand: [categoryId,typeNumber] -> without categoryId {list:[{categoryId,categoryName,
 *     categoryImg}],websiteList:[website]} (recommended sites); with it {list:[website],
 *     weixinList:[website]} of that category
 * /focus/content  getDetailContent: contentId,[groupContentId] -> content (+ userId,userName,userHead,
 *     shareTime,groupId,groupContentId of its latest share in my groups when groupContentId is sent)
 *   searchContent: tag,websiteId,[province,city,startTime,endTime],pageId (from 1),pageSize,
 *     imageWidth,imageHeight -> {list:[content]} newest first; a tag matches an article's tags or its
 *     site's name, province/city match either
 *   getXingzuo: -> {xingzuoImg,luckyColor,matchXingzuo,content,trade} for my birthday's sign (today's
 *     without one)
 * /focus/friendsScan  getFriendsComment: friendsLastTime,recommendLastTime (ms; 0 = from the newest),
 *     count,imageWidth,imageHeight -> {list:[{contentId,title,picUrl,commentList:[comment]}],
 *     friendsLastTime,recommendLastTime}: the articles my friends commented on, by their latest comment,
 *     then the other articles, newest first; comment = {commentId,userId,userName,headPic,content,
 *     sendTime,parentCommentId,isFriend (me or a friend),nameColor,childComment:[comment + replyUserId,
 *     replyUserName,replyHeadPic,replyIsFriend,replyNameColor],praiseUser:[{userId,userName}],hasPraise}
 *     of my friends, with all replies and praises
 *   getMyLike: lastCommentTime (ms; 0 = from the newest) -> {list:[content],hasMore,lastCommentTime
 *     (-1 when no more)} the next 5 of my likes, newest first
 *   getUsersComment: -> {list:[{feedId,feedType (0 reply,1 praise),senderId,senderName,senderHead,
 *     replyUserName,isFriend,nameColor,commentTime,commentContent (the reply, or the praised comment),
 *     contentId,contentTitle,pic}]} replies to and praises of my comments, newest first
 *   getNews -> {list:[]} (no screen of the app asks for it)
 * /focus/friendsDynamic: lastTime,count -> {list:[{id,type(103 joined,104 created,105 shared),userId,
 *     userName,userHead,groupId,groupName,groupUserName,groupUserCount,myFriendsCount,hisFriendsCount,
 *     myFriends:[{userId,userHead}],pics:[{url,title,contentId}],dynamicTime}]} my friends', before lastTime
 *     (whole seconds, as the app sends it; a page runs past count to the end of its last second)
 * /focus/group  groupList: userId (0 = me) -> {list:[group]} (not single chats); groupDetail: groupId
 *     -> group; joinGroup: groupId -> {msg} (a join request; pushNewMsg to the creator)
 *   addGroupRequestList: -> {list:[{id,groupId,groupName,userType(1 my group),curStatus(0 waiting,
 *     1 agreed,2 refused),fromUserId,fromUserName,fromUserHead,userName,userHead,isMe}]}
 *   dealAddGroupRequest: requestId,status (1 agree,2 refuse) -> {} (the creator only)
 *   addMember (POST): groupId,userIds "2,3" -> {}; in a single chat it opens a new multi chat
 * /focus/groupContent: groupId,count,lastSortId,sortType (1 new,2 hot: shared most,3 person: matches
 *     my follows) -> group + {lastSortId,contentList:[content + groupContentId,userId,userName,
 *     userHead,shareTime,groupId]}
 * /focus/chat  msgList: groupId -> msgInfo + {list:[chat]} (the last 50)
 *   sendMsg (POST): groupId (or receiveUid: our single chat),localId,msgType (0 text,2 news),
 *     textContent,[contentId] -> {localId,chatId} (a failure carries localId too); pushes msgInfo to
 *     the other members; news in a multi chat is also shared to its contents
 * /focus/msg: -> {list:[msgInfo]} my groups with messages, newest first
 * /focus/friendsList: -> {result:"success",list:[{firstAlp,friends:[user]}]}
 * /focus/friendsMsg: -> {msgList:[user + msgId,requestType(0 waiting,1 agreed)]} requests to me
 *   addFriend (POST): friendId -> {} (pushNewMsg to that user; agrees when they asked me)
 *   agreeFriend (POST): msgId or friendId -> {} (opens our single chat with a msgType 5 message)
 * /focus/findFriends (no method): findType 0 -> {list:[user + phoneName] in my address book,list2:
 *     [{phoneName,userName,nickName,friendPhone,fristAlp}] not joined, by fristAlp ("#" first)};
 *     1 userName -> {list:[user]}; 3 phone / 4 kankanId (user id) -> {data:user} (no data when none)
 *   nearby: lat,lng -> {list:[user]} seen within about 5 km in the last day
 *   submitAddressBook (POST): contacts=[{phoneName,phone}] -> {result:"success"} (my address book)
 * /focus/inviteCode  getInviteCode: -> {inviteCode,encodeCode} (valid 24 hours)
 * /focus/tongji  startApp, shareContent, phoneInvite (POST) -> {} (statistics that nothing reads)
 * /focus/recommentNews  getRecommentNews: [date,time] -> {date,time(0 day,1 night),coverImg,list:[news]}
 *     the newest round, or the first one after date/time; getNextTime -> {nextTime}
 *   getDetailNews: newsId,[contentId] -> {content:news + content,fromUrl,picList:[{picUrl}],
 *     newsList:[{contentId,title}]}; rounds publish at 08:00 (time 0) and 20:00 (time 1)
 * /data/<cityNum>.html (the weather host's path; cityNum as in src/main/assets/city.sql): ->
 *     {weatherinfo:{city,weather1,temp1}} from the catalogue's weather table; 404 for a city not in it
 * XMPP pushes (bodies of chat messages to the member's account): msgInfo (a chat), {pushType:
 * "pushNewMsg",userId,newFriendsCount,groupMsgCount,isRegisterNotice}, {pushType:"logout",userId,
 * title,desc}.
 */
public final class Server {

	private final HttpServer http;
	final Store store;
	final Xmpp xmpp = new Xmpp();
	/** getMyLike 和 getCollection 一页的条数(app 不带条数) */
	static final int PAGE = 5;

	/** 请求出错:GET 回 code,POST 回 200 和 fail 的正文(extra 里的项也带上) */
	static final class Fail extends RuntimeException {
		final int code;
		final JSONObject extra;

		Fail(int code, String msg, JSONObject extra) {
			super(msg);
			this.code = code;
			this.extra = extra;
		}
	}

	static Fail fail(int code, String msg) {
		return new Fail(code, msg, new JSONObject());
	}

	public static void main(String[] args) throws Exception {
		Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("backend stand-in on 127.0.0.1:" + s.port());
	}

	/** 在 127.0.0.1 的 port 上启动(0 = 任一空闲端口);数据目录取系统属性 backend.dir,默认 stubs/backend */
	public static Server start(int port) throws Exception {
		return new Server(port);
	}

	private Server(int port) throws Exception {
		store = new Store(Paths.get(System.getProperty("backend.dir", "stubs/backend")));
		seed();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "backend-http");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	private void handle(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			if (host.startsWith("img.")) {
				byte[] png = store.png(uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1));
				send(ex, png.length > 0 ? 200 : 404, "image/png", png);
				return;
			}
			Map<String, String> p = form(uri.getRawQuery());
			boolean post = ex.getRequestMethod().equals("POST");
			if (post) {
				p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			JSONObject answer;
			int code = 200;
			try {
				synchronized (store) {
					answer = route(uri.getPath(), p.getOrDefault("method", ""), p, store.byToken(p.get("access_token")));
				}
			} catch (Fail f) {
				answer = f.extra.put("result", "fail").put("msg", f.getMessage());
				code = post ? 200 : f.code;
			}
			send(ex, code, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> form(String raw) {
		Map<String, String> m = new HashMap<>();
		for (String kv : (raw == null ? "" : raw).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	static int num(Map<String, String> p, String k, int def) {
		try {
			return Integer.parseInt(p.get(k).trim());
		} catch (Exception e) {
			return def;
		}
	}

	static long num(Map<String, String> p, String k, long def) {
		try {
			return Long.parseLong(p.get(k).trim());
		} catch (Exception e) {
			return def;
		}
	}

	static List<Integer> ids(String s) {
		List<Integer> l = new ArrayList<>();
		for (String x : (s == null ? "" : s).split(",")) {
			if (x.trim().matches("\\d+")) {
				l.add(Integer.parseInt(x.trim()));
			}
		}
		return l;
	}

	static User need(User me) {
		if (me == null) {
			throw fail(401, "请先登录");
		}
		return me;
	}

	private JSONObject route(String path, String method, Map<String, String> p, User me) throws Exception {
		Store s = store;
		int w = num(p, "imageWidth", 0), h = num(p, "imageHeight", 0);
		switch (path + "#" + method) {
		// ---------- 用户 ----------
		case "/focus/user#join":
			return join(p);
		case "/focus/user#updateName":
		case "/focus/user#updateBirthday":
		case "/focus/user#updateSex":
		case "/focus/user#updateSchool":
		case "/focus/user#updateDepartment": {
			need(me);
			String name = p.get("userName");
			if (name != null) {
				User o = s.byName(name.trim());
				if (name.trim().isEmpty() || o != null && o != me) {
					throw fail(400, "这个名字不能用");
				}
				me.name = name.trim();
			}
			me.birthday = p.getOrDefault("birthday", me.birthday);
			me.sex = num(p, "sex", me.sex);
			me.school = p.getOrDefault("school", me.school);
			me.department = p.getOrDefault("department", me.department);
			return new JSONObject();
		}
		case "/focus/user#":
			return new JSONObject().put("user", s.user(user(p, me), me));
		case "/focus/user#getUserEvent": {
			User u = user(p, me);
			JSONArray l = new JSONArray();
			for (int i = s.shares.size() - 1; i >= 0; i--) {
				Share sh = s.shares.get(i);
				if (sh.uid == u.id) {
					l.put(s.content(s.arts.get(sh.contentId), 0, 0).put("contentTime", Store.time(sh.time)));
				}
			}
			return new JSONObject().put("list", l);
		}
		// ---------- 杂志、喜欢、评论、稍后阅读:种子用户在 app 以外做的 ----------
		case "/focus/user#getUserAction": {
			// 足迹:TA 喜欢、评论、收进杂志的文章,每篇一项,按最近一次从新到旧
			User u = user(p, me);
			Map<Integer, JSONObject> acts = new HashMap<>();
			Map<Integer, Long> when = new HashMap<>();
			for (Mark k : s.marks(s.likes, u.id)) {
				act(acts, when, k.target, "isLike", k.id, k.time);
			}
			for (Comment c : s.comments) {
				if (c.uid == u.id) {
					act(acts, when, c.contentId, "isComment", c.id, c.time);
				}
			}
			for (Magazine m : s.mags) {
				for (int i = 0; m.uid == u.id && i < m.arts.size(); i++) {
					act(acts, when, m.arts.get(i), "isCollection", m.id, m.time);
				}
			}
			List<Integer> ids = new ArrayList<>(when.keySet());
			ids.sort(Comparator.comparing(when::get).reversed());
			JSONArray l = new JSONArray();
			for (int id : ids) {
				l.put(acts.get(id));
			}
			return new JSONObject().put("list", l);
		}
		case "/focus/user#getMagazineList": {
			User u = user(p, me);
			JSONArray l = new JSONArray();
			for (Magazine m : s.mags) {
				if (m.uid == u.id) {
					l.put(new JSONObject().put("magazineId", m.id).put("name", m.name).put("desc", m.desc).put("tags", m.tags)
							.put("contentCount", m.arts.size()).put("lastImg", Store.img(s.arts.get(m.arts.get(0)).optString("pic"), 0, 0)));
				}
			}
			return new JSONObject().put("list", l);
		}
		case "/focus/collection#getCollection": {
			Magazine m = null;
			for (Magazine x : s.mags) {
				m = x.id == num(p, "magazineId", 0) ? x : m;
			}
			if (m == null) {
				throw fail(404, "没有这个杂志");
			}
			List<Integer> page = after(m.arts, a -> a, num(p, "lastId", 0), PAGE);
			JSONArray l = new JSONArray();
			for (int id : page) {
				l.put(s.content(s.arts.get(id), w, h));
			}
			return new JSONObject().put("list", l).put("lastId", page.isEmpty() ? num(p, "lastId", 0) : page.get(page.size() - 1));
		}
		case "/focus/friendsScan#getMyLike": {
			long before = num(p, "lastCommentTime", 0L);
			List<Mark> left = new ArrayList<>();
			for (Mark k : s.marks(s.likes, need(me).id)) {
				if (before == 0 || k.time < before) {
					left.add(k);
				}
			}
			JSONArray l = new JSONArray();
			for (Mark k : left.subList(0, Math.min(PAGE, left.size()))) {
				l.put(s.content(s.arts.get(k.target), w, h));
			}
			boolean more = left.size() > PAGE;
			return new JSONObject().put("list", l).put("hasMore", more).put("lastCommentTime", more ? left.get(PAGE - 1).time : -1);
		}
		case "/focus/friendsScan#getUsersComment": {
			// 别人对我的评论的回复(feedType 0)和赞(feedType 1),从新到旧
			need(me);
			List<JSONObject> l = new ArrayList<>();
			for (Comment c : s.comments) {
				if (c.replyUid == me.id && c.uid != me.id) {
					l.add(feed(c.id, 0, c.uid, c, c.time, me));
				}
				for (Mark k : s.praises) {
					if (k.target == c.id && c.uid == me.id && k.uid != me.id) {
						l.add(feed(k.id, 1, k.uid, c, k.time, me));
					}
				}
			}
			l.sort(Comparator.comparing((JSONObject o) -> o.optString("commentTime")).reversed());
			return new JSONObject().put("list", new JSONArray(l));
		}
		case "/focus/friendsCircle#queryList": {
			List<Mark> mine = s.marks(s.laters, need(me).id);
			List<Mark> page = after(mine, k -> k.id, num(p, "lastCommentId", 0), num(p, "pageSize", 20));
			JSONArray l = new JSONArray();
			for (Mark k : page) {
				// 行里是这篇文章最新的一条评论
				Comment last = null;
				int n = 0;
				for (Comment c : s.comments) {
					if (c.contentId == k.target) {
						n++;
						last = last == null || c.time > last.time ? c : last;
					}
				}
				JSONObject o = s.content(s.arts.get(k.target), 0, 0).put("commentId", k.id).put("readLaterStatus", true)
						.put("commentTime", Store.time(k.time)).put("commentCount", n);
				if (last != null) {
					User u = s.users.get(last.uid);
					o.put("senderId", u.id).put("senderName", u.name).put("senderHead", u.head).put("commentContent", last.text);
				}
				l.put(o);
			}
			return new JSONObject().put("list", l).put("lastId", page.isEmpty() ? num(p, "lastCommentId", 0) : page.get(page.size() - 1).id);
		}
		case "/focus/friendsScan#getNews":
			// 扫一扫的列表:app 里没有调用它的画面
			return new JSONObject().put("list", new JSONArray());
		// ---------- 注册引导 ----------
		case "/focus/reg/registerQuestion#getRoles": {
			JSONArray a = new JSONArray();
			for (JSONObject r : s.roles.values()) {
				a.put(new JSONObject().put("questionId", r.getInt("id")).put("question", r.optString("question"))
						.put("img", Store.img(r.optString("img"), 0, 0)));
			}
			return new JSONObject().put("list", a);
		}
		case "/focus/reg/registerQuestion#submitRoles": {
			Set<Integer> seen = new LinkedHashSet<>();
			for (int r : ids(p.get("roleIdList"))) {
				JSONArray ss = s.roles.containsKey(r) ? s.roles.get(r).getJSONArray("sites") : new JSONArray();
				for (int i = 0; i < ss.length(); i++) {
					seen.add(ss.getInt(i));
				}
			}
			JSONArray a = new JSONArray();
			for (int id : seen) {
				a.put(regSite(s.sites.get(id), "role"));
			}
			return new JSONObject().put("list", a);
		}
		case "/focus/reg/registerQuestion#submitSnsInfo": {
			JSONArray a = new JSONArray();
			for (JSONObject site : s.sites.values()) {
				if (site.optString("type").equals("weibo") || site.optBoolean("recommend")) {
					a.put(regSite(site, "sns"));
				}
			}
			return new JSONObject().put("snsSourceList", a);
		}
		case "/focus/reg/registerQuestion#submitMylike": {
			need(me);
			JSONArray d = new JSONArray(p.getOrDefault("data", "[]"));
			for (int i = 0; i < d.length(); i++) {
				follow(me, d.getJSONObject(i).optInt("webSiteId"), d.getJSONObject(i).optString("name"));
			}
			return new JSONObject();
		}
		// ---------- 订阅 ----------
		case "/focus/myFocus#": {
			JSONArray a = new JSONArray();
			// serialNo 沿列表往下递减:app 存下后按 serialNo desc 读回,次序和这次一样
			List<Follow> mine = myFollows(need(me));
			for (Follow f : mine) {
				JSONObject last = null, site = s.sites.get(f.siteId), tag = s.tags.get(f.name);
				for (JSONObject art : s.artsByTime()) {
					last = last == null && s.matches(art, f) ? art : last;
				}
				JSONArray include = new JSONArray(), st = site == null ? new JSONArray() : site.getJSONArray("tags");
				for (int i = 0; i < st.length(); i++) {
					include.put(new JSONObject().put("tag", st.getString(i)));
				}
				a.put(new JSONObject().put("id", f.id).put("tag", f.name).put("type", f.type).put("serialNo", mine.size() - a.length())
						.put("frontCoverUrl", last == null ? "" : Store.img(last.optString("pic"), w, h))
						.put("contentTitle", last == null ? "" : last.optString("title"))
						.put("content", last == null ? "" : s.summary(last)).put("lastContentId", last == null ? 0 : last.getInt("id"))
						.put("avgColor", last == null ? "" : Store.avgColor(s.png(last.optString("pic"))))
						.put("updateTime", last == null ? "" : Store.time(s.artTime(last)))
						.put("categoryId", site != null ? site.optInt("categoryId") : tag != null ? tag.optInt("categoryId") : 0)
						.put("parentTag", tag != null ? tag.optString("parentTag", f.name) : f.name).put("includeTags", include.toString()));
			}
			return new JSONObject().put("list", a);
		}
		case "/focus/myFocus#addFocus":
			return new JSONObject().put("focusId", follow(need(me), num(p, "websiteId", 0), p.getOrDefault("tagName", "")).id);
		case "/focus/myFocus#deleteFocus": {
			need(me);
			int id = num(p, "focusId", 0);
			if (!s.follows.removeIf(f -> f.id == id && f.uid == me.id)) {
				throw fail(404, "没有这个订阅");
			}
			return new JSONObject();
		}
		case "/focus/getRegRecommand#": {
			int cid = num(p, "categoryId", 0);
			JSONArray a = new JSONArray(), b = new JSONArray();
			if (cid == 0) {
				JSONArray cs = s.cat.getJSONArray("categories");
				for (int i = 0; i < cs.length() && i < num(p, "typeNumber", 20); i++) {
					JSONObject c = cs.getJSONObject(i);
					a.put(new JSONObject().put("categoryId", c.getInt("id")).put("categoryName", c.optString("name"))
							.put("categoryImg", Store.img(c.optString("img"), 0, 0)));
				}
			}
			for (JSONObject site : s.sites.values()) {
				if (cid == 0 ? site.optBoolean("recommend") : site.optInt("categoryId") == cid) {
					Follow f = me == null ? null : followOf(me, site.getInt("id"), site.optString("name"));
					(cid > 0 && !site.optString("type").equals("weixin") ? a : b).put(new JSONObject()
							.put("websiteId", site.getInt("id")).put("websiteName", site.optString("name"))
							.put("websiteImg", Store.img(site.optString("img"), 0, 0)).put("focusId", f == null ? 0 : f.id));
				}
			}
			return new JSONObject().put("list", a).put(cid == 0 ? "websiteList" : "weixinList", b);
		}
		// ---------- 文章 ----------
		case "/focus/content#getDetailContent": {
			JSONObject a = s.arts.get(num(p, "contentId", 0));
			if (a == null) {
				throw fail(404, "文章不存在");
			}
			JSONObject o = s.content(a, 0, 0);
			if (p.containsKey("groupContentId") && me != null) {
				for (Share sh : s.shares) {
					if (sh.contentId == a.getInt("id") && s.groups.get(sh.groupId).members.contains(me.id)) {
						shareFields(o, sh);
					}
				}
			}
			return o;
		}
		case "/focus/content#searchContent": {
			String tag = p.getOrDefault("tag", "");
			int site = num(p, "websiteId", 0), page = Math.max(1, num(p, "pageId", 1)), size = num(p, "pageSize", 20);
			long from = Store.parseTime(p.getOrDefault("startTime", "")), to = Store.parseTime(p.getOrDefault("endTime", ""));
			List<JSONObject> hits = new ArrayList<>();
			for (JSONObject a : s.artsByTime()) {
				boolean m = site > 0 ? a.optInt("site") == site
						: p.containsKey("city") ? s.hasTag(a, p.get("city")) || s.hasTag(a, p.get("province")) : s.hasTag(a, tag);
				long t = s.artTime(a);
				if (m && (from < 0 || t >= from) && (to < 0 || t <= to)) {
					hits.add(a);
				}
			}
			JSONArray l = new JSONArray();
			for (int i = (page - 1) * size; i < hits.size() && i < page * size; i++) {
				l.put(s.content(hits.get(i), w, h));
			}
			return new JSONObject().put("list", l);
		}
		case "/focus/content#getXingzuo": {
			String md = me != null && me.birthday.length() >= 10 ? me.birthday.substring(5, 10)
					: new SimpleDateFormat("MM-dd").format(new Date());
			JSONObject z = s.sign(md);
			JSONArray fs = s.cat.getJSONArray("fortunes");
			// 运势和指数随日子和星座变
			int k = z.optString("from").hashCode() & 0xffff, day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			return new JSONObject().put("xingzuoImg", Store.img("xingzuo.png", 0, 0))
					.put("luckyColor", z.optString("color")).put("matchXingzuo", z.optString("match"))
					.put("content", fs.getString((day + k) % fs.length())).put("trade", String.valueOf((day * 7 + k * 3) % 10));
		}
		// ---------- 好友看的 ----------
		case "/focus/friendsScan#getFriendsComment": {
			// 先是好友评论过的文章(按好友最近的评论从新到旧,friendsLastTime 翻页),不满 count 条时接着是其余的推荐文章
			// (按文章时间,recommendLastTime 翻页)
			Set<Integer> fr = s.friends(me == null ? 0 : me.id);
			Map<Integer, Long> commented = new HashMap<>();
			for (Comment c : s.comments) {
				if (c.parent == 0 && fr.contains(c.uid)) {
					commented.merge(c.contentId, c.time, Math::max);
				}
			}
			List<JSONObject> arts = s.artsByTime();
			arts.sort(Comparator.comparingLong((JSONObject a) -> commented.getOrDefault(a.optInt("id"), 0L)).reversed());
			long[] before = { num(p, "friendsLastTime", 0L), num(p, "recommendLastTime", 0L) }, last = before.clone();
			JSONArray l = new JSONArray();
			for (JSONObject a : arts) {
				Long f = commented.get(a.getInt("id"));
				int k = f != null ? 0 : 1;
				long t = f != null ? f : s.artTime(a);
				if ((before[k] <= 0 || t < before[k]) && l.length() < num(p, "count", 20)) {
					JSONArray cl = new JSONArray();
					for (Comment c : s.comments) {
						if (c.contentId == a.getInt("id") && c.parent == 0 && fr.contains(c.uid)) {
							cl.put(s.comment(c, me));
						}
					}
					l.put(new JSONObject().put("contentId", a.getInt("id")).put("title", a.optString("title"))
							.put("picUrl", Store.img(a.optString("pic"), w, h)).put("commentList", cl));
					last[k] = t;
				}
			}
			return new JSONObject().put("list", l).put("friendsLastTime", last[0]).put("recommendLastTime", last[1]);
		}
		case "/focus/friendsDynamic#":
			return dynamics(need(me), p);
		// ---------- 圈子 ----------
		case "/focus/group#groupList": {
			int uid = num(p, "userId", 0) > 0 ? num(p, "userId", 0) : need(me).id;
			JSONArray l = new JSONArray();
			for (Group g : s.groups.values()) {
				if (g.type != 1 && g.members.contains(uid)) {
					l.put(s.group(g, me));
				}
			}
			return new JSONObject().put("list", l);
		}
		case "/focus/group#groupDetail":
			return s.group(group(p), me);
		case "/focus/group#joinGroup": {
			Group g = group(p);
			if (g.members.contains(need(me).id)) {
				throw fail(409, "你已经在这个圈子里了");
			}
			if (g.applyJoin == 1) {
				throw fail(403, "这个圈子不能申请加入");
			}
			if (s.pendingJoin(g.id, me.id) == null) {
				s.joins.add(new Join(s.next(), g.id, me.id));
				pushCounts(g.creator, false);
			}
			return new JSONObject().put("msg", "申请已提交,等待圈主同意");
		}
		case "/focus/group#addGroupRequestList": {
			need(me);
			JSONArray l = new JSONArray();
			for (int i = s.joins.size() - 1; i >= 0; i--) {
				Join j = s.joins.get(i);
				Group g = s.groups.get(j.groupId);
				if (j.uid == me.id || g.creator == me.id) {
					User from = s.users.get(j.uid), owner = s.users.get(g.creator);
					l.put(new JSONObject().put("id", j.id).put("groupId", g.id).put("groupName", g.name)
							.put("userType", g.creator == me.id ? 1 : 0).put("curStatus", j.status).put("fromUserId", from.id)
							.put("fromUserName", from.name).put("fromUserHead", from.head).put("userName", owner.name)
							.put("userHead", owner.head).put("isMe", j.uid == me.id));
				}
			}
			return new JSONObject().put("list", l);
		}
		case "/focus/group#dealAddGroupRequest": {
			need(me);
			for (Join j : s.joins) {
				if (j.id == num(p, "requestId", 0) && j.status == 0 && s.groups.get(j.groupId).creator == me.id) {
					j.status = num(p, "status", 1) == 1 ? 1 : 2;
					if (j.status == 1) {
						Group g = s.groups.get(j.groupId);
						g.members.add(j.uid);
						dyn(103, j.uid, g.id, 0);
						say(g, me, 3, s.users.get(j.uid).name + "加入了圈子", 0);
					}
					return new JSONObject();
				}
			}
			throw fail(404, "没有这个申请");
		}
		case "/focus/group#addMember": {
			Group g = group(p);
			if (!g.members.contains(need(me).id)) {
				throw fail(403, "不能添加成员");
			}
			if (g.type == 1) {
				// 单聊里加人:另开一个多人聊天,两人加新选的人
				Group multi = newGroup(2, me, me.name + "发起的聊天");
				addMembers(multi, g.members);
				g = multi;
				dyn(104, me.id, g.id, 0);
			}
			List<Integer> added = addMembers(g, ids(p.get("userIds")));
			if (!added.isEmpty()) {
				StringBuilder names = new StringBuilder();
				for (int uid : added) {
					names.append(names.length() > 0 ? "、" : "").append(s.users.get(uid).name);
				}
				say(g, me, 3, me.name + "邀请" + names + "加入了聊天", 0);
			}
			return new JSONObject();
		}
		case "/focus/groupContent#":
			return groupContent(group(p), me, p);
		// ---------- 聊天与消息 ----------
		case "/focus/chat#msgList": {
			Group g = group(p);
			if (!g.members.contains(need(me).id)) {
				throw fail(403, "你不在这个圈子里");
			}
			List<Chat> cs = new ArrayList<>();
			for (Chat c : s.chats) {
				if (c.groupId == g.id) {
					cs.add(c);
				}
			}
			JSONArray l = new JSONArray();
			for (Chat c : cs.subList(Math.max(0, cs.size() - 50), cs.size())) {
				l.put(s.chat(c));
			}
			return s.msgInfo(g, me, s.lastChat(g.id)).put("list", l);
		}
		case "/focus/chat#sendMsg": {
			JSONObject local = new JSONObject().put("localId", num(p, "localId", 0));
			Group g = s.groups.get(num(p, "groupId", 0));
			Req f = g == null && me != null ? s.friendship(me.id, num(p, "receiveUid", 0)) : null;
			g = f != null ? s.groups.get(f.groupId) : g;
			if (me == null || g == null || !g.members.contains(me.id)) {
				throw new Fail(403, "不能在这里发消息", local);
			}
			int type = num(p, "msgType", 0) == 2 ? 2 : 0, cid = num(p, "contentId", 0);
			String text = p.getOrDefault("textContent", "");
			if (type == 2 && !s.arts.containsKey(cid)) {
				throw new Fail(404, "文章不存在", local);
			}
			if (type == 0 && text.trim().isEmpty()) {
				throw new Fail(400, "消息不能为空", local);
			}
			Chat c = say(g, me, type, text, type == 2 ? cid : 0);
			if (type == 2 && g.type != 1) {
				s.shares.add(new Share(s.next(), g.id, me.id, cid));
				dyn(105, me.id, g.id, cid);
			}
			return local.put("chatId", c.id);
		}
		case "/focus/msg#": {
			need(me);
			List<Group> gs = new ArrayList<>();
			for (Group g : s.groups.values()) {
				if (g.members.contains(me.id) && s.lastChat(g.id) != null) {
					gs.add(g);
				}
			}
			gs.sort(Comparator.comparingInt((Group g) -> s.lastChat(g.id).id).reversed());
			JSONArray l = new JSONArray();
			for (Group g : gs) {
				l.put(s.msgInfo(g, me, s.lastChat(g.id)));
			}
			return new JSONObject().put("list", l);
		}
		// ---------- 好友 ----------
		case "/focus/friendsList#": {
			// 按首字母分组,"#" 在最后
			TreeMap<String, JSONArray> byAlp = new TreeMap<>(Comparator.comparing((String a) -> a.equals("#") ? "~" : a));
			for (int f : s.friends(need(me).id)) {
				User u = s.users.get(f);
				byAlp.computeIfAbsent(Store.alp(u.name), k -> new JSONArray()).put(s.user(u, me));
			}
			JSONArray l = new JSONArray();
			for (Map.Entry<String, JSONArray> e : byAlp.entrySet()) {
				l.put(new JSONObject().put("firstAlp", e.getKey()).put("friends", e.getValue()));
			}
			return new JSONObject().put("result", "success").put("list", l);
		}
		case "/focus/friendsMsg#": {
			need(me);
			JSONArray l = new JSONArray();
			for (int i = s.reqs.size() - 1; i >= 0; i--) {
				Req r = s.reqs.get(i);
				if (r.to == me.id) {
					r.seen = true;
					l.put(s.user(s.users.get(r.from), me).put("msgId", r.id).put("requestType", r.status));
				}
			}
			return new JSONObject().put("msgList", l);
		}
		case "/focus/friendsMsg#addFriend": {
			need(me);
			User u = s.users.get(num(p, "friendId", 0));
			if (u == null || u == me || s.friendship(me.id, u.id) != null) {
				throw fail(400, u == null ? "没有这个用户" : "你们已经是好友");
			}
			for (Req r : s.reqs) {
				if (r.status == 0 && r.from == u.id && r.to == me.id) {
					befriend(r);
					return new JSONObject();
				}
			}
			s.reqs.removeIf(r -> r.status == 0 && r.from == me.id && r.to == u.id);
			s.reqs.add(new Req(s.next(), me.id, u.id));
			pushCounts(u.id, false);
			return new JSONObject();
		}
		case "/focus/friendsMsg#agreeFriend": {
			need(me);
			for (Req r : s.reqs) {
				if (r.status == 0 && (r.id == num(p, "msgId", 0) || r.from == num(p, "friendId", 0)) && r.to == me.id) {
					befriend(r);
					return new JSONObject();
				}
			}
			throw fail(404, "没有这个好友请求");
		}
		case "/focus/findFriends#": {
			need(me);
			int type = num(p, "findType", 0);
			if (type == 0) {
				return book(me);
			} else if (type == 3 || type == 4) {
				User u = type == 3 ? s.byPhone(p.getOrDefault("phone", "").trim()) : s.users.get(num(p, "kankanId", 0));
				return u == null ? new JSONObject() : new JSONObject().put("data", s.user(u, me));
			}
			String key = p.getOrDefault("userName", "").trim();
			JSONArray l = new JSONArray();
			for (User u : s.users.values()) {
				if (u != me && !key.isEmpty() && u.name.contains(key)) {
					l.put(s.user(u, me));
				}
			}
			return new JSONObject().put("list", l);
		}
		case "/focus/findFriends#nearby": {
			need(me).lat = Double.parseDouble(p.getOrDefault("lat", "0"));
			me.lng = Double.parseDouble(p.getOrDefault("lng", "0"));
			me.located = Store.now();
			JSONArray l = new JSONArray();
			for (User u : s.users.values()) {
				if (u != me && u.located > 0 && Store.now() - u.located < Store.DAY
						&& Math.hypot(u.lat - me.lat, (u.lng - me.lng) * Math.cos(Math.toRadians(me.lat))) < 0.05) {
					l.put(s.user(u, me));
				}
			}
			return new JSONObject().put("list", l);
		}
		case "/focus/findFriends#submitAddressBook": {
			need(me).book.clear();
			JSONArray d = new JSONArray(p.getOrDefault("contacts", "[]"));
			for (int i = 0; i < d.length(); i++) {
				JSONObject o = d.getJSONObject(i);
				me.book.add(new String[] { o.optString("phoneName"), phone(o.optString("phone")) });
			}
			return new JSONObject().put("result", "success");
		}
		case "/focus/inviteCode#getInviteCode": {
			need(me);
			if (me.invite.isEmpty() || Store.now() - me.inviteTime > Store.DAY) {
				me.invite = String.format("%06d", new Random().nextInt(1000000));
				me.inviteTime = Store.now();
			}
			return new JSONObject().put("inviteCode", me.invite)
					.put("encodeCode", Base64.getUrlEncoder().withoutPadding().encodeToString((me.id + ":" + me.invite).getBytes(StandardCharsets.UTF_8)));
		}
		case "/focus/tongji#startApp":
		case "/focus/tongji#shareContent":
		case "/focus/tongji#phoneInvite":
			return new JSONObject();
		// ---------- 每日精选 ----------
		case "/focus/recommentNews#getRecommentNews": {
			List<JSONObject> rs = s.rounds();
			JSONObject r = rs.get(rs.size() - 1);
			long asked = Store.parseTime(p.getOrDefault("date", ""));
			// 问到某一轮时给它之后的第一轮;没有更新的就是最新的一轮
			for (int i = rs.size() - 1; asked >= 0 && i >= 0; i--) {
				String day = Store.time(s.roundTime(rs.get(i))).substring(0, 10);
				long d = Store.parseTime(day);
				if (d > asked || d == asked && rs.get(i).optInt("time") > num(p, "time", 0)) {
					r = rs.get(i);
				}
			}
			JSONArray l = new JSONArray(), ns = r.getJSONArray("news");
			for (int i = 0; i < ns.length(); i++) {
				l.put(s.newsItem(s.news.get(ns.getInt(i)), false));
			}
			return new JSONObject().put("date", Store.time(s.roundTime(r)).substring(0, 10)).put("time", r.optInt("time"))
					.put("coverImg", Store.img(r.optString("cover"), 0, 0)).put("list", l);
		}
		case "/focus/recommentNews#getNextTime": {
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			c.set(Calendar.HOUR_OF_DAY, hour < 8 ? 8 : hour < 20 ? 20 : 8);
			if (hour >= 20) {
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			return new JSONObject().put("nextTime", Store.time(c.getTimeInMillis()));
		}
		case "/focus/recommentNews#getDetailNews": {
			JSONObject n = s.news.get(num(p, "newsId", 0));
			for (JSONObject x : s.news.values()) {
				n = n == null && x.optInt("article") == num(p, "contentId", -1) ? x : n;
			}
			if (n == null) {
				throw fail(404, "没有这条精选");
			}
			return new JSONObject().put("content", s.newsItem(n, true));
		}
		default:
			// 天气(LocationTools.updateWeather):/data/<city.sql 的城市编号>.html,答目录天气表里这个城市的一项
			JSONObject weather = s.cat.getJSONObject("weather").optJSONObject(path.replaceAll("^/data/(\\d+)\\.html$", "$1"));
			if (weather != null) {
				return new JSONObject().put("weatherinfo", weather);
			}
			throw fail(404, "unknown route " + path + " " + method);
		}
	}

	// ---------- 路由用到的小步骤 ----------

	/** 号码只留数字和 "+" */
	static String phone(String s) {
		return s.replaceAll("[^0-9+]", "");
	}

	/** 入驻:新名字开新用户(和 XMPP 账号),已有的名字就是登录;换了设备时旧设备被挤下线 */
	private JSONObject join(Map<String, String> p) throws Exception {
		Store s = store;
		String name = p.getOrDefault("userName", "").trim(), device = p.getOrDefault("deviceId", "");
		if (name.isEmpty()) {
			throw fail(400, "请输入你的名字");
		}
		User u = s.byName(name);
		boolean created = u == null;
		if (created) {
			u = open(name, phone(p.getOrDefault("phone", "")));
		} else if (!u.deviceId.isEmpty() && !u.deviceId.equals(device)) {
			push(u.id, new JSONObject().put("pushType", "logout").put("userId", u.id).put("title", "下线通知")
					.put("desc", "你的账号已在另一台设备上登录"));
		}
		s.tokens.remove(u.token);
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.deviceId = device;
		s.tokens.put(u.token, u);
		// 新用户:邀请码(24 小时内)的主人成为好友;通讯录里有这个号码的人收到好友注册的通知
		String code = p.getOrDefault("inviteCode", "").trim();
		for (User o : s.users.values()) {
			if (created && o != u && !code.isEmpty() && o.invite.equals(code) && Store.now() - o.inviteTime <= Store.DAY) {
				Req r = new Req(s.next(), o.id, u.id);
				s.reqs.add(r);
				befriend(r);
			}
			for (String[] b : o.book) {
				if (created && !u.phone.isEmpty() && b[1].equals(u.phone) && s.friendship(o.id, u.id) == null) {
					pushCounts(o.id, true);
					break;
				}
			}
		}
		return new JSONObject().put("newUser", created).put("access_token", u.token).put("userId", u.id)
				.put("userName", u.name).put("headPic", u.head).put("sex", u.sex).put("birthday", u.birthday)
				.put("xmppUserName", u.xmpp).put("xmppPassword", u.xmppPwd);
	}

	/** 开一个用户和他的 XMPP 账号:入驻的新名字,和启动时的种子用户;号码已有人用时不记号码 */
	private User open(String name, String phone) {
		User u = new User();
		u.id = store.next();
		u.name = name;
		u.phone = store.byPhone(phone) == null ? phone : "";
		u.head = Store.img("head" + (u.id % 3 + 1) + ".png", 0, 0);
		u.xmpp = xmpp.user(u.id);
		u.xmppPwd = UUID.randomUUID().toString().substring(0, 12);
		xmpp.create(u.xmpp, u.xmppPwd);
		store.users.put(u.id, u);
		return u;
	}

	/**
	 * 启动时开出 catalogue.json 的种子用户(和入驻的新用户一样),再记下他们在 app 以外做的:杂志(最近收的文章在前)、
	 * 喜欢、评论(带别的种子用户的回复和赞)、稍后阅读;时间和文章的一样,是 hours 小时以前
	 */
	private void seed() throws JSONException {
		Store s = store;
		List<JSONObject> us = each(s.cat, "seedUsers");
		for (JSONObject o : us) {
			open(o.getString("name"), "");
		}
		for (JSONObject o : us) {
			User u = s.byName(o.getString("name"));
			for (JSONObject m : each(o, "magazines")) {
				Magazine g = new Magazine();
				g.id = s.next();
				g.uid = u.id;
				g.name = m.optString("name");
				g.desc = m.optString("desc");
				g.tags = m.optString("tags");
				g.time = s.artTime(m);
				g.arts.addAll(ids(m.getJSONArray("articles").join(",")));
				s.mags.add(g);
			}
			for (JSONObject k : each(o, "likes")) {
				s.likes.add(mark(u, k.getInt("article"), k));
			}
			for (JSONObject k : each(o, "readLater")) {
				s.laters.add(mark(u, k.getInt("article"), k));
			}
			for (JSONObject c : each(o, "comments")) {
				Comment top = comment(u, c.getInt("article"), null, c);
				for (JSONObject r : each(c, "replies")) {
					comment(s.byName(r.getString("user")), top.contentId, top, r);
				}
				for (JSONObject k : each(c, "praises")) {
					s.praises.add(mark(s.byName(k.getString("user")), top.id, k));
				}
			}
		}
	}

	private static List<JSONObject> each(JSONObject o, String key) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		return l;
	}

	private Mark mark(User u, int target, JSONObject o) {
		Mark k = new Mark();
		k.id = store.next();
		k.uid = u.id;
		k.target = target;
		k.time = store.artTime(o);
		return k;
	}

	/** 记一条评论;有 parent 时是对它的回复 */
	private Comment comment(User u, int contentId, Comment parent, JSONObject o) {
		Comment c = new Comment();
		c.id = store.next();
		c.uid = u.id;
		c.contentId = contentId;
		c.parent = parent == null ? 0 : parent.id;
		c.replyUid = parent == null ? 0 : parent.uid;
		c.text = o.optString("text");
		c.time = store.artTime(o);
		store.comments.add(c);
		return c;
	}

	/** l 里 key 为 after 的那一项之后(没有这一项时从头)的至多 size 项 */
	static <T> List<T> after(List<T> l, Function<T, Object> key, Object after, int size) {
		int from = 0;
		for (int i = 0; i < l.size(); i++) {
			from = key.apply(l.get(i)).equals(after) ? i + 1 : from;
		}
		return l.subList(from, Math.min(l.size(), from + size));
	}

	/** 足迹里文章 contentId 那一项记上 flag(isLike/isComment/isCollection);actionId 和日子取最近的一次 */
	private void act(Map<Integer, JSONObject> acts, Map<Integer, Long> when, int contentId, String flag, int id, long time)
			throws JSONException {
		JSONObject a = store.arts.get(contentId);
		JSONObject o = acts.computeIfAbsent(contentId, k -> new JSONObject());
		if (time >= when.getOrDefault(contentId, Long.MIN_VALUE)) {
			when.put(contentId, time);
			o.put("actionId", id).put("actionDate", Store.time(time).substring(0, 10));
		}
		o.put("contentId", contentId).put("title", a.optString("title")).put("img", Store.img(a.optString("pic"), 0, 0)).put(flag, true);
	}

	/** 我收到的评论和赞的一项(UserCommentInfo 读的字段):from 对我的评论 c 的回复(c 是回复本身)或赞 */
	private JSONObject feed(int id, int type, int from, Comment c, long time, User me) throws JSONException {
		User u = store.users.get(from);
		JSONObject a = store.arts.get(c.contentId);
		return new JSONObject().put("feedId", id).put("feedType", type).put("senderId", u.id).put("senderName", u.name)
				.put("senderHead", u.head).put("replyUserName", me.name).put("isFriend", store.known(u, me))
				.put("nameColor", Store.NAME_COLOR).put("commentTime", Store.time(time)).put("commentContent", c.text)
				.put("contentId", a.getInt("id")).put("contentTitle", a.optString("title")).put("pic", Store.img(a.optString("pic"), 0, 0));
	}

	/** uid 参数指的用户,0 或没有时是我 */
	private User user(Map<String, String> p, User me) {
		int uid = num(p, "uid", 0);
		User u = uid > 0 ? store.users.get(uid) : need(me);
		if (u == null) {
			throw fail(404, "没有这个用户");
		}
		return u;
	}

	private List<Follow> myFollows(User me) {
		List<Follow> l = new ArrayList<>();
		for (Follow f : store.follows) {
			if (f.uid == me.id) {
				l.add(f);
			}
		}
		return l;
	}

	private Follow followOf(User me, int siteId, String name) {
		for (Follow f : myFollows(me)) {
			if (siteId > 0 ? f.siteId == siteId : f.siteId == 0 && f.name.equals(name)) {
				return f;
			}
		}
		return null;
	}

	/** 订阅网站(siteId > 0)或标签;已订阅时返回原来的 */
	private Follow follow(User me, int siteId, String name) {
		JSONObject site = store.sites.get(siteId);
		name = site != null ? site.optString("name") : name.trim();
		if (siteId > 0 && site == null || name.isEmpty()) {
			throw fail(404, "没有这个网站或标签");
		}
		Follow f = followOf(me, siteId, name);
		if (f == null) {
			f = new Follow();
			f.id = store.next();
			f.uid = me.id;
			f.siteId = siteId;
			f.name = name;
			JSONObject tag = store.tags.get(name);
			f.type = site != null ? (site.optString("type").equals("weixin") ? "weixin" : "website")
					: tag != null ? tag.optString("type") : "tag";
			store.follows.add(f);
		}
		return f;
	}

	private static JSONObject regSite(JSONObject site, String why) throws JSONException {
		JSONArray t = site.getJSONArray("tags");
		StringBuilder tags = new StringBuilder();
		for (int i = 0; i < t.length(); i++) {
			tags.append(i > 0 ? "," : "").append(t.getString(i));
		}
		return new JSONObject().put("webSiteId", site.getInt("id")).put("name", site.optString("name"))
				.put("img", Store.img(site.optString("img"), 0, 0)).put("tags", tags.toString())
				.put("categoryId", site.optInt("categoryId")).put("recommendType", why);
	}

	private Group group(Map<String, String> p) {
		Group g = store.groups.get(num(p, "groupId", 0));
		if (g == null) {
			throw fail(404, "圈子不存在");
		}
		return g;
	}

	private Group newGroup(int type, User creator, String name) {
		Group g = new Group();
		g.id = store.next();
		g.type = type;
		g.creator = creator.id;
		g.name = name;
		// 单聊不能申请加入
		g.applyJoin = type == 1 ? 1 : 0;
		g.members.add(creator.id);
		store.groups.put(g.id, g);
		return g;
	}

	private List<Integer> addMembers(Group g, List<Integer> uids) {
		List<Integer> added = new ArrayList<>();
		for (int uid : uids) {
			if (store.users.containsKey(uid) && !g.members.contains(uid)) {
				g.members.add(uid);
				added.add(uid);
			}
		}
		return added;
	}

	/** 好友请求成立:两人的单聊,并发一条"已是好友"的消息 */
	private void befriend(Req r) throws JSONException {
		User a = store.users.get(r.from), b = store.users.get(r.to);
		r.status = 1;
		r.seen = true;
		Group g = newGroup(1, a, b.name);
		g.members.add(b.id);
		r.groupId = g.id;
		say(g, b, 5, b.name + "和" + a.name + "已经是好友了,可以开始聊天了", 0);
	}

	/** 记一条聊天消息,推送给其他成员 */
	private Chat say(Group g, User from, int type, String text, int contentId) throws JSONException {
		Chat c = new Chat();
		c.id = store.next();
		c.groupId = g.id;
		c.uid = from.id;
		c.type = type;
		c.text = text;
		JSONObject a = store.arts.get(contentId);
		if (a != null) {
			c.contentId = contentId;
			c.title = a.optString("title");
			c.img = Store.img(a.optString("pic"), 0, 0);
			c.source = store.site(a).optString("name");
		}
		store.chats.add(c);
		for (int m : g.members) {
			if (m != from.id) {
				push(m, store.msgInfo(g, store.users.get(m), c));
			}
		}
		return c;
	}

	private void push(int uid, JSONObject body) {
		xmpp.push(store.users.get(uid).xmpp, body.toString());
	}

	private void pushCounts(int uid, boolean register) throws JSONException {
		push(uid, new JSONObject().put("pushType", "pushNewMsg").put("userId", uid)
				.put("newFriendsCount", store.newFriendsCount(uid) + (register ? 1 : 0))
				.put("groupMsgCount", store.groupMsgCount(uid)).put("isRegisterNotice", register));
	}

	/** 记一条动态;同一人一小时内在同一个圈子里分享的文章并成一条 */
	private void dyn(int type, int uid, int groupId, int contentId) {
		Dyn d = null;
		for (Dyn x : store.dyns) {
			if (type == 105 && x.type == 105 && x.uid == uid && x.groupId == groupId && Store.now() - x.time < Store.HOUR) {
				d = x;
			}
		}
		if (d == null) {
			d = new Dyn();
			d.id = store.next();
			d.type = type;
			d.uid = uid;
			d.groupId = groupId;
			store.dyns.add(d);
		}
		d.time = Store.now();
		if (contentId > 0) {
			d.contents.add(contentId);
		}
	}

	private void shareFields(JSONObject o, Share sh) throws JSONException {
		User u = store.users.get(sh.uid);
		o.put("groupContentId", sh.id).put("userId", u.id).put("userName", u.name).put("userHead", u.head)
				.put("shareTime", Store.time(sh.time)).put("groupId", sh.groupId);
	}

	/** 我的通讯录:list 是已入驻的人,list2 是还没入驻的 */
	private JSONObject book(User me) throws JSONException {
		JSONArray users = new JSONArray();
		List<JSONObject> others = new ArrayList<>();
		for (String[] b : me.book) {
			User u = store.byPhone(b[1]);
			if (u != null && u != me) {
				users.put(store.user(u, me).put("phoneName", b[0]));
			} else if (u == null) {
				others.add(new JSONObject().put("phoneName", b[0]).put("userName", b[0]).put("nickName", b[0])
						.put("friendPhone", b[1]).put("fristAlp", Store.alp(b[0])));
			}
		}
		// 没入驻的按首字母排,"#" 在前:app 把已入驻的都归到 "#" 放在最前,每个字母就只成一段
		others.sort(Comparator.comparing((JSONObject o) -> o.optString("fristAlp")));
		return new JSONObject().put("list", users).put("list2", new JSONArray(others));
	}

	private JSONObject groupContent(Group g, User me, Map<String, String> p) throws Exception {
		Store s = store;
		List<Share> l = new ArrayList<>();
		for (Share sh : s.shares) {
			if (sh.groupId == g.id) {
				l.add(0, sh);
			}
		}
		int sort = num(p, "sortType", 1);
		if (sort == 2 || sort == 3) {
			// 热门:文章在各处被分享的次数;个人推荐:文章对上我的订阅的个数。同分时新的在前
			List<Follow> mine = sort == 3 ? myFollows(need(me)) : null;
			ToIntFunction<Share> score = sh -> {
				int n = 0;
				if (sort == 2) {
					for (Share x : s.shares) {
						n += x.contentId == sh.contentId ? 1 : 0;
					}
				} else {
					for (Follow f : mine) {
						n += s.matches(s.arts.get(sh.contentId), f) ? 1 : 0;
					}
				}
				return n;
			};
			l.sort(Comparator.comparingInt(score).reversed());
		}
		int from = Math.max(0, num(p, "lastSortId", 0)), count = num(p, "count", 20);
		JSONArray list = new JSONArray();
		for (int i = from; i < l.size() && i < from + count; i++) {
			JSONObject o = s.content(s.arts.get(l.get(i).contentId), 0, 0);
			shareFields(o, l.get(i));
			list.put(o);
		}
		return s.group(g, me).put("lastSortId", from + list.length()).put("contentList", list);
	}

	private JSONObject dynamics(User me, Map<String, String> p) throws Exception {
		Store s = store;
		Set<Integer> fr = s.friends(me.id);
		long before = Store.parseTime(p.getOrDefault("lastTime", ""));
		int count = num(p, "count", 20);
		List<Dyn> ds = new ArrayList<>(s.dyns);
		ds.sort(Comparator.comparingLong((Dyn d) -> d.time).reversed());
		JSONArray l = new JSONArray();
		long second = -1;
		for (Dyn d : ds) {
			// 满 count 条后还把同一秒的接着放进这一页:app 下一页带的 lastTime 只到秒,比它早的才是下一页的
			if (!fr.contains(d.uid) || before >= 0 && d.time >= before || l.length() >= count && d.time / 1000 != second) {
				continue;
			}
			second = d.time / 1000;
			Group g = s.groups.get(d.groupId);
			User u = s.users.get(d.uid), owner = s.users.get(g.creator);
			Set<Integer> his = s.friends(d.uid);
			JSONArray myFriends = new JSONArray(), pics = new JSONArray();
			int hisCount = 0;
			for (int m : g.members) {
				if (fr.contains(m) && m != d.uid) {
					myFriends.put(new JSONObject().put("userId", m).put("userHead", s.users.get(m).head));
				}
				hisCount += his.contains(m) && !fr.contains(m) && m != me.id ? 1 : 0;
			}
			// 分享的是那几篇;加入和创建的是圈子里最早分享的至多四篇
			List<Integer> cs = d.type == 105 ? d.contents : new ArrayList<>();
			for (Share sh : s.shares) {
				if (d.type != 105 && sh.groupId == g.id && cs.size() < 4) {
					cs.add(sh.contentId);
				}
			}
			for (int cid : cs) {
				JSONObject a = s.arts.get(cid);
				pics.put(new JSONObject().put("url", Store.img(a.optString("pic"), 0, 0)).put("title", a.optString("title"))
						.put("contentId", cid));
			}
			l.put(new JSONObject().put("id", d.id).put("type", d.type).put("userId", u.id).put("userName", u.name)
					.put("userHead", u.head).put("groupId", g.id).put("groupName", g.name).put("groupUserName", owner.name)
					.put("groupUserCount", g.members.size()).put("myFriendsCount", myFriends.length())
					.put("hisFriendsCount", hisCount).put("myFriends", myFriends).put("pics", pics)
					.put("dynamicTime", Store.time(d.time)));
		}
		return new JSONObject().put("list", l);
	}
}
