/*
 * Holds one process-wide Smack XMPPConnection, created lazily with TLS off, SASL on and
 * reconnection allowed, and creates persistent multi-user rooms on it.
 */
package com.norterix.net.microsearchclient.smack;

import android.content.Context;

import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 聊天服务器（XMPP）的唯一连接：服务器地址取 Constant.HOST 的主机，端口 5222，服务名 vsun，不加密
 */
public class XmppConnection {
	public static final int PORT = 5222;
	/**
	 * Null until getConnection first runs; public so other classes can reach the shared connection
	 * directly.
	 */
	public static XMPPConnection connection;
	private static XmppConnection instance;

	public static synchronized XmppConnection getInstance() {
		if (instance == null) {
			instance = new XmppConnection();
		}
		return instance;
	}

	/**
	 * 第一次调用时建立连接对象（不连服务器，SmackImpl.login 才连接）
	 */
	public static synchronized XMPPConnection getConnection() {
		if (connection == null) {
			// Takes the text before the first colon, so host:8080 gives host; a HOST with no colon
			// is used whole.
			String host = Constant.HOST.split(":")[0];
			ConnectionConfiguration config = new ConnectionConfiguration(host, PORT, BaseApplication.serviceName);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setSASLAuthenticationEnabled(true);
			config.setReconnectionAllowed(true);
			connection = new XMPPConnection(config);
		}
		return connection;
	}

	/**
	 * 在 conference 服务上创建永久群聊房间 roomName，自己（手机号为昵称）进入；失败返回 null
	 */
	public MultiUserChat createRoom(String roomName, Context context) {
		try {
			// The room JID is the room name at the conference subdomain, for example room1 becomes
			// room1@conference. followed by the service name.
			MultiUserChat muc = new MultiUserChat(getConnection(),
					roomName + "@conference." + BaseApplication.serviceName);
			// 进入不存在的房间即创建（自己为房主），提交配置后房间解锁
			muc.join(BaseApplication.phoneNum);
			// The answer form starts from the server's current configuration, and only the
			// persistent-room option is changed.
			Form form = muc.getConfigurationForm().createAnswerForm();
			form.setAnswer("muc#roomconfig_persistentroom", true);
			muc.sendConfigurationForm(form);
			return muc;
		} catch (Exception e) {
			// A failure in joining, fetching the form or submitting it is printed and reported as
			// null.
			e.printStackTrace();
			return null;
		}
	}
}
