package com.norsazo.focus.testing;

import android.widget.ListView;

import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.db.manager.CategoryInfoManager;
import com.norsazo.focus.db.manager.CityManager;
import com.norsazo.focus.db.manager.ContentInfoManager;
import com.norsazo.focus.db.manager.DynamicInfoManager;
import com.norsazo.focus.db.manager.FocusTagInfoManager;
import com.norsazo.focus.db.manager.FriendsCircleInfoManager;
import com.norsazo.focus.db.manager.GroupChatManager;
import com.norsazo.focus.db.manager.GroupInfoManager;
import com.norsazo.focus.db.manager.MsgInfoManager;
import com.norsazo.focus.db.manager.RecommentInfoManager;
import com.norsazo.focus.db.manager.UserInfoManager;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.xmpp.XmppConnectionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.Server;

/**
 * 测试用:启动后端替身(backend.Server,整个 JVM 一个)和它自己的 prosody(stubs/prosody.cfg.lua,空闲端口上,
 * 不用别人已经开着的),再用系统属性把 app 指向它们:http.proxyHost/http.proxyPort 是替身,
 * xmpp.host/xmpp.port/xmpp.service 是 prosody。Robolectric 用自己的类加载器装测试类,所以"已启动"记在
 * 系统属性 focus.backend.port 里;下面的方法都经由 HTTP,不管替身是哪个类加载器启动的。
 */
public final class Backend {

	/**
	 * Only static helpers; no instances.
	 */
	private Backend() {
	}

	/** 启动一次并设好指向它们的系统属性,返回替身的端口 */
	public static synchronized int start() {
		String port = System.getProperty("focus.backend.port");
		// When the port property is already set, nothing is launched again and only the proxy
		// properties below are reapplied.
		if (port == null) {
			System.setProperty("xmpp.host", "127.0.0.1");
			System.setProperty("xmpp.port", String.valueOf(startXmpp()));
			System.setProperty("xmpp.service", "localhost");
			try {
				port = String.valueOf(Server.start(0).port());
			} catch (Exception e) {
				// Turns any startup exception into an unchecked one, so callers of start() need no
				// throws clause.
				throw new IllegalStateException("backend stand-in did not start", e);
			}
			System.setProperty("focus.backend.port", port);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
		return Integer.parseInt(port);
	}

	/** 像断了网:代理指向一个没人听的端口,app 的请求都连不上;下一个 start() 接回替身 */
	public static void offline() throws Exception {
		// The socket is closed on leaving the block, so the chosen port has no listener afterwards
		// and the app's requests through the proxy are refused.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
		}
	}

	/**
	 * Probes whether something accepts TCP connections on the port; used to wait for prosody to
	 * listen.
	 */
	private static boolean open(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 在一个空闲端口上起 prosody(JVM 退出时停掉),等它开始监听;返回端口 */
	private static int startXmpp() {
		// 15222 is returned only if finding a free port throws; any later failure is just printed,
		// so start() still goes on with the chosen port.
		int port = 15222;
		try {
			// The free port is found and released again, so that prosody can bind it itself.
			try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				port = free.getLocalPort();
			}
			// Each port gets its own data folder, handed to the config through FOCUS_XMPP_DIR;
			// prosody's combined output lands in prosody.out inside it.
			File dir = new File("target/xmpp/" + port).getAbsoluteFile();
			dir.mkdirs();
			ProcessBuilder pb = new ProcessBuilder("prosody", "--config",
					new File("stubs/prosody.cfg.lua").getAbsolutePath(), "-F");
			pb.environment().put("FOCUS_XMPP_DIR", dir.getPath());
			pb.environment().put("FOCUS_XMPP_PORT", String.valueOf(port));
			pb.redirectErrorStream(true).redirectOutput(new File(dir, "prosody.out"));
			final Process p = pb.start();
			// Stops the prosody process when the test JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			// Waits at most 100 x 100 ms = 10 s, and stops early once the port accepts connections
			// or the process has died.
			for (int i = 0; i < 100 && !open(port) && p.isAlive(); i++) {
				Thread.sleep(100);
			}
		} catch (Exception e) {
			System.err.println("prosody did not start: " + e);
		}
		return port;
	}

	/**
	 * 每个测试一个新的 Application:丢掉单例里上一个测试的 Context、数据库和 XMPP 连接,
	 * 再读回(空的)登录信息,免得测试之间因先后次序而互相影响
	 */
	public static void fresh() throws Exception {
		for (Class<?> c : new Class<?>[] { DBManager.class, UserInfoManager.class, CategoryInfoManager.class,
				GroupInfoManager.class, FocusTagInfoManager.class, DynamicInfoManager.class, MsgInfoManager.class,
				ContentInfoManager.class, GroupChatManager.class, RecommentInfoManager.class,
				FriendsCircleInfoManager.class, XmppConnectionManager.class, CityManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				// Only static fields typed as the class itself or as DBManager are nulled, which
				// drops cached singleton instances and DBManager references; other statics keep
				// their values.
				if (Modifier.isStatic(f.getModifiers()) && (f.getType() == c || f.getType() == DBManager.class)) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// Reloads the login fields from the current Application after the singletons were cleared.
		Constant.checkLogin(RuntimeEnvironment.getApplication());
	}

	/** 向替身发请求(经由代理设置,和 app 一样),kv 是成对的表单参数;返回 JSON 答复 */
	public static JSONObject call(String method, String path, String... kv) throws Exception {
		start();
		StringBuilder form = new StringBuilder();
		// Arguments are read as key/value pairs; an odd trailing key is ignored. Only the values
		// are URL-encoded.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			form.append(form.length() > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		boolean post = method.equals("POST");
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.focus.example" + path
				+ (post || form.length() == 0 ? "" : "?" + form)).openConnection();
		c.setRequestMethod(method);
		if (post) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
		}
		// Error answers are read from the error stream, so a failed GET still returns its JSON
		// body, e.g. {"result":"fail","msg":...} with a 404.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		return new JSONObject(body.toString("UTF-8"));
	}

	/** 新注册一个用户(名字后加序号,免得和别的测试重名),返回登录答复 */
	public static JSONObject join(String name) throws Exception {
		// A base-36 nanoTime suffix gives each call a distinct name; using the same string as
		// deviceId gives each new user its own device.
		String unique = name + Long.toString(System.nanoTime(), 36);
		return call("POST", "/focus/user", "method", "join", "userName", unique, "deviceId", unique);
	}

	/** 以种子用户(catalogue.json 的 seedUsers)的名字入驻,即以他登录;设备不变,不会把别处的他挤下线 */
	public static JSONObject seed(String name) throws Exception {
		return call("POST", "/focus/user", "method", "join", "userName", name, "deviceId", "seed");
	}

	/** 新注册一个用户并让 app 以他登录(Constant 里的登录信息) */
	public static JSONObject signIn(String name) throws Exception {
		return use(join(name));
	}

	/** 让 app 以登录答复 u 的用户登录 */
	public static JSONObject use(JSONObject u) throws Exception {
		// Copies the login answer into the static Constant fields the app reads, and marks the app
		// as logged in last.
		Constant.ACCESS_TOKEN = u.getString("access_token");
		Constant.USERID = u.getInt("userId");
		Constant.USERNAME = u.getString("userName");
		Constant.HEADPIC = u.getString("headPic");
		Constant.XMPP_USERNAME = u.getString("xmppUserName");
		Constant.XMPP_PASSWORD = u.getString("xmppPassword");
		Constant.HAS_LOGIN = true;
		return u;
	}

	/** 一边跑主线程(AsyncTask 的 onPostExecute 在那里)一边等,最多 10 秒 */
	public static void await(Callable<Boolean> done) throws Exception {
		// Gives up silently after 500 x 20 ms, so the caller's next assertion reports the failure.
		for (int i = 0; i < 500 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** 列表现在显示的各行里类型为 type 的那些(不算头尾) */
	public static <T> List<T> rows(ListView list, Class<T> type) {
		List<T> rows = new ArrayList<T>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The isInstance check drops items of other types, such as the null items a
			// header-wrapped adapter returns for header rows.
			if (type.isInstance(list.getAdapter().getItem(i))) {
				rows.add(type.cast(list.getAdapter().getItem(i)));
			}
		}
		return rows;
	}

	/** from 请求加 to 为好友,to 同意;返回两人单聊的 groupId */
	public static int befriend(JSONObject from, JSONObject to) throws Exception {
		// from sends the request with its own token, then to accepts it by naming from as
		// friendId.
		call("POST", "/focus/friendsMsg", "method", "addFriend", "friendId", to.getString("userId"),
				"access_token", from.getString("access_token"));
		call("POST", "/focus/friendsMsg", "method", "agreeFriend", "friendId", from.getString("userId"),
				"access_token", to.getString("access_token"));
		// Reads from's profile with to's token; once they are friends its groupId is the single
		// chat between the two.
		return call("GET", "/focus/user", "uid", from.getString("userId"), "access_token",
				to.getString("access_token")).getJSONObject("user").getInt("groupId");
	}

	/** 在 owner 和 friend 的单聊里加上 other:替身另开一个多人聊天,返回它 */
	public static JSONObject chatOfThree(JSONObject owner, int singleChat, JSONObject other) throws Exception {
		call("POST", "/focus/group", "method", "addMember", "groupId", String.valueOf(singleChat),
				"userIds", other.getString("userId"), "access_token", owner.getString("access_token"));
		return call("GET", "/focus/group", "method", "groupList", "access_token", owner.getString("access_token"))
				.getJSONArray("list").getJSONObject(0);
	}
}
