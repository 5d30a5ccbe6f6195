/*
 * Base Android service that posts one status-bar notification per sender JID. onCreate gets the
 * vibrator, a partial wake lock and the notification manager, so notifyClient works only after
 * onCreate has run. notifyClient holds the wake lock while setNotification builds mNotification
 * from the message and preferences, setLEDNotification adds lights to that same object, and the
 * manager posts it under the id mapped to the sender. Two maps are keyed by JID: one counts
 * messages for the badge number, the other fixes the notification id that clearNotification later
 * cancels.
 */
package com.norterix.net.microsearchclient.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.L;
import com.norterix.net.microsearchclient.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class BaseService extends Service {
	private static final String TAG = "BaseService";
	private static final int MAX_TICKER_MSG_LEN = 50;
	private static final String APP_NAME = "xx";
	protected static int SERVICE_NOTIFICATION = 1;
	private NotificationManager mNotificationManager;
	/**
	 * Messages per JID since the last reset; the count is shown as Notification.number once it
	 * passes 1.
	 */
	private final Map<String, Integer> mNotificationCount = new HashMap<String, Integer>(
			2);
	private Notification mNotification;
	private Intent mNotificationIntent;
	/**
	 * Fixed notification id per JID, so a new message from a known sender replaces that sender's
	 * notification instead of adding another.
	 */
	private final Map<String, Integer> mNotificationId = new HashMap<String, Integer>(
			2);
	/**
	 * Ids are handed out by pre-increment, so the first sender gets 3 and the next gets 4; the
	 * counter only grows.
	 */
	private int mLastNotificationId = 2;
	private Vibrator mVibrator;
	protected PowerManager.WakeLock mWakeLock;

	public BaseService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		L.i(TAG,"called onBind()");
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		L.i(TAG,"called onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		L.i(TAG,"called onRebind()");
		super.onRebind(intent);
	}

	@Override
	public void onCreate() {
		L.i(TAG,"called onCreate()");
		super.onCreate();
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, APP_NAME);
		addNotificationMGR();
	}

	@Override
	public void onDestroy() {
		L.i(TAG,"called onDestroy()");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.i(TAG,"called onStartCommand()");
		// START_STICKY asks the system to recreate the service after it is killed, with a null
		// intent.
		return Service.START_STICKY;
	}

	private void addNotificationMGR() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	// 通知
	protected void notifyClient(String fromJid, String fromUserName, String message,boolean showNotification) {
		if (showNotification) {
			mWakeLock.acquire();
			setNotification(fromJid, fromUserName, message);
			// Must follow setNotification, because it edits the mNotification object that call
			// just created.
			setLEDNotification();
			int notifyId;
			if (mNotificationId.containsKey(fromJid)) {
				notifyId = mNotificationId.get(fromJid).intValue();
			} else {
				notifyId = ++mLastNotificationId;
				mNotificationId.put(fromJid, notifyId);
			}
			// Vibration is on when the preference was never set; each notified message vibrates
			// for 400 ms.
			boolean vibraNotify = PreferenceUtils.getPrefBoolean(BaseService.this, "vibration_list",true);
			if (vibraNotify) {
				mVibrator.vibrate(400L);
			}
			
				mNotificationManager.notify(notifyId, mNotification);
			mWakeLock.release();
		}
	}

	private void setNotification(String fromJid, String fromUserId,
			String message) {
		// First message from a JID stores 1 and shows no number; the second stores 2 and shows 2.
		int mNotificationCounter = 0;
		if (mNotificationCount.containsKey(fromJid)) {
			mNotificationCounter = mNotificationCount.get(fromJid);
		}
		mNotificationCount.put(fromJid
				, ++mNotificationCounter);
		// A null or empty display name falls back to the JID for both the title and the ticker
		// prefix.
		String from = fromUserId;
		if ((from == null) || (from.length() == 0)) {
			from = fromJid;
		}
		String ticker = from;
		boolean isTicker = PreferenceUtils.getPrefBoolean(BaseService.this, "ticker", true);
		if (isTicker) {
			// 提示文字截取到第一个换行或最多 MAX_TICKER_MSG_LEN 个字符
			String messageSummary = message;
			// Example: "hi\nthere" is cut at index 2 into "hi [...]", a 60-character line is cut
			// at 50, and a short single line stays whole with no marker; if the whole message
			// exceeds 50 characters the cut is at 50 even when a newline comes earlier.
			int indx = message.indexOf('\n');
			if (indx < 0)
				indx = 0;
			if ((indx > MAX_TICKER_MSG_LEN)
					|| (message.length() > MAX_TICKER_MSG_LEN))
				indx = MAX_TICKER_MSG_LEN;
			if (indx > 0)
				messageSummary = message.substring(0, indx) + " [...]";
			ticker = from + ":\n" + messageSummary;
		}
		mNotification = new Notification(R.drawable.icon, ticker,
				System.currentTimeMillis());
		// The JID as data is part of intent matching, so each sender gets its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes one that already matches.
		Uri data = Uri.parse(fromJid);
		mNotificationIntent.setData(data);
		mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(this, from, message, contentIntent);
		if (mNotificationCounter > 1) {
			mNotification.number = mNotificationCounter;
		}
		// Plain assignment clears earlier flags, so setLEDNotification must run after this to add
		// FLAG_SHOW_LIGHTS.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	private void setLEDNotification() {
		boolean isLEDNotify = PreferenceUtils.getPrefBoolean(BaseService.this, "led",true);
		if (isLEDNotify) {
			mNotification.ledARGB = -65281;
			mNotification.ledOnMS = 300;
			mNotification.ledOffMS = 1000;
			mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}
	}

	/**
	 * Drops only the count, so the next message starts again at 1 and still reuses the same
	 * notification id.
	 */
	public void resetNotificationCounter(String userJid) {
		mNotificationCount.remove(userJid);
	}

	/**
	 * JIDs that were never given an id are ignored; the id mapping is kept after cancelling.
	 */
	public void clearNotification(String Jid) {
		if (mNotificationId.containsKey(Jid)) {
			int notifyId = ((Integer)mNotificationId.get(Jid)).intValue();
			mNotificationManager.cancel(notifyId);
		}
	}
}
