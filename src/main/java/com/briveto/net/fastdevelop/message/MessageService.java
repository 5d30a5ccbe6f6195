/*
 * Repeatedly fetches messages over the network and reports each reply to the listener held in a
 * shared static MessageConfig. getMessageService stores the config in a static field and starts
 * the service if it is not running, and onHandleIntent then calls getMessage, which sends the
 * fetch request with getMessageHandler as the reply target. After a fetch reply the listener is
 * told of success or failure, and unless the callback flag is set the next fetch is posted after
 * the sleep time. With the flag set, the cycle continues only when callBack is called and its
 * reply is a 2002, which posts the next fetch.
 */
package com.briveto.net.fastdevelop.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.briveto.net.fastdevelop.net.FDNetManagement;
import com.briveto.net.fastdevelop.utils.Debug;
import com.briveto.net.fastdevelop.utils.FDActivityManagerUtil;

/***********************************************************
 * Class_Name    : MessageService  
 * @Description  : 消息服务 
 **********************************************************/
public class MessageService extends IntentService {
	/**
	 * 配置对象实例
	 */
	private static   MessageConfig  messageConfig;
	/**
	 * 服务对象实例
	 */
	private static   MessageService  messageService;
	/**
	 * 广播接受器
	 */
	private MessageStartReceiver  receiver;
	private FDNetManagement netManagement;
	
	/**
	 * The no-argument Handler is bound to the Looper of the thread that constructs the service, so
	 * listener calls run on that thread and not on the onHandleIntent worker thread.
	 */
	private Handler getMessageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2002:
				messageConfig.getMessageListener().getMessageComplete(msg.obj);
				hasNextGetMessage();
				break;
			case 2003:
				messageConfig.getMessageListener().getMessageFailure();
				hasNextGetMessage();
				break;
			}
		}
	};
	
	private Handler callBackHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2002:
				messageConfig.getMessageListener().callBackComplete(msg.obj);
				// 间隔一段时间后再次获取消息
				// Posted with a delay, so the thread that owns the handler keeps running meanwhile.
				postDelayed(nextGetMessage, messageConfig.getSleepTime());
				break;
			case 2003:
				// A failed callback posts nothing, so no further fetch happens until getMessage is
				// reached again through onHandleIntent.
				messageConfig.getMessageListener().callFailure();
				break;
			}
		}
	};
	
	private final Runnable nextGetMessage = new Runnable() {
		@Override
		public void run() {
			getMessage();
		}
	};
	
	public MessageService() {
		super("");
		// Every construction overwrites the static instance, so getMessageService returns
		// whichever instance was built last.
		messageService = this;
		netManagement = FDNetManagement.getNetManagement(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		messageService = this;
		getMessage();
	}
	
	
	/**
	 * 当前服务是否在运行，如没有则程启动
	 * @param  context
	 * @return MessageService
	 */
	@SuppressWarnings("unused")
	private static MessageService getMessageService(Context context ) {
		if(!FDActivityManagerUtil.isServiceRunning(context,	MessageService.class.toString())){
			messageService = new  MessageService();
			Intent intent = new Intent(context, MessageService.class);
	        context.startService(intent);
		}
		return messageService;
	}
	
	public static MessageService getMessageService(Context context ,MessageConfig messageConfig ) {
		// The config is stored before the running check, so a service that is already running uses
		// the new settings on its next request.
		MessageService.messageConfig = messageConfig;
		Debug.Log("1:::"+(MessageService.messageConfig==null));
       if(!FDActivityManagerUtil.isServiceRunning(context,	MessageService.class.toString())){
           messageService = new  MessageService();
           Debug.Log("2:::"+(MessageService.messageConfig==null));
           Intent intent = new Intent(context, MessageService.class);
           context.startService(intent);
       }
       Debug.Log("3:::"+(MessageService.messageConfig==null));
       return messageService;
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		// 创建并进行注册广播接收器
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		receiver = new MessageStartReceiver();
		registerReceiver(receiver, filter);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 开始get消息请求
	 */
	private synchronized void getMessage() {
		
		Debug.Log("onGetMessage---");
		Debug.Log("4:::"+(messageConfig==null));
		netManagement.getJson(getMessageHandler, messageConfig.getGetMessageKey(), messageConfig.getGetMessageValues(), messageConfig.getGetMessageURL(), null);
	}
	
	/**
	 * 开始回调请求
	 */
	public synchronized void callBack() {
		
		Debug.Log("onCallBack---");
		netManagement.getString(callBackHandler, messageConfig.getCallBackKey(), messageConfig.getCallBackValues(), messageConfig.getCallBackURL(), null);
	}
	
	private void hasNextGetMessage(){
		
		// In callback mode nothing is posted here, and the next fetch waits for callBack's
		// successful reply.
		if(!messageConfig.isCallBack()){
			// 间隔一段时间后再次获取消息
			getMessageHandler.postDelayed(nextGetMessage, messageConfig.getSleepTime());
		}
	}
	
}
