package com.norsazo.focus.testing;

import com.norsazo.focus.commom.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import backend.Server;

/**
 * 测试用:启动后端替身(backend.Server,整个 JVM 一个)和 prosody(stubs/prosody.cfg.lua,端口没开时才起),
 * 再用系统属性把 app 指向它们:http.proxyHost/http.proxyPort 是替身,xmpp.host/xmpp.port/xmpp.service 是
 * prosody。Robolectric 用自己的类加载器装测试类,所以"已启动"记在系统属性 focus.backend.port 里;
 * 下面的方法都经由 HTTP,不管替身是哪个类加载器启动的。
 */
public final class Backend {

	public static final String XMPP_HOST = "127.0.0.1";
	public static final int XMPP_PORT = 15222;
	public static final String XMPP_SERVICE = "localhost";

	private Backend() {
	}

	/** 启动一次并设好指向它们的系统属性,返回替身的端口 */
	public static synchronized int start() {
		System.setProperty("xmpp.host", XMPP_HOST);
		System.setProperty("xmpp.port", String.valueOf(XMPP_PORT));
		System.setProperty("xmpp.service", XMPP_SERVICE);
		startXmpp();
		String port = System.getProperty("focus.backend.port");
		if (port == null) {
			try {
				port = String.valueOf(Server.start(0).port());
			} catch (Exception e) {
				throw new IllegalStateException("backend stand-in did not start", e);
			}
			System.setProperty("focus.backend.port", port);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
		return Integer.parseInt(port);
	}

	private static boolean open(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void startXmpp() {
		if (open(XMPP_PORT)) {
			return;
		}
		try {
			File dir = new File("target/xmpp").getAbsoluteFile();
			dir.mkdirs();
			ProcessBuilder pb = new ProcessBuilder("prosody", "--config",
					new File("stubs/prosody.cfg.lua").getAbsolutePath(), "-F");
			pb.environment().put("FOCUS_XMPP_DIR", dir.getPath());
			pb.redirectErrorStream(true).redirectOutput(new File(dir, "prosody.out"));
			final Process p = pb.start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			for (int i = 0; i < 100 && !open(XMPP_PORT) && p.isAlive(); i++) {
				Thread.sleep(100);
			}
		} catch (Exception e) {
			System.err.println("prosody did not start: " + e);
		}
	}

	/** 向替身发请求(经由代理设置,和 app 一样),kv 是成对的表单参数;返回 JSON 答复 */
	public static JSONObject call(String method, String path, String... kv) throws Exception {
		start();
		StringBuilder form = new StringBuilder();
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
		String unique = name + Long.toString(System.nanoTime() % 1000000000L, 36);
		return call("POST", "/focus/user", "method", "join", "userName", unique, "deviceId", unique);
	}

	/** 新注册一个用户并让 app 以他登录(Constant 里的登录信息) */
	public static JSONObject signIn(String name) throws Exception {
		JSONObject u = join(name);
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
		for (int i = 0; i < 500 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** 以某用户的 XMPP 账号登录的连接(在 prosody 上) */
	public static XMPPConnection xmpp(JSONObject user) throws Exception {
		start();
		ConnectionConfiguration cc = new ConnectionConfiguration(XMPP_HOST, XMPP_PORT, XMPP_SERVICE);
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection x = new XMPPConnection(cc);
		x.connect();
		x.login(user.getString("xmppUserName"), user.getString("xmppPassword"), "test");
		return x;
	}
}
