/*
 * Service that, while it is alive, keeps the app icon floating at the right edge of the screen,
 * vertically centred, in a system overlay window. The view is added in onCreate and removed in
 * onDestroy, so it lives exactly as long as the service. Binding is not supported, because onBind
 * returns null.
 */
package com.norterix.net.microsearchclient.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norterix.net.microsearchclient.R;

/**
 * 悬浮窗：Home 启动时在屏幕右侧浮一个应用图标，Home 的提示层、科室层出现时停止
 */
public class FloatService extends Service {
	private WindowManager windowManager;
	private ImageView floatView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		floatView = new ImageView(this);
		floatView.setImageResource(R.drawable.icon);
		// TYPE_PHONE places the icon above ordinary app windows; FLAG_NOT_FOCUSABLE leaves key
		// input to the window underneath.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		windowManager.addView(floatView, params);
	}

	@Override
	public void onDestroy() {
		windowManager.removeView(floatView);
		super.onDestroy();
	}
}
