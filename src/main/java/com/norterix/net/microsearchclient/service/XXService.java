/*
 * Bound and started service that owns a SmackImpl chat session. Login attempts run one at a time
 * on a single worker thread, so a second request waits for the first and then skips itself if the
 * session is already authenticated. When the app login flag is set, onStartCommand logs in with u_
 * plus the stored phone number. Messages are sent straight through SmackImpl on the caller's
 * thread.
 */
package com.norterix.net.microsearchclient.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.exception.XXException;
import com.norterix.net.microsearchclient.smack.SmackImpl;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.L;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 聊天（XMPP）会话服务：界面绑定后登录、发消息；登录、发送都在后台线程里依次执行
 */
public class XXService extends BaseService {
	private static final String TAG = "XXService";
	private final IBinder mBinder = new XXBinder();
	/**
	 * A single thread serialises logins; it is shut down in onDestroy, after which Login must not
	 * be called.
	 */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	private SmackImpl mSmackable;

	public class XXBinder extends Binder {
		public XXService getService() {
			return XXService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		super.onBind(intent);
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mSmackable = new SmackImpl(this, this);
	}

	/**
	 * BaseApplication.connectionChatService() 启动本服务：已登录本应用时确认聊天在线，掉线则重新登录
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (BaseApplication.LoginSign) {
			Login("u_" + FDSharedPreferencesUtil.get(this, Constant.spName, "input_num"), Constant.password);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 登录聊天服务器（已登录则不再登录）
	 */
	public void Login(final String account, final String password) {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				// Checked on the worker, so a queued duplicate login returns once the first one
				// has succeeded.
				if (isAuthenticated()) {
					return;
				}
				try {
					mSmackable.login(account, password);
				} catch (XXException e) {
					// A failure is only logged through postConnectionFailed; nothing here retries.
					postConnectionFailed(e.getMessage());
				}
			}
		});
	}

	public boolean isAuthenticated() {
		return mSmackable.isAuthenticated();
	}

	public void sendMessage(String toJid, String userId, String xmppChatType, String bodyType, String message,
			String myName, String avatarUrl, String voiceDuration, String sendTimes) {
		// Runs on the caller's thread, not on mWorker, so it is not ordered after a pending login.
		mSmackable.sendMessage(toJid, userId, xmppChatType, bodyType, message, myName, avatarUrl, voiceDuration,
				sendTimes);
	}

	/**
	 * 连接断开或登录失败；重新登录由 BaseApplication.connectionChatService() 负责
	 */
	public void postConnectionFailed(String reason) {
		L.i(TAG, "connection failed: " + reason);
	}

	/**
	 * 联系人列表变化（应用不显示联系人列表）
	 */
	public void rosterChanged() {
		L.i(TAG, "roster changed");
	}

	/**
	 * 界面解除绑定时调用；本服务不回调界面的连接状态
	 */
	public void unRegisterConnectionStatusCallback() {
	}

	@Override
	public void onDestroy() {
		// Logins already queued still run; no new ones are accepted.
		mWorker.shutdown();
		super.onDestroy();
	}
}
