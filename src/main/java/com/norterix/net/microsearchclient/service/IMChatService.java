/*
 * Long-lived background service that holds a partial wake lock for its whole lifetime and cannot
 * be bound. onCreate acquires the lock, and onDestroy releases it and immediately starts the
 * service again.
 */
package com.norterix.net.microsearchclient.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

public class IMChatService extends Service {

	Context context;

	PowerManager.WakeLock wakeLock = null;

	@Override
	public void onCreate() {
		super.onCreate();
		acquireWakeLock();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Passes 1 in place of the received flags; the value returned by Service.onStartCommand
		// decides how the service restarts.
		return super.onStartCommand(intent, 1, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (null != this.wakeLock && this.wakeLock.isHeld()) {
			this.wakeLock.release();
		}
		this.wakeLock = null;
		// 被销毁时重新启动自身
		Intent sevice = new Intent(this, IMChatService.class);
		this.startService(sevice);
	}

	private void acquireWakeLock() {
		// The lock is created and acquired only once per instance and released in onDestroy.
		if (null == this.wakeLock) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			this.wakeLock = powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
					"PostLocationService");

			if (null != this.wakeLock) {
				this.wakeLock.acquire();
			}
		}
	}
}
