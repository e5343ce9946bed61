package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import backend.Store.*;

/**
 * Stands in for the app's backend (every http://*.example/focus/... URL) and its image host
 * (http://img.focus.example/.../name.png, served from stubs/backend/images by file name). A small
 * working replacement written from the app's callers: answers are computed from the catalogue
 * (stubs/backend/catalogue.json) and from what the app creates, kept in memory. The app reaches it
 * through the JVM proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=its port), so each
 * request arrives with its full URL and is routed by path plus the "method" parameter; the host
 * name is ignored. Start: stubs/stubs.sh start, or "java backend.Server [port]" (default 18080),
 * or in tests com.norsazo.focus.testing.Backend.
 *
 * The user is the one whose access_token comes with the request (query or form; DataUploader.upload
 * adds it to every POST, HttpUtility.get to every GET). "me" below is that user. GET failures answer
 * HTTP 4xx {"result":"fail","msg"}; POST failures answer 200 {"result":"fail","msg"} (DataUploader
 * sends a body holding "fail" to onFail). Times are "yyyy-MM-dd HH:mm:ss". Image URLs are
 * http://img.focus.example/name.png, or .../fixed/WxH/name.png when imageWidth/imageHeight are given.
 * Objects: content = {id,title,content,contentType,website,fromUrl,avgColor,picUrl,width,height,
 * contentTime,tag,userLikes[uid],likeCount,commentCount,newsType,readStatus}; user = {userId,userName,
 * nickName,headPic,sex,birthday,school,department,star,fristAlp,friendPhone,isFriend(0/1),groupId(the
 * single chat group with me when friends)}; group = {groupId,name,img,type(0 interest,1 single chat,
 * 2 multi chat),userCount,shareImgCount,isMy(me created it),applyJoin(0 may apply,1 not),status,
 * curStatus(1 member,0 applied,-100 none),sendMsg,myFreindsCount,hisFriendsCount,memberList[user],
 * createUser}; chat = {chatServerMsgId,chatGroupId,sendUid,sendUserHead,sendUserNickName,msgType(0 text,
 * 2 news,3 notice,5 now friends),textContent,contentId,msgImgUrl,msgTitle,msgSource,msgTime};
 * msgInfo = group + {userList,unReadMsgCount,time,lastChat:chat}; comment = {commentId,userId,headPic,
 * userName,content,parentCommentId,commentTime,isFriend,replyUserId,replyUserName,replyHeadPic,
 * replyIsFriend,hasPraise}.
 *
 * Routes (path, method: params -> answer; GET unless marked POST):
 * /focus/user  join (POST): userName,[password,phone,sex,birthday,inviteCode] -> {result,newUser,
 *     access_token,userId,uid,userName,headPic,sex,birthday,xmppUserName,xmppPassword}. A new name
 *     opens the user and the XMPP account (an inviteCode makes its owner a friend; users holding the
 *     phone in their address book get pushNewMsg isRegisterNotice); a known name signs in (the
 *     password must match the one joined with), and a new deviceId pushes logout to the old one.
 *   updateName/updateBirthday/updateSex/updateSchool/updateDepartment (POST): the field userName/
 *     birthday/sex/school/department -> {result,user}
 *   (no method): uid (0 = me) -> {result,user}; getUserEvent: uid -> {list:[content + firstComment
 *     [comment]]} (contents the uid shared); getUserAction: uid -> {list:[{actionId,actionDate,
 *     contentId,title,img,isLike,isComment,isCollection}]}; getMagazineList: uid -> {list:[{magazineId,
 *     name,desc,tags,contentCount,lastImg}]}
 * /focus/reg/registerQuestion  getRoles: -> {list:[{questionId,question,img}]}
 *   submitRoles (POST): roleIdList "1,3" -> {result,list:[site]} (site = {webSiteId,name,img,tags,
 *     categoryId,recommendType}); submitSnsInfo (POST): sns fields -> {result,snsSourceList:[site]}
 *     (binds Weibo); submitMylike (POST): data=[{webSiteId,name}],roleIdList,bindSina -> follows each
 *     -> {result,count}
 * /focus/myFocus  (no method): [imageWidth,imageHeight] -> {list:[{id(focusId),tag,type(tag,local,
 *     website,weixin),frontCoverUrl,contentTitle,content,lastContentId,avgColor,updateTime,categoryId,
 *     parentTag,serialNo,includeTags}]} what I follow
 *   addFocus (POST): websiteId (0 = the tag tagName),tagName,[place] -> {result,focusId}
 *   deleteFocus (POST): focusId -> {result}
 * /focus/getRegRecommand: [categoryId,typeNumber] -> without categoryId {list:[{categoryId,
 *     categoryName,categoryImg}],websiteList:[website]}; with it {list:[website],weixinList:[website]}
 *     of that category (website = {websiteId,websiteName,websiteImg,focusId})
 * /focus/content  getDetailContent: contentId,[groupContentId] -> content (+ userId,userName,userHead,
 *     shareTime,groupId,groupContentId of its latest share in my groups when groupContentId is sent)
 *   searchContent: tag,websiteId,[focusId,province,city,startTime,endTime],pageId(from 1),pageSize,
 *     imageWidth,imageHeight -> {list:[content],pageId,hasMore} newest first; a tag matches an
 *     article's tags or its site's name; province/city match either
 *   getXingzuo: -> {xingzuo,xingzuoImg,luckyColor,matchXingzuo,content,trade} for my birthday's sign
 * /focus/collection  getCollection: [magazineId (0 = all mine),lastId,count] -> {list:[content],lastId}
 * /focus/friendsScan  getNews: lastId,count -> {list:[content],lastId} liked by my friends
 *   getFriendsComment: friendsLastTime,recommendLastTime(ms),count -> {list:[{content,contentId,title,
 *     picUrl,newsType,commentList,lastComment,time,lastCommentId,recommendType(0 friends' comments,
 *     1 recommended),hasFOF}],friendsLastTime,recommendLastTime}
 *   getMyLike: lastCommentTime -> {list:[content]} + lastCommentTime,hasMore only when more follow
 *   getUsersComment: -> {list:[{feedId,senderId,senderName,senderHead,replyUserName,isFriend,
 *     commentTime,commentContent,contentId,contentTitle,pic,feedType}]} others' comments where I commented
 * /focus/friendsDynamic: lastTime,count -> {list:[{id,type(103 joined,104 created,105 shared),userId,
 *     userName,userHead,groupId,groupName,groupUserName,groupUserCount,myFriendsCount,hisFriendsCount,
 *     myFriends:[{userId,userHead}],pics:[{url,title,contentId}],dynamicTime}]} my friends'
 * /focus/friendsCircle  queryList: lastCommentId,pageSize -> {list:[content + senderId,senderName,
 *     senderHead,commentContent,commentTime,commentCount,commentId,readLaterStatus,contentId,hasFOF,
 *     commentList],lastId} my friends' comments
 * /focus/group  groupList: userId -> {list:[group]} (not single chats); groupDetail: groupId -> group
 *   joinGroup: groupId -> {result,msg} (a join request; pushNewMsg to the creator)
 *   addGroupRequestList: -> {list:[{id,groupId,groupName,userType(1 my group),curStatus(0 waiting,
 *     1 agreed,2 refused),fromUserId,fromUserName,fromUserHead,userName,userHead,isMe}]}
 *   dealAddGroupRequest: requestId,status(1 agree,2 refuse) -> {result} (the creator only)
 *   addMember (POST): groupId,userIds "2,3" -> {result,group}; in a single chat it opens a new multi chat
 * /focus/groupContent: groupId,count,lastSortId,sortType(1 new,2 hot,3 person) -> group + {lastSortId,
 *     contentList:[content + groupContentId,userId,userName,userHead,shareTime,groupId]}
 * /focus/chat  msgList: groupId -> msgInfo + {list:[chat]} (the last 50; clears my unread count)
 *   sendMsg (POST): groupId (or receiveUid: the single chat with that friend),localId,msgType(0 text,
 *     2 news),textContent,[contentId] -> {result,localId,chatId,msgTime}; pushes msgInfo to the other
 *     members; news outside single chats is shared to the group's contents
 * /focus/msg: -> {list:[msgInfo]} my groups with messages, newest first
 * /focus/friendsList: -> {result,list:[{firstAlp,friends:[user]}]}
 * /focus/friendsMsg: -> {msgList:[user + msgId,requestType(0 waiting,1 agreed)]} requests to me
 *   addFriend (POST): friendId -> {result,msg} (pushNewMsg to that user; agrees when they asked me)
 *   agreeFriend (POST): msgId or friendId -> {result,groupId} (the single chat; a msgType 5 message
 *     is pushed to the requester)
 * /focus/findFriends (no method): findType 0 -> {list:[user + phoneName] in my address book,list2:
 *     [{phoneName,userName,nickName,friendPhone,fristAlp}] not joined}; 1 userName -> {list};
 *     3 phone / 4 kankanId (user id) -> {data:user} (no data when none)
 *   nearby: lat,lng -> {list:[user]} seen within about 5 km in the last day
 *   submitAddressBook (POST): contacts=[{phoneName,phone}],[mobile] -> {result,list,list2} (as findType 0)
 * /focus/inviteCode  getInviteCode: -> {inviteCode,encodeCode} (valid 24 hours)
 * /focus/tongji  startApp (POST): newUser; shareContent (POST): shareChannel,type,contentId,inviteCode;
 *   phoneInvite (POST): phone,inviteCode,contentId -> {result,count} (counts per kind)
 * /focus/recommentNews  getRecommentNews: [date,time] -> {date,time(0 day,1 night),coverImg,
 *     list:[news]} the newest round, or the first one after date/time; getNextTime -> {nextTime};
 *   getDetailNews: newsId,[contentId] -> {content:news + content,fromUrl,picList,newsList}
 *   (news = {newsId,contentId,title,websiteSource,category,color,focusColor,coverImg,hasNews,hasPic,
 *   hasVideo,hasWeibo,hasMap,updateTime}); rounds publish at 08:00 (time 0) and 20:00 (time 1)
 * XMPP pushes (bodies of chat messages to the member's account): msgInfo (a chat), {pushType:
 * "pushNewMsg",userId,newFriendsCount,groupMsgCount,isRegisterNotice}, {pushType:"logout",userId,
 * title,desc}.
 */
public final class Server {

	private final HttpServer http;
	final Store store;
	final Xmpp xmpp = new Xmpp();

	/** 请求出错:GET 回 code,POST 回 200 和 fail 的正文 */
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
		return new Fail(code, msg, null);
	}

	public static void main(String[] args) throws Exception {
		Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("backend stand-in on 127.0.0.1:" + s.port());
	}

	/** 在 127.0.0.1 的 port 上启动(0 = 任一空闲端口);数据目录取系统属性 backend.dir,默认 stubs/backend */
	public static Server start(int port) throws Exception {
		return new Server(port, Paths.get(System.getProperty("backend.dir", "stubs/backend")));
	}

	private Server(int port, Path dir) throws Exception {
		store = new Store(dir);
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

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			if (host.startsWith("img.")) {
				Path f = store.dir.resolve("images").resolve(uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1));
				boolean ok = Files.isRegularFile(f);
				send(ex, ok ? 200 : 404, "image/png", ok ? Files.readAllBytes(f) : new byte[0]);
				return;
			}
			Map<String, String> p = form(uri.getRawQuery());
			boolean post = ex.getRequestMethod().equals("POST");
			if (post) {
				p.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			}
			JSONObject answer;
			int code = 200;
			try {
				synchronized (store) {
					answer = route(uri.getPath(), p.getOrDefault("method", ""), p, store.byToken(p.get("access_token")), post);
				}
			} catch (Fail f) {
				answer = f.extra != null ? f.extra : new JSONObject();
				answer.put("result", "fail").put("msg", f.getMessage());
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

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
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
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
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

	/** 以毫秒计的翻页位置;没有或不大于 0 时从头开始 */
	static long cursor(String s) {
		try {
			long v = Long.parseLong(s.trim());
			return v > 0 ? v : Long.MAX_VALUE;
		} catch (Exception e) {
			return Long.MAX_VALUE;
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

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("result", "success");
	}

	static User need(User me) {
		if (me == null) {
			throw fail(401, "请先登录");
		}
		return me;
	}

	private JSONObject route(String path, String method, Map<String, String> p, User me, boolean post) throws Exception {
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
			return ok().put("user", s.user(me, me));
		}
		case "/focus/user#":
			return ok().put("user", s.user(user(p, me), me));
		case "/focus/user#getUserEvent": {
			User u = user(p, me);
			JSONArray l = new JSONArray();
			for (int i = s.shares.size() - 1; i >= 0; i--) {
				Share sh = s.shares.get(i);
				if (sh.uid == u.id) {
					JSONArray first = new JSONArray();
					for (Comment c : s.comments) {
						if (c.contentId == sh.contentId && first.length() == 0) {
							first.put(s.comment(c, me));
						}
					}
					l.put(s.content(s.arts.get(sh.contentId), 0, 0).put("contentTime", Store.time(sh.time)).put("firstComment", first));
				}
			}
			return new JSONObject().put("list", l);
		}
		case "/focus/user#getUserAction": {
			User u = user(p, me);
			Map<Integer, JSONObject> acts = new java.util.LinkedHashMap<>();
			List<Object[]> all = new ArrayList<>();
			for (Like k : s.likes) {
				all.add(new Object[] { k.uid, k.contentId, k.id, "isLike" });
			}
			for (Comment c : s.comments) {
				all.add(new Object[] { c.uid, c.contentId, c.id, "isComment" });
			}
			for (Collect c : s.collects) {
				all.add(new Object[] { c.uid, c.contentId, c.id, "isCollection" });
			}
			all.sort(Comparator.comparingInt((Object[] a) -> -(Integer) a[2]));
			for (Object[] a : all) {
				if ((Integer) a[0] == u.id) {
					JSONObject art = s.arts.get((Integer) a[1]);
					JSONObject o = acts.computeIfAbsent((Integer) a[1], k -> new JSONObject());
					if (!o.has("actionId")) {
						o.put("actionId", a[2]).put("contentId", a[1]).put("title", art.optString("title"))
								.put("img", Store.img(art.optString("pic"), 0, 0)).put("actionDate", Store.time(s.artTime(art)));
					}
					o.put((String) a[3], true);
				}
			}
			return new JSONObject().put("list", new JSONArray(acts.values()));
		}
		case "/focus/user#getMagazineList": {
			User u = user(p, me);
			JSONArray l = new JSONArray();
			for (Magazine m : s.magazines) {
				if (m.uid == u.id) {
					List<Collect> cs = collected(m.id, 0);
					l.put(new JSONObject().put("magazineId", m.id).put("name", m.name).put("desc", "").put("tags", "")
							.put("contentCount", cs.size())
							.put("lastImg", cs.isEmpty() ? "" : Store.img(s.arts.get(cs.get(0).contentId).optString("pic"), 0, 0)));
				}
			}
			return new JSONObject().put("list", l);
		}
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
			need(me).roles = ids(p.get("roleIdList"));
			JSONArray a = new JSONArray();
			List<Integer> seen = new ArrayList<>();
			for (int r : me.roles) {
				JSONArray ss = s.roles.containsKey(r) ? s.roles.get(r).optJSONArray("sites") : new JSONArray();
				for (int i = 0; i < ss.length(); i++) {
					if (!seen.contains(ss.getInt(i))) {
						seen.add(ss.getInt(i));
						a.put(regSite(s.sites.get(ss.getInt(i)), "role"));
					}
				}
			}
			return ok().put("list", a);
		}
		case "/focus/reg/registerQuestion#submitSnsInfo": {
			need(me).sina = true;
			JSONArray a = new JSONArray();
			for (JSONObject site : s.sites.values()) {
				if (site.optString("type").equals("weibo") || site.optBoolean("recommend")) {
					a.put(regSite(site, "sns"));
				}
			}
			return ok().put("snsSourceList", a);
		}
		case "/focus/reg/registerQuestion#submitMylike": {
			need(me);
			if (p.containsKey("roleIdList")) {
				me.roles = ids(p.get("roleIdList"));
			}
			me.sina |= num(p, "bindSina", 0) == 1;
			JSONArray d = new JSONArray(p.getOrDefault("data", "[]"));
			for (int i = 0; i < d.length(); i++) {
				JSONObject o = d.getJSONObject(i);
				follow(me, o.optInt("webSiteId"), o.optString("name"));
			}
			return ok().put("count", myFollows(me).size());
		}
		// ---------- 订阅 ----------
		case "/focus/myFocus#": {
			JSONArray a = new JSONArray();
			int serial = 0;
			for (Follow f : myFollows(need(me))) {
				JSONObject last = null, site = s.sites.get(f.siteId), tag = s.tags.get(f.name);
				for (JSONObject art : s.artsByTime()) {
					if (last == null && s.matches(art, f)) {
						last = art;
					}
				}
				JSONArray include = new JSONArray();
				JSONArray st = site == null ? new JSONArray() : site.optJSONArray("tags");
				for (int i = 0; i < st.length(); i++) {
					include.put(new JSONObject().put("tag", st.getString(i)));
				}
				a.put(new JSONObject().put("id", f.id).put("tag", f.name).put("type", f.type).put("serialNo", serial++)
						.put("frontCoverUrl", last == null ? "" : Store.img(last.optString("pic"), w, h))
						.put("contentTitle", last == null ? "" : last.optString("title"))
						.put("content", last == null ? "" : s.summary(last)).put("lastContentId", last == null ? 0 : last.getInt("id"))
						.put("avgColor", last == null ? "" : s.avgColor(last.optString("pic")))
						.put("updateTime", last == null ? "" : Store.time(s.artTime(last)))
						.put("categoryId", site != null ? site.optInt("categoryId") : tag != null ? tag.optInt("categoryId") : 0)
						.put("parentTag", tag != null ? tag.optString("parentTag", f.name) : f.name).put("includeTags", include.toString()));
			}
			return new JSONObject().put("list", a);
		}
		case "/focus/myFocus#addFocus": {
			Follow f = follow(need(me), num(p, "websiteId", 0), p.getOrDefault("tagName", ""));
			return ok().put("focusId", f.id).put("msg", "订阅成功");
		}
		case "/focus/myFocus#deleteFocus": {
			need(me);
			int id = num(p, "focusId", 0);
			if (!s.follows.removeIf(f -> f.id == id && f.uid == me.id)) {
				throw fail(404, "没有这个订阅");
			}
			return ok().put("msg", "已取消订阅");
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
			long from = Store.parseTime(p.get("startTime")), to = Store.parseTime(p.get("endTime"));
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
			return new JSONObject().put("list", l).put("pageId", page).put("hasMore", page * size < hits.size());
		}
		case "/focus/content#getXingzuo": {
			String star = s.star(me == null ? null : me.birthday);
			JSONArray x = s.cat.getJSONArray("xingzuo"), fs = s.cat.getJSONArray("fortunes");
			int k = 0, day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			while (!x.getJSONObject(k).optString("name").equals(star)) {
				k++;
			}
			JSONObject z = x.getJSONObject(k);
			return new JSONObject().put("xingzuo", star).put("xingzuoImg", Store.img("xingzuo.png", 0, 0))
					.put("luckyColor", z.optString("color")).put("matchXingzuo", z.optString("match"))
					.put("content", fs.getString((day + k) % fs.length())).put("trade", String.valueOf((day * 7 + k * 3) % 10));
		}
		// ---------- 收藏 ----------
		case "/focus/collection#getCollection": {
			int mid = num(p, "magazineId", 0), last = num(p, "lastId", 0), count = num(p, "count", 20);
			JSONArray l = new JSONArray();
			int lastId = 0;
			for (Collect c : collected(mid, mid > 0 ? 0 : need(me).id)) {
				if ((last <= 0 || c.id < last) && l.length() < count) {
					l.put(s.content(s.arts.get(c.contentId), w, h));
					lastId = c.id;
				}
			}
			return new JSONObject().put("list", l).put("lastId", lastId);
		}
		// ---------- 好友看的 ----------
		case "/focus/friendsScan#getNews": {
			Set<Integer> fr = s.friends(need(me).id);
			int last = num(p, "lastId", 0), count = num(p, "count", 20), lastId = 0;
			JSONArray l = new JSONArray();
			List<Integer> seen = new ArrayList<>();
			for (int i = s.likes.size() - 1; i >= 0; i--) {
				Like k = s.likes.get(i);
				if (fr.contains(k.uid) && (last <= 0 || k.id < last) && !seen.contains(k.contentId) && l.length() < count) {
					seen.add(k.contentId);
					l.put(s.content(s.arts.get(k.contentId), num(p, "imageWidth", 0), num(p, "imageHeight", 0)));
					lastId = k.id;
				}
			}
			return new JSONObject().put("list", l).put("lastId", lastId);
		}
		case "/focus/friendsScan#getFriendsComment":
			return friendsComment(need(me), p);
		case "/focus/friendsScan#getMyLike": {
			need(me);
			long before = Store.parseTime(p.get("lastCommentTime"));
			List<Like> mine = new ArrayList<>();
			for (int i = s.likes.size() - 1; i >= 0; i--) {
				Like k = s.likes.get(i);
				if (k.uid == me.id && (before < 0 || k.time < before)) {
					mine.add(k);
				}
			}
			JSONArray l = new JSONArray();
			for (int i = 0; i < mine.size() && i < 20; i++) {
				l.put(s.content(s.arts.get(mine.get(i).contentId), 0, 0));
			}
			// 还有下一页时才带游标;没有这两项时 app 记下 "-1"(没有更多)
			JSONObject o = new JSONObject().put("list", l);
			return mine.size() > 20 ? o.put("lastCommentTime", Store.time(mine.get(19).time)).put("hasMore", true) : o;
		}
		case "/focus/friendsScan#getUsersComment": {
			need(me);
			List<Integer> mine = new ArrayList<>();
			for (Comment c : s.comments) {
				if (c.uid == me.id) {
					mine.add(c.contentId);
				}
			}
			Set<Integer> fr = s.friends(me.id);
			JSONArray l = new JSONArray();
			for (int i = s.comments.size() - 1; i >= 0; i--) {
				Comment c = s.comments.get(i);
				if (c.uid != me.id && mine.contains(c.contentId)) {
					User u = s.users.get(c.uid);
					JSONObject a = s.arts.get(c.contentId), o = s.comment(c, me);
					l.put(new JSONObject().put("feedId", c.id).put("senderId", u.id).put("senderName", u.name)
							.put("senderHead", u.head).put("replyUserName", o.getString("replyUserName"))
							.put("isFriend", fr.contains(u.id)).put("commentTime", Store.time(c.time)).put("commentContent", c.text)
							.put("contentId", c.contentId).put("contentTitle", a.optString("title"))
							.put("pic", Store.img(a.optString("pic"), 0, 0)).put("feedType", 0));
				}
			}
			return new JSONObject().put("list", l);
		}
		case "/focus/friendsDynamic#":
			return dynamics(need(me), p);
		case "/focus/friendsCircle#queryList":
			return circle(need(me), p);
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
			need(me);
			if (g.members.contains(me.id)) {
				throw fail(409, "你已经在这个圈子里了");
			}
			if (g.applyJoin == 1) {
				throw fail(403, "这个圈子不能申请加入");
			}
			if (s.pendingJoin(g.id, me.id) == null) {
				s.joins.add(new Join(s.next(), g.id, me.id));
				pushCounts(g.creator, false);
			}
			return ok().put("msg", "申请已提交,等待圈主同意");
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
			Join j = null;
			for (Join x : s.joins) {
				if (x.id == num(p, "requestId", 0) && x.status == 0 && s.groups.get(x.groupId).creator == me.id) {
					j = x;
				}
			}
			if (j == null) {
				throw fail(404, "没有这个申请");
			}
			j.status = num(p, "status", 1) == 1 ? 1 : 2;
			if (j.status == 1) {
				Group g = s.groups.get(j.groupId);
				g.members.add(j.uid);
				dyn(103, j.uid, g.id, 0);
				say(g, me, 3, s.users.get(j.uid).name + "加入了圈子", 0);
			}
			return ok();
		}
		case "/focus/group#addMember": {
			Group g = group(p);
			if (!g.members.contains(need(me).id)) {
				throw fail(403, "不能添加成员");
			}
			if (g.type == 1) {
				// 单聊里加人:另开一个多人聊天,两人加新选的人
				Group multi = newGroup(2, me, me.name + "发起的聊天", 0);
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
				say(g, me, 3, me.name + "邀请" + names + "加入了" + (g.type == 0 ? "圈子" : "聊天"), 0);
			}
			return ok().put("group", s.group(g, me));
		}
		case "/focus/groupContent#":
			return groupContent(group(p), me, p);
		// ---------- 聊天与消息 ----------
		case "/focus/chat#msgList": {
			Group g = member(group(p), need(me));
			JSONArray l = new JSONArray();
			List<Chat> cs = new ArrayList<>();
			for (Chat c : s.chats) {
				if (c.groupId == g.id) {
					cs.add(c);
				}
			}
			for (Chat c : cs.subList(Math.max(0, cs.size() - 50), cs.size())) {
				l.put(s.chat(c));
			}
			JSONObject o = s.msgInfo(g, me, s.lastChat(g.id)).put("list", l);
			g.unread.remove(me.id);
			return o;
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
			JSONObject a = s.arts.get(cid);
			if (type == 2 && a == null) {
				throw new Fail(404, "文章不存在", local);
			}
			String text = p.getOrDefault("textContent", type == 2 ? s.summary(a) : "");
			if (type == 0 && text.trim().isEmpty()) {
				throw new Fail(400, "消息不能为空", local);
			}
			Chat c = say(g, me, type, text, type == 2 ? cid : 0);
			if (type == 2 && g.type != 1) {
				s.shares.add(new Share(s.next(), g.id, me.id, cid));
				dyn(105, me.id, g.id, cid);
			}
			return ok().put("localId", num(p, "localId", 0)).put("chatId", c.id).put("msgTime", Store.time(c.time));
		}
		case "/focus/msg#": {
			need(me);
			List<Group> gs = new ArrayList<>();
			for (Group g : s.groups.values()) {
				if (g.members.contains(me.id) && s.lastChat(g.id) != null) {
					gs.add(g);
				}
			}
			gs.sort(Comparator.comparingLong((Group g) -> s.lastChat(g.id).id).reversed());
			JSONArray l = new JSONArray();
			for (Group g : gs) {
				l.put(s.msgInfo(g, me, s.lastChat(g.id)));
			}
			return new JSONObject().put("list", l);
		}
		// ---------- 好友 ----------
		case "/focus/friendsList#": {
			TreeMap<String, JSONArray> byAlp = new TreeMap<>(Comparator.comparing((String a) -> a.equals("#") ? "~" : a));
			for (int f : s.friends(need(me).id)) {
				User u = s.users.get(f);
				byAlp.computeIfAbsent(Store.alp(u.name), k -> new JSONArray()).put(s.user(u, me));
			}
			JSONArray l = new JSONArray();
			for (Map.Entry<String, JSONArray> e : byAlp.entrySet()) {
				l.put(new JSONObject().put("firstAlp", e.getKey()).put("friends", e.getValue()));
			}
			return ok().put("list", l);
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
			User u = s.users.get(num(p, "friendId", 0));
			if (u == null || u == need(me) || s.friendship(me.id, u.id) != null) {
				throw fail(400, u == null ? "没有这个用户" : "你们已经是好友");
			}
			for (Req r : s.reqs) {
				if (r.status == 0 && r.from == u.id && r.to == me.id) {
					befriend(r);
					return ok().put("msg", "你们已经是好友").put("groupId", r.groupId);
				}
			}
			s.reqs.removeIf(r -> r.status == 0 && r.from == me.id && r.to == u.id);
			s.reqs.add(new Req(s.next(), me.id, u.id));
			pushCounts(u.id, false);
			return ok().put("msg", "好友请求已发送");
		}
		case "/focus/friendsMsg#agreeFriend": {
			need(me);
			for (Req r : s.reqs) {
				if (r.status == 0 && (r.id == num(p, "msgId", 0) || r.from == num(p, "friendId", 0)) && r.to == me.id) {
					befriend(r);
					return ok().put("groupId", r.groupId);
				}
			}
			throw fail(404, "没有这个好友请求");
		}
		case "/focus/findFriends#":
		case "/focus/findFriends#nearby": {
			need(me);
			int type = num(p, "findType", 0);
			JSONArray l = new JSONArray();
			if (type == 0 && method.isEmpty()) {
				return book(me);
			} else if (type == 1) {
				String key = p.getOrDefault("userName", "").trim();
				for (User u : s.users.values()) {
					if (u != me && !key.isEmpty() && u.name.contains(key)) {
						l.put(s.user(u, me));
					}
				}
			} else if (method.equals("nearby")) {
				me.lat = Double.parseDouble(p.getOrDefault("lat", "0"));
				me.lng = Double.parseDouble(p.getOrDefault("lng", "0"));
				me.located = Store.now();
				for (User u : s.users.values()) {
					if (u != me && u.located > 0 && Store.now() - u.located < 24 * Store.HOUR
							&& Math.hypot(u.lat - me.lat, (u.lng - me.lng) * Math.cos(Math.toRadians(me.lat))) < 0.05) {
						l.put(s.user(u, me));
					}
				}
			} else if (type == 3 || type == 4) {
				User u = type == 3 ? s.byPhone(p.getOrDefault("phone", "").trim()) : s.users.get(num(p, "kankanId", 0));
				return u == null ? new JSONObject() : new JSONObject().put("data", s.user(u, me));
			}
			return new JSONObject().put("list", l);
		}
		case "/focus/findFriends#submitAddressBook": {
			need(me).book.clear();
			String mobile = p.getOrDefault("mobile", "").replaceAll("[^0-9+]", "");
			if (me.phone.isEmpty() && s.byPhone(mobile) == null) {
				me.phone = mobile;
			}
			JSONArray d = new JSONArray(p.getOrDefault("contacts", "[]"));
			for (int i = 0; i < d.length(); i++) {
				JSONObject o = d.getJSONObject(i);
				me.book.add(new String[] { o.optString("phoneName"), o.optString("phone").replaceAll("[^0-9+]", "") });
			}
			return book(me).put("result", "success");
		}
		case "/focus/inviteCode#getInviteCode": {
			need(me);
			if (me.invite.isEmpty() || Store.now() - me.inviteTime > 24 * Store.HOUR) {
				me.invite = String.format("%06d", new Random().nextInt(1000000));
				me.inviteTime = Store.now();
			}
			return new JSONObject().put("inviteCode", me.invite)
					.put("encodeCode", Base64.getUrlEncoder().withoutPadding().encodeToString((me.id + ":" + me.invite).getBytes(StandardCharsets.UTF_8)));
		}
		case "/focus/tongji#startApp":
		case "/focus/tongji#shareContent":
		case "/focus/tongji#phoneInvite": {
			String key = method + (method.equals("shareContent") ? ":" + p.getOrDefault("shareChannel", "")
					: method.equals("startApp") ? ":" + p.getOrDefault("newUser", "0") : "");
			s.stats.merge(key, 1, Integer::sum);
			return ok().put("count", s.stats.get(key));
		}
		// ---------- 每日精选 ----------
		case "/focus/recommentNews#getRecommentNews": {
			List<JSONObject> rs = s.rounds();
			JSONObject r = rs.get(rs.size() - 1);
			long asked = Store.parseTime(p.get("date"));
			if (asked >= 0) {
				for (int i = rs.size() - 1; i >= 0; i--) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(s.roundTime(rs.get(i)));
					long day = s.roundTime(rs.get(i)) - c.get(Calendar.HOUR_OF_DAY) * Store.HOUR;
					if (day > asked || day == asked && rs.get(i).optInt("time") > num(p, "time", 0)) {
						r = rs.get(i);
					}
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
				if (n == null && x.optInt("article") == num(p, "contentId", -1)) {
					n = x;
				}
			}
			if (n == null) {
				throw fail(404, "没有这条精选");
			}
			return new JSONObject().put("content", s.newsItem(n, true));
		}
		default:
			throw fail(404, "unknown route " + path + " " + method);
		}
	}

	// ---------- 路由用到的小步骤 ----------

	/** 入驻:新名字开新用户(和 XMPP 账号),已有的名字就是登录(有密码时要对上);换了设备时旧设备被挤下线 */
	private JSONObject join(Map<String, String> p) throws Exception {
		Store s = store;
		String name = p.getOrDefault("userName", "").trim(), pwd = p.getOrDefault("password", "");
		String phone = p.getOrDefault("phone", "").replaceAll("[^0-9+]", ""), device = p.getOrDefault("deviceId", "");
		if (name.isEmpty()) {
			throw fail(400, "请输入你的名字");
		}
		User u = s.byName(name);
		boolean created = u == null;
		if (u != null && !u.pwd.equals(pwd)) {
			throw fail(403, "密码不对");
		} else if (u != null && !u.deviceId.isEmpty() && !u.deviceId.equals(device)) {
			push(u.id, new JSONObject().put("pushType", "logout").put("userId", u.id).put("title", "下线通知")
					.put("desc", "你的账号已在另一台设备上登录"));
		} else if (u == null) {
			u = new User();
			u.id = s.next();
			u.name = name;
			u.pwd = pwd;
			u.phone = s.byPhone(phone) == null ? phone : "";
			u.sex = num(p, "sex", 2);
			u.birthday = p.getOrDefault("birthday", "");
			u.head = Store.img("head" + (u.id % 3 + 1) + ".png", 0, 0);
			u.xmpp = xmpp.user(u.id);
			u.xmppPwd = UUID.randomUUID().toString().substring(0, 12);
			xmpp.create(u.xmpp, u.xmppPwd);
			s.users.put(u.id, u);
		}
		store.tokens.remove(u.token);
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.deviceId = device;
		store.tokens.put(u.token, u);
		String code = p.getOrDefault("inviteCode", "");
		for (User o : s.users.values()) {
			if (created && o != u && !code.isEmpty() && o.invite.equals(code) && Store.now() - o.inviteTime <= 24 * Store.HOUR) {
				Req r = new Req(s.next(), o.id, u.id);
				s.reqs.add(r);
				befriend(r);
			}
			for (String[] b : o.book) {
				if (created && !u.phone.isEmpty() && b[1].equals(u.phone) && s.friendship(o.id, u.id) == null) {
					pushCounts(o.id, true);
				}
			}
		}
		return ok().put("newUser", created).put("access_token", u.token).put("userId", u.id).put("uid", u.id)
				.put("userName", u.name).put("headPic", u.head).put("sex", u.sex).put("birthday", u.birthday)
				.put("xmppUserName", u.xmpp).put("xmppPassword", u.xmppPwd);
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
			f.siteId = site != null ? siteId : 0;
			f.name = name;
			JSONObject tag = store.tags.get(name);
			f.type = site != null ? (site.optString("type").equals("weixin") ? "weixin" : "website")
					: tag != null ? tag.optString("type") : "tag";
			store.follows.add(f);
		}
		return f;
	}

	private JSONObject regSite(JSONObject site, String why) throws JSONException {
		JSONArray t = site.optJSONArray("tags");
		StringBuilder tags = new StringBuilder();
		for (int i = 0; t != null && i < t.length(); i++) {
			tags.append(i > 0 ? "," : "").append(t.getString(i));
		}
		return new JSONObject().put("webSiteId", site.getInt("id")).put("name", site.optString("name"))
				.put("img", Store.img(site.optString("img"), 0, 0)).put("tags", tags.toString())
				.put("categoryId", site.optInt("categoryId")).put("recommendType", why);
	}

	private JSONObject article(Map<String, String> p) {
		JSONObject a = store.arts.get(num(p, "contentId", 0));
		if (a == null) {
			throw fail(404, "文章不存在");
		}
		return a;
	}

	private Group group(Map<String, String> p) {
		Group g = store.groups.get(num(p, "groupId", 0));
		if (g == null) {
			throw fail(404, "圈子不存在");
		}
		return g;
	}

	private static Group member(Group g, User me) {
		if (!g.members.contains(me.id)) {
			throw fail(403, "你不在这个圈子里");
		}
		return g;
	}

	private Group newGroup(int type, User creator, String name, int applyJoin) {
		Group g = new Group();
		g.id = store.next();
		g.type = type;
		g.creator = creator.id;
		g.name = name;
		g.img = Store.img("group.png", 0, 0);
		g.applyJoin = applyJoin;
		g.time = Store.now();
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

	/** 好友请求成立:两人的单聊圈子,并发一条"已是好友"的消息 */
	private void befriend(Req r) throws JSONException {
		User a = store.users.get(r.from), b = store.users.get(r.to);
		r.status = 1;
		r.seen = true;
		Group g = newGroup(1, a, b.name, 1);
		g.members.add(b.id);
		r.groupId = g.id;
		say(g, b, 5, b.name + "和" + a.name + "已经是好友了,可以开始聊天了", 0);
	}

	/** 记一条聊天消息,给其他成员记未读并推送 */
	private Chat say(Group g, User from, int type, String text, int contentId) throws JSONException {
		Chat c = new Chat();
		c.id = store.next();
		c.groupId = g.id;
		c.uid = from.id;
		c.type = type;
		c.text = text;
		c.time = Store.now();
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
				g.unread.merge(m, 1, Integer::sum);
				// 推送不带未读数:收到的一端自己按是否正在看这个圈子来计数
				push(m, store.msgInfo(g, store.users.get(m), c).put("unReadMsgCount", 0));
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

	/** 收藏:某本杂志的(magazineId > 0),或某人全部的;新的在前 */
	private List<Collect> collected(int magazineId, int uid) {
		List<Collect> l = new ArrayList<>();
		for (Collect c : store.collects) {
			if (magazineId > 0 ? c.magazineId == magazineId : c.uid == uid) {
				l.add(0, c);
			}
		}
		return l;
	}

	private JSONObject book(User me) throws JSONException {
		JSONArray users = new JSONArray(), others = new JSONArray();
		for (String[] b : me.book) {
			User u = store.byPhone(b[1]);
			if (u != null && u != me) {
				users.put(store.user(u, me).put("phoneName", b[0]));
			} else if (u == null) {
				others.put(new JSONObject().put("phoneName", b[0]).put("userName", b[0]).put("nickName", b[0])
						.put("friendPhone", b[1]).put("fristAlp", Store.alp(b[0])));
			}
		}
		return new JSONObject().put("list", users).put("list2", others);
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
		Map<Integer, Integer> score = new HashMap<>();
		for (Share sh : l) {
			JSONObject a = s.arts.get(sh.contentId);
			int n = 0;
			if (sort == 2) {
				JSONObject c = s.content(a, 0, 0);
				n = c.getInt("likeCount") + c.getInt("commentCount");
			} else if (sort == 3 && me != null) {
				for (Follow f : myFollows(me)) {
					n += s.matches(a, f) ? 1 : 0;
				}
			}
			score.put(sh.id, n);
		}
		if (sort != 1) {
			l.sort(Comparator.comparing((Share sh) -> -score.get(sh.id)));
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

	private JSONObject friendsComment(User me, Map<String, String> p) throws Exception {
		Store s = store;
		Set<Integer> fr = s.friends(me.id);
		long fl = cursor(p.get("friendsLastTime")), rl = cursor(p.get("recommendLastTime"));
		int count = num(p, "count", 20);
		Map<Integer, List<Comment>> byContent = new java.util.LinkedHashMap<>();
		for (int i = s.comments.size() - 1; i >= 0; i--) {
			Comment c = s.comments.get(i);
			if (fr.contains(c.uid)) {
				byContent.computeIfAbsent(c.contentId, k -> new ArrayList<>()).add(c);
			}
		}
		JSONArray l = new JSONArray();
		long newFl = 0, newRl = 0;
		for (Map.Entry<Integer, List<Comment>> e : byContent.entrySet()) {
			Comment last = e.getValue().get(0);
			if (last.time < fl && l.length() < count) {
				JSONArray cl = new JSONArray();
				for (Comment c : e.getValue()) {
					cl.put(s.comment(c, me));
				}
				boolean fof = false;
				for (Comment c : s.comments) {
					fof |= c.contentId == e.getKey() && !fr.contains(c.uid) && c.uid != me.id && !Collections.disjoint(fr, s.friends(c.uid));
				}
				l.put(item(s.arts.get(e.getKey()), p).put("commentList", cl).put("lastComment", last.text).put("time", last.time)
						.put("lastCommentId", last.id).put("recommendType", 0).put("hasFOF", fof));
				newFl = last.time;
			}
		}
		for (JSONObject a : s.artsByTime()) {
			if (s.artTime(a) < rl && l.length() < count && !byContent.containsKey(a.getInt("id"))) {
				l.put(item(a, p).put("commentList", new JSONArray()).put("lastComment", "").put("time", s.artTime(a))
						.put("lastCommentId", 0).put("recommendType", 1).put("hasFOF", false));
				newRl = s.artTime(a);
			}
		}
		return new JSONObject().put("list", l).put("friendsLastTime", newFl > 0 ? newFl : fl == Long.MAX_VALUE ? 0 : fl)
				.put("recommendLastTime", newRl > 0 ? newRl : rl == Long.MAX_VALUE ? 0 : rl);
	}

	/** getFriendsComment 的一项:文章放在 content 里,也摊开 contentId、title、picUrl、newsType */
	private JSONObject item(JSONObject a, Map<String, String> p) throws JSONException {
		JSONObject c = store.content(a, num(p, "imageWidth", 0), num(p, "imageHeight", 0));
		return new JSONObject().put("content", c).put("contentId", c.get("id")).put("title", c.get("title"))
				.put("picUrl", c.get("picUrl")).put("newsType", c.get("newsType"));
	}

	private JSONObject dynamics(User me, Map<String, String> p) throws Exception {
		Store s = store;
		Set<Integer> fr = s.friends(me.id);
		long before = Store.parseTime(p.get("lastTime"));
		int count = num(p, "count", 20);
		List<Dyn> ds = new ArrayList<>(s.dyns);
		ds.sort(Comparator.comparingLong((Dyn d) -> d.time).reversed());
		JSONArray l = new JSONArray();
		for (Dyn d : ds) {
			if (!fr.contains(d.uid) || before >= 0 && d.time >= before || l.length() >= count) {
				continue;
			}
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
			List<Integer> cs = d.contents;
			if (d.type != 105) {
				cs = new ArrayList<>();
				for (Share sh : s.shares) {
					if (sh.groupId == g.id && cs.size() < 4) {
						cs.add(sh.contentId);
					}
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

	private JSONObject circle(User me, Map<String, String> p) throws Exception {
		Store s = store;
		Set<Integer> fr = s.friends(me.id);
		int last = num(p, "lastCommentId", 0), size = num(p, "pageSize", 20), lastId = 0;
		JSONArray l = new JSONArray();
		for (int i = s.comments.size() - 1; i >= 0 && l.length() < size; i--) {
			Comment c = s.comments.get(i);
			if (!fr.contains(c.uid) || last > 0 && c.id >= last) {
				continue;
			}
			User u = s.users.get(c.uid);
			JSONArray cl = new JSONArray();
			boolean fof = false;
			int count = 0;
			for (Comment x : s.comments) {
				if (x.contentId == c.contentId) {
					count++;
					if (fr.contains(x.uid) || x.uid == me.id) {
						cl.put(s.comment(x, me));
					} else if (!Collections.disjoint(fr, s.friends(x.uid))) {
						fof = true;
					}
				}
			}
			l.put(s.content(s.arts.get(c.contentId), 0, 0).put("contentId", c.contentId).put("senderId", u.id)
					.put("senderName", u.name).put("senderHead", u.head).put("commentContent", c.text)
					.put("commentTime", Store.time(c.time)).put("commentCount", count).put("commentId", c.id)
					.put("readLaterStatus", false).put("hasFOF", fof).put("commentList", cl));
			lastId = c.id;
		}
		return new JSONObject().put("list", l).put("lastId", lastId);
	}
}
