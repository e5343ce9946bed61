package backend;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * 后端替身与 XMPP 服务器(stubs/prosody.cfg.lua 配置的 prosody)之间:用户入驻时开 XMPP 账号(带内注册),
 * 把推送(ReceiveChatService 读的 JSON)以 chat 消息发给用户的账号。服务器取系统属性
 * xmpp.host / xmpp.port / xmpp.service,默认 127.0.0.1 / 15222 / localhost。
 * 账号名带本次启动的标记,所以重启后内存里的新用户不会碰上旧账号或旧的离线消息。
 */
final class Xmpp {

	final String host = System.getProperty("xmpp.host", "127.0.0.1");
	final int port = Integer.getInteger("xmpp.port", 15222);
	final String service = System.getProperty("xmpp.service", "localhost");
	final String run = Long.toString(System.currentTimeMillis(), 36);
	private final ExecutorService out = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "backend-push");
		t.setDaemon(true);
		return t;
	});
	private final String pwd = UUID.randomUUID().toString();
	private XMPPConnection sender;

	String user(int uid) {
		return "u" + uid + "_" + run;
	}

	private XMPPConnection connect() throws Exception {
		ConnectionConfiguration c = new ConnectionConfiguration(host, port, service);
		c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		c.setReconnectionAllowed(false);
		c.setRosterLoadedAtLogin(false);
		c.setSendPresence(false);
		XMPPConnection x = new XMPPConnection(c);
		x.connect();
		return x;
	}

	/** 带内注册一个账号;XMPP 服务器不在时只记一笔,返回 false */
	boolean create(String user, String pwd) {
		XMPPConnection x = null;
		try {
			x = connect();
			new AccountManager(x).createAccount(user, pwd);
			return true;
		} catch (Exception e) {
			System.err.println("backend: no XMPP account for " + user + ": " + e);
			return false;
		} finally {
			if (x != null) {
				x.disconnect();
			}
		}
	}

	/** 以替身自己的账号把 body 发给 user(不在线时由服务器存为离线消息);只在 out 的线程里用 sender */
	void push(String user, String body) {
		out.execute(() -> {
			try {
				if (sender == null || !sender.isAuthenticated()) {
					if (sender == null) {
						create("focus_" + run, pwd);
					}
					sender = connect();
					sender.login("focus_" + run, pwd, "backend");
				}
				Message m = new Message(user + "@" + service, Message.Type.chat);
				m.setBody(body);
				sender.sendPacket(m);
			} catch (Exception e) {
				sender = null;
				System.err.println("backend: push to " + user + " failed: " + e);
			}
		});
	}
}
