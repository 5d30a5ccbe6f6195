package com.briveto.net.fastdevelop.message;

/***********************************************************
 * Class_Name    : MessageListener
 * @Description  : 消息服务的监听器
 **********************************************************/
public interface MessageListener {

	/**
	 * 获取消息成功
	 * @param object 解析后的消息（HashMap）
	 */
	void getMessageComplete(Object object);

	/**
	 * 获取消息失败
	 */
	void getMessageFailure();

	/**
	 * 回调成功
	 * @param object 回调接口返回的内容（String）
	 */
	void callBackComplete(Object object);

	/**
	 * 回调失败
	 */
	void callFailure();
}
