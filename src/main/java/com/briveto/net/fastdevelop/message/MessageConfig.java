/*
 * Holds the settings that MessageService reads on every cycle: the listener that receives results,
 * the key array, value array and URL for the fetch request, a second key, value and URL set for
 * the callback request, a callback flag and the delay between cycles. The constructor fills only
 * the listener and the fetch settings, and the callback arrays and URL stay null until their
 * setters are called. Every setter stores the reference it is given, so an array the caller
 * changes afterwards is seen on the next request.
 */
package com.briveto.net.fastdevelop.message;

/***********************************************************
 * Class_Name    : MessageConfig  
 * @Description  :  消息配置类 
 **********************************************************/
public class MessageConfig {

	/**
	 * 睡眠时间（毫秒）：  默认：5秒
	 */
	private  int sleepTime = 5*1000;
	/**
	 * 回调标志 ：    默认  FALSE
	 */
	private  boolean isCallBack = false;
	/**
	 * 接收消息扥监听器 ： NULL
	 */
	private  MessageListener messageListener;
	/**
	 * 获取消息KEY  ：   NULL
	 */
	private  String[] getMessageKey;
	/**
	 * 获取消息VALUE：   NULL
	 */
	private  String[] getMessageValues;
	/**
	 * 获取的URL：       NULL
	 */
	private  String getMessageURL;
	/**
	 * 回调KEY、VALUE、URL： NULL
	 */
	private  String[] callBackKey;
	private  String[] callBackValues;
	private  String callBackURL;
	
	/**
	 * 构造消息配置类
	 * @param messageListener  监听器  必填
	 * @param messageKey             Key  必填
	 * @param messageValues          Values 必填
	 * @param messageURL             URL  必填
	 */
	public MessageConfig(MessageListener messageListener , 
			String[] messageKey , String[] messageValues , String messageURL ) {
		super();
		this.messageListener = messageListener;
		this.getMessageKey = messageKey;
		this.getMessageValues = messageValues ;
		this.getMessageURL = messageURL ;
	}
	/**
	 * 获取监听器 
	 * @return 监听器
	 */
	public  MessageListener getMessageListener() {
		return messageListener;
	}
	/**
	 * 判断有没有回调 
	 */
	public boolean isCallBack() {
		return isCallBack;
	}
	/**
	 * When set to true, MessageService no longer schedules the next fetch after a fetch reply. It
	 * waits for a successful callback reply to schedule it instead.
	 */
	public void setCallBack(boolean isCallBack) {
		this.isCallBack = isCallBack;
	}
	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}
	public String[] getGetMessageKey() {
		return getMessageKey;
	}
	public void setGetMessageKey(String[] getMessageKey) {
		this.getMessageKey = getMessageKey;
	}
	public String[] getGetMessageValues() {
		return getMessageValues;
	}
	public void setGetMessageValues(String[] getMessageValues) {
		this.getMessageValues = getMessageValues;
	}
	public String getGetMessageURL() {
		return getMessageURL;
	}
	public void setGetMessageURL(String getMessageURL) {
		this.getMessageURL = getMessageURL;
	}
	public String[] getCallBackKey() {
		return callBackKey;
	}
	public void setCallBackKey(String[] callBackKey) {
		this.callBackKey = callBackKey;
	}
	public String[] getCallBackValues() {
		return callBackValues;
	}
	public void setCallBackValues(String[] callBackValues) {
		this.callBackValues = callBackValues;
	}
	public String getCallBackURL() {
		return callBackURL;
	}
	public void setCallBackURL(String callBackURL) {
		this.callBackURL = callBackURL;
	}
	/**
	 * Returns the value just stored. There is no range check, so postDelayed gets whatever delay
	 * was set here.
	 */
	public  int setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
		return sleepTime;
	}
	public int getSleepTime() {
		return sleepTime;
	}
	
}
