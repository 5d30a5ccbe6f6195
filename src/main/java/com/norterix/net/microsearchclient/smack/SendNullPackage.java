/*
 * Runs as a single background thread that, every 15 seconds while isRunning is true and the
 * network type is nonzero, sends an XMPP ping (an IQ of type GET addressed to "vsun") over
 * SmackImpl's shared connection if that connection is authenticated. It keeps the ping's packet ID
 * and sets BaseApplication flags marking a ping as sent and unanswered.
 */
package com.norterix.net.microsearchclient.smack;

import com.norterix.net.microsearchclient.util.BaseApplication;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.ping.packet.Ping;

public class SendNullPackage extends Thread {
	private String mPingID;
	public boolean isRunning = true;
	public static SendNullPackage instance;
	/**
	 * Starting the thread here means newInstance hands back a thread that is already running.
	 */
	private SendNullPackage() {
		start();
	}
	
	/**
	 * Synchronized so that concurrent first calls create and start only one thread.
	 */
	public static synchronized SendNullPackage newInstance() {
		if (instance == null) {
			instance = new SendNullPackage();
		}
		return instance;
	}
	
	
	@Override
	public void run() {
		
		while (isRunning) {
			try {
				// With no network (networkType 0) nothing is sent; the loop checks again 15 s later.
				if(BaseApplication.networkType != 0){
					if (SmackImpl.mXMPPConnection.isAuthenticated()) {
						Ping ping = new Ping();
						ping.setType(IQ.Type.GET);
						ping.setTo("vsun");
						mPingID = ping.getPacketID(); // 保存这个ping包的ID
						SmackImpl.mXMPPConnection.sendPacket(ping);
					}
					// 记录已发送ping包,服务器尚未回应
					BaseApplication.sendPingServer = true;
					BaseApplication.pingSec = false;
				}
				sleep(15000);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					sleep(15000);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
	}
}
