/*
 * Keeps a single XMPP connection, created lazily inside a lazily created singleton; getInstance,
 * getConnection and login are synchronized, so concurrent callers share one instance. login reuses
 * the connection, disconnects it if it is authenticated as a different user, then connects and
 * logs in as needed. An XMPPException is caught and printed, and login returns normally either
 * way.
 */
package com.norsazo.focus.xmpp;

import com.norsazo.focus.commom.Constant;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * XMPP 连接管理(单例)。服务器由系统属性 xmpp.host / xmpp.port / xmpp.service 指定,
 * 用 Constant.XMPP_USERNAME / XMPP_PASSWORD 登录。
 */
public class XmppConnectionManager {

	private static XmppConnectionManager xmppConnectionManager;
	private XMPPConnection connection;

	private XmppConnectionManager() {
	}

	public static synchronized XmppConnectionManager getInstance() {
		if (xmppConnectionManager == null) {
			xmppConnectionManager = new XmppConnectionManager();
		}
		return xmppConnectionManager;
	}

	public synchronized XMPPConnection getConnection() {
		if (connection == null) {
			// Host, port and service come from system properties with defaults; a non-numeric
			// xmpp.port throws NumberFormatException here.
			ConnectionConfiguration config = new ConnectionConfiguration(
					System.getProperty("xmpp.host", "localhost"),
					Integer.parseInt(System.getProperty("xmpp.port", "15222")),
					System.getProperty("xmpp.service", "localhost"));
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setReconnectionAllowed(true);
			connection = new XMPPConnection(config);
		}
		return connection;
	}

	/**
	 * 连接并登录;已用别的账号登录时先断开再登录当前账号
	 */
	public synchronized void login() {
		XMPPConnection conn = getConnection();
		try {
			// getUser returns the full JID, so checking for the user name followed by @ tells
			// whether the session belongs to the current account.
			if (conn.isAuthenticated() && !conn.getUser().startsWith(Constant.XMPP_USERNAME + "@")) {
				conn.disconnect();
			}
			if (!conn.isConnected()) {
				conn.connect();
			}
			// An empty user name skips login and leaves the connection connected but not
			// authenticated.
			if (!conn.isAuthenticated() && Constant.XMPP_USERNAME.length() > 0) {
				conn.login(Constant.XMPP_USERNAME, Constant.XMPP_PASSWORD);
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}
}
