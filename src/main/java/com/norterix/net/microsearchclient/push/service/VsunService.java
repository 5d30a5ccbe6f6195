/*
 * Keeps the Baidu push client running as an Android service and registers this device's tag with
 * it. On creation it starts push work with the manifest api_key, unless a stored bind flag is set
 * and push is already connected. It then sets tags built from the device UUID. Later start
 * commands restart push work only when the bind flag is set, and unbinding or destruction clears
 * the flag and removes those tags.
 */
package com.norterix.net.microsearchclient.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.norterix.net.microsearchclient.util.BaiduUtils;

import java.util.Arrays;
import java.util.List;

public class VsunService extends Service {
	/**
	 * Passed to the bind check in onCreate; onStartCommand passes null instead.
	 */
	public final static String serviceName = "com.norterix.net.microsearchclient.push.service.UserService";
	// 测试标签
	public final static String[] pushTags = { "friends" };
	private static final String TAG = "PushService";

	/**
	 * Application context captured in onCreate; onDestroy and onUnbind depend on it being set.
	 */
	private Context context;

	@Override
	public IBinder onBind(Intent arg0) {
		Log.v(TAG, "PushService OnBind");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		intent = new Intent(
				"com.norterix.net.microsearchdoctor.push");
		
		if(BaiduUtils.hasBind(VsunService.this, null)){
			runService();
		}
		return super.onStartCommand(intent, 1, startId);
	}

	public void runService() {
		// 采用Api Key 的 方式来启动百度推送服务
		initWithApiKey();

		Log.d(TAG, "isPushEnabled: "+PushManager.isPushEnabled(getApplicationContext()));
	}

	/**
	 * 读取 api_key 并以此启动百度推送服务
	 */
	private void initWithApiKey() {
		String api_key = BaiduUtils.getMetaValue(getApplicationContext(), "api_key");
		PushManager.startWork(getApplicationContext(), 0, api_key);
		Log.d(TAG, "start baidu push service OK.");
	}

	@Override
	public void onDestroy() {
		// Clearing the flag means the next onCreate starts push work again instead of relying on a
		// stale flag.
		BaiduUtils.setBind(context, false);
		PushManager.delTags(this, BaiduUtils.getTagsList(FDOtherUtil.getUUID(context)));
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		BaiduUtils.setBind(context, false);
		PushManager.delTags(this, BaiduUtils.getTagsList(FDOtherUtil.getUUID(context)));
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();
		
		Runnable run = new Runnable() {

			@Override
			public void run() {
				boolean isConnection = PushManager.isConnected(context);
				// Push work is restarted unless the bind flag is set and the client also reports a
				// live connection.
				if(BaiduUtils.hasBind(context, serviceName) && isConnection){
					Log.d(TAG, "already start baidu push service.");
					
				}else{
					// 采用Api Key 的 方式来启动百度推送服务
					initWithApiKey();
				}
				
				Log.d(TAG, "isPushEnabled: "+PushManager.isPushEnabled(context));
				String device_id = FDOtherUtil.getUUID(context);	//获取设备唯一标示
				//给服务器的设备标签
				setTags(device_id);
			}

			private void setTags(String tag) {
				List<String> tags = BaiduUtils.getTagsList(tag);
				PushManager.setTags(context, tags);
			}
			
			private void setTags(String[] tag) {
				try {
					PushManager.setTags(context, Arrays.asList(tag));
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}

			private void delTags(String tag) {
				List<String> tags = BaiduUtils.getTagsList(tag);
				PushManager.delTags(context, tags);
			}

			/**
			 * 读取 api_key 并以此启动百度推送服务
			 */
			private void initWithApiKey() {
				String api_key = BaiduUtils.getMetaValue(context, "api_key");
				PushManager.startWork(context, 0, api_key);
				Log.d(TAG, "start baidu push service OK.");
			}
		};
		// Called directly, so this runs synchronously on the calling thread inside onCreate,
		// before the log below.
		run.run();
		
		Log.v(TAG, "PushService OnCreate");
	}

}
