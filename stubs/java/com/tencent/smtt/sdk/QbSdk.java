// Stand-in for Tencent X5's QbSdk: there is no X5 core to load, the system WebView is always ready, so the
// core reports itself initialised and preInit's callbacks run at once on the main thread.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {

	public interface PreInitCallback {
		void onCoreInitFinished();

		/**
		 * X5's own takes a boolean; this one takes none.
		 */
		void onViewInitFinished();
	}

	public static boolean isTbsCoreInited() {
		return true;
	}

	public static void preInit(Context context, final PreInitCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCoreInitFinished();
				callback.onViewInitFinished();
			}
		});
	}
}
