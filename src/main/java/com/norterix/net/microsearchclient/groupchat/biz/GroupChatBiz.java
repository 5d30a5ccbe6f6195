/*
 * Joins, leaves, destroys and sends messages to XMPP multi-user chat rooms, each on a new
 * background thread, so the caller returns at once and network calls stay off its thread. A bare
 * room name becomes a full room address by appending "@conference." and
 * BaseApplication.serviceName. Joined rooms are kept in BaseApplication.mul_jionGroupList as
 * hashmaps whose "group_jid" entry holds the bare name and whose "room" entry holds the
 * MultiUserChat. The send and leave methods find rooms by matching "group_jid" there, so a room
 * must first be joined through a method that adds it to that list. BaseApplication.multiUserChat
 * is shared state that each join and each send that finds its room overwrites with the room it
 * used.
 */
package com.norterix.net.microsearchclient.groupchat.biz;

import android.app.Activity;
import android.content.Intent;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.calreto.operationcircle.CreateCircleActivity;
import com.norterix.net.microsearchclient.groupchat.IGroupChatBiz;
import com.norterix.net.microsearchclient.groupchat.activity.GroupChatActivity;
import com.norterix.net.microsearchclient.smack.XmppConnection;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.ExceptionUtil;
import com.norterix.net.microsearchclient.util.Tools;

import java.util.HashMap;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class GroupChatBiz implements IGroupChatBiz {

	/**
	 * Used as the loop index in joinGroup; unlike the other loops here it is a field, so its value
	 * stays on this instance between calls.
	 */
	int i = 0;

	/**
	 * 加入房间
	 * 
	 * @param clubActivity
	 * @param roomName
	 * @param name
	 */
	public void join(final Activity clubActivity, final String roomName,
			final String name) {
		try {
			// The join runs on this thread; the chat screen or an error message reaches the UI
			// only through runOnUiThread.
			new Thread() {

				@Override
				public void run() {
					try {
						// 1、创建MultiUserChat
						String room = roomName + "@conference." + BaseApplication.serviceName;
						MultiUserChat multiUserChat = new MultiUserChat(
								XmppConnection.connection, room);
						// join blocks until the server answers; an XMPPException skips the
						// remaining steps and shows the server error text instead.
						multiUserChat.join(name);
						BaseApplication.currentUser.setName(name);
						BaseApplication.multiUserChat = multiUserChat;
						// This method records the room in multiUserChats, not mul_jionGroupList,
						// so the send and leave methods here, which search mul_jionGroupList, will
						// not find it.
						BaseApplication.multiUserChats.add(multiUserChat);
						// Starting an activity has to happen on the UI thread, so control hops
						// back; the chat screen opens only after join has succeeded.
						clubActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									Intent intent = new Intent(clubActivity,
											GroupChatActivity.class);
									intent.putExtra("roomName", roomName);
									intent.putExtra("name", name);
									clubActivity.startActivity(intent);
									// Finishing the calling activity takes it off the back stack,
									// so leaving the chat screen does not return to it.
									clubActivity.finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} catch (XMPPException e) {
						// Only XMPPException is caught in this thread; any other exception thrown
						// above is not handled here.
						clubActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Tools.showInfo(clubActivity, "服务器异常");
							}
						});
					}
				}
			}.start();
		} catch (Exception e) {
			// This catch covers only creating and starting the thread; failures inside run() never
			// reach it.
			e.printStackTrace();
		}
	}

	/**
	 * 加入群聊
	 * 
	 * @param hashmap
	 */
	public void singleJoinGroup(final HashMap<String, Object> hashmap) {
		try {
			// Joins with BaseApplication.phoneNum as the nickname; the caller gets no callback
			// when the join finishes or fails.
			new Thread() {

				@Override
				public void run() {
					try {
						// 1、创建MultiUserChat
						String roomName = hashmap.get("group_jid").toString();
						String room = roomName + "@conference." + BaseApplication.serviceName;
						MultiUserChat multiUserChat = new MultiUserChat(
								XmppConnection.connection, room);
						multiUserChat.join(BaseApplication.phoneNum);
						// The caller's map is changed in place: it gains the "room" entry and that
						// same map object is what goes into mul_jionGroupList.
						hashmap.put("room", multiUserChat);
						BaseApplication.mul_jionGroupList.add(hashmap);
						BaseApplication.currentUser.setName(BaseApplication.phoneNum);
						BaseApplication.multiUserChat = multiUserChat;
					} catch (Exception e) {
						// Any failure, including a missing "group_jid" key, goes to ExceptionUtil,
						// and the room is then neither recorded nor made current.
						ExceptionUtil.handleException(e);
					}

				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加入房间并打开群聊界面
	 * 
	 * @param context
	 * @param hashmap
	 * @param groupId
	 */
	public void createSingleJoinGroup(final Activity context,
			final HashMap<String, Object> hashmap, final String groupId) {
		try {
			// Runs the same join-and-record steps as singleJoinGroup, then opens GroupChatActivity
			// for the room.
			new Thread() {

				@Override
				public void run() {
					try {
						// 1、创建MultiUserChat
						String roomName = hashmap.get("group_jid").toString();
						String room = roomName + "@conference." + BaseApplication.serviceName;
						MultiUserChat multiUserChat = new MultiUserChat(
								XmppConnection.connection, room);
						// If join throws, the steps below are skipped, the chat screen is not
						// opened and the calling activity stays.
						multiUserChat.join(BaseApplication.phoneNum);
						hashmap.put("room", multiUserChat);
						BaseApplication.mul_jionGroupList.add(hashmap);
						BaseApplication.currentUser.setName(BaseApplication.phoneNum);
						BaseApplication.multiUserChat = multiUserChat;
						// The intent reads "group_name" and "join_time" from the map, so both must
						// be present; a missing key throws inside this UI runnable, outside the
						// thread's try block.
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Intent intent = new Intent(context,
										GroupChatActivity.class);
								intent.putExtra("roomid", hashmap.get(
										"group_jid").toString());
								intent.putExtra("groupName",
										hashmap.get("group_name").toString());
								intent.putExtra("join_time",
										hashmap.get("join_time").toString());
								// groupId is passed through from the argument, not read from the
								// map.
								intent.putExtra("groupId", groupId);
								context.startActivity(intent);
								context.finish();
							}
						});
					} catch (Exception e) {
						ExceptionUtil.handleException(e);
					}

				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 离开房间
	 * 
	 * @param room
	 */
	public void leaveJoinGroupRoom(final String room) {
		try {
			// room is the bare group_jid, without the conference suffix, since it is compared
			// directly with each entry's "group_jid".
			new Thread() {

				@Override
				public void run() {
					try {
						HashMap<String, Object> map;
						for (int i = 0; i < BaseApplication.mul_jionGroupList
								.size(); i++) {
							map = BaseApplication.mul_jionGroupList.get(i);
							String roomname = map.get("group_jid").toString();
							if (room.equals(roomname)) {
								MultiUserChat mul = (MultiUserChat) map
										.get("room");
								// If leave throws, the entry is not removed and stays in the list.
								mul.leave();
								// Only the first entry with a matching group_jid is left and
								// removed; the break keeps the loop from reading indexes shifted
								// by the removal.
								BaseApplication.mul_jionGroupList.remove(i);
								break;
							}
						}
					} catch (Exception e) {
						ExceptionUtil.handleException(e);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除多人聊天室
	 * 
	 * @param roomName
	 */
	public void deleteGroupRoom(final String roomName) {
		try {
			new Thread() {

				@Override
				public void run() {
					try {
						// The full address is built only as destroy's second argument; the list is
						// still searched by the bare roomName.
						String room = roomName + "@conference." + BaseApplication.serviceName;
						HashMap<String, Object> map;
						for (int i = 0; i < BaseApplication.mul_jionGroupList
								.size(); i++) {
							map = BaseApplication.mul_jionGroupList.get(i);
							String roomname = map.get("group_jid").toString();
							if (roomName.equals(roomname)) {
								MultiUserChat mul = (MultiUserChat) map
										.get("room");
								// A failing destroy is only printed; the entry is removed from the
								// list either way.
								try {
									mul.destroy("reason", room);
								} catch (Exception e) {
									e.printStackTrace();
								}
								BaseApplication.mul_jionGroupList.remove(i);
								break;
							}
						}
					} catch (Exception e) {
						ExceptionUtil.handleException(e);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保证长连接。重新加入房间
	 */
	public void joinGroup() {
		try {
			new Thread() {
				@Override
				public void run() {
					// Rebuilds mul_jionGroupList from jionGroupList: nothing happens if
					// jionGroupList is null or empty; otherwise the old entries are cleared and
					// each saved group is joined again.
					if (BaseApplication.jionGroupList != null
							&& BaseApplication.jionGroupList.size() > 0) {
						if (BaseApplication.mul_jionGroupList.size() > 0) {
							// Clearing drops the old MultiUserChat objects without calling leave
							// on them.
							BaseApplication.mul_jionGroupList.clear();
						}
						for (i = 0; i < BaseApplication.jionGroupList.size(); i++) {
							HashMap<String, Object> hashmap = BaseApplication.jionGroupList
									.get(i);
							String roomName = hashmap.get("group_jid")
									.toString();
							String room = roomName + "@conference."
									+ BaseApplication.serviceName;
							MultiUserChat multiUserChat = new MultiUserChat(
									XmppConnection.connection, room);
							// A failed join is only printed; the map is still added with its
							// unjoined MultiUserChat and still becomes current, so one bad room
							// does not stop the rest.
							try {
								multiUserChat.join(BaseApplication.phoneNum);
							} catch (Exception e) {
								e.printStackTrace();
							}
							hashmap.put("room", multiUserChat);
							BaseApplication.mul_jionGroupList.add(hashmap);
							BaseApplication.currentUser.setName(BaseApplication.phoneNum);
							// After the loop this holds the last group in jionGroupList.
							BaseApplication.multiUserChat = multiUserChat;
						}
						try {
							// Waits two seconds after the joins, then sends an application-wide
							// broadcast with action "cancelDialogReceiver".
							sleep(2000);

							Intent intent = new Intent("cancelDialogReceiver");
							BaseApplication.mInstance.sendBroadcast(intent);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		} catch (Exception e) {
			ExceptionUtil.handleException(e);
		}
	}

	/**
	 * 发送群聊消息
	 * 
	 * @param toJID
	 * @param groupChatType
	 *            :是个人聊天还是系统消息
	 * @param bodyType
	 *            :语音还是文本
	 * @param message
	 * @param myName
	 *            :自己的真实姓名给对方发送过去
	 * @param groupname
	 *            :给对方显示自己所在多少群
	 * @param groupHead
	 *            :给对方需要显示自己的这里群的头像
	 * @param voiceDuration
	 *            :接收方需要对方的这条语音的时长
	 * @param sendTimes
	 *            :根据当前的时间来显示隔多长时间发送一条消息
	 */
	public static void sendGroupMessage(final String toJID,
			final String userId, final String groupId,
			final String groupChatType, final String bodyType,
			final String message, final String myName,
			final String groupname, final String groupHead,
			final String avatarUrl, final String voiceDuration,
			final String sendTimes) {
		// XMPPException is only printed in this thread, so the caller never learns whether the
		// message was sent.
		new Thread() {
			@Override
			public void run() {
				try {
					sendGroupMessage(toJID, userId, groupId, groupChatType,
							bodyType, message, myName, groupname, groupHead,
							avatarUrl, voiceDuration, sendTimes);
				} catch (XMPPException e) {
					e.printStackTrace();
				}

			}

			// toJID arrives here as room and must equal the bare group_jid of an entry in
			// mul_jionGroupList.
			private void sendGroupMessage(String room, String userId,
					String groupId, String groupChatType, String bodyType,
					String messagestr, String myName, String groupname,
					String groupHead, String avatarUrl, String voiceDuration,
					String sendTimes) throws XMPPException {
				HashMap<String, Object> map;
				String roomname = "";
				// On a match the room becomes BaseApplication.multiUserChat and roomname keeps the
				// matched name; with no match roomname ends as the last entry's group_jid, or ""
				// for an empty list, so the check below fails and nothing is sent.
				for (int i = 0; i < BaseApplication.mul_jionGroupList.size(); i++) {
					map = BaseApplication.mul_jionGroupList.get(i);
					roomname = map.get("group_jid").toString();
					if (room.equals(roomname)) {
						MultiUserChat mul = (MultiUserChat) map.get("room");
						BaseApplication.multiUserChat = mul;
						break;
					}
				}
				// Both tests are needed: multiUserChat may still hold an earlier room, so the name
				// check confirms the loop found this one.
				if (BaseApplication.multiUserChat != null
						&& room.equals(roomname)) {
					String roomN = BaseApplication.multiUserChat.getRoom();
					String from = BaseApplication.currentUser
							.getUser();
					// The address comes from the joined room, not from toJID; every other argument
					// is copied onto the message unchanged.
					Message groupMessage = new Message();
					groupMessage.setTo(roomN);
					groupMessage.setFrom(from);
					// 聊天内容
					groupMessage.setBody(messagestr);
					groupMessage.setType(Message.Type.groupchat);
					groupMessage.setXmppChatType(groupChatType);
					groupMessage.setBodyType(bodyType);
					groupMessage.setUserId(userId);
					groupMessage.setGroupId(groupId);
					groupMessage.setMyName(myName);
					groupMessage.setGroupname(groupname);
					groupMessage.setGroupAvatarUrl(groupHead);
					groupMessage.setAvatarUrl(avatarUrl);
					groupMessage.setVoiceDuration(voiceDuration);
					groupMessage.setSendTimes(sendTimes);
					// Sent through the shared multiUserChat, which the loop just set to the
					// matched room.
					BaseApplication.multiUserChat.sendMessage(groupMessage);
				}
			}
		}.start();
	}

	/**
	 * 发送群聊消息
	 * 
	 * @param toJID
	 * @param groupChatType
	 *            :是个人聊天还是系统消息
	 * @param bodyType
	 *            :语音还是文本
	 * @param message
	 * @param myName
	 *            :自己的真实姓名给对方发送过去
	 * @param groupname
	 *            :给对方显示自己所在多少群
	 * @param groupHead
	 *            :给对方需要显示自己的这里群的头像
	 * @param voiceDuration
	 *            :接收方需要对方的这条语音的时长
	 * @param sendTimes
	 *            :根据当前的时间来显示隔多长时间发送一条消息
	 * @param flag_speech
	 */
	public static void sendSpeechMessage(final String toJID,
			final String userId, final String groupId,
			final String groupChatType, final String bodyType,
			final String message, final String myName,
			final String groupname, final String groupHead,
			final String avatarUrl, final String voiceDuration,
			final String sendTimes, final String flag_speech)
			throws XMPPException {
		// Does the same lookup and send as sendGroupMessage, and also sets flag_speech as the
		// identity and saves a record keyed by the packet id; send errors are caught and printed
		// inside the thread, so the declared XMPPException does not reach the caller.
		new Thread() {

			@Override
			public void run() {
				try {
					sendspMessage(toJID, userId, groupId, groupChatType,
							bodyType, message, myName, groupname, groupHead,
							avatarUrl, voiceDuration, sendTimes, flag_speech);
				} catch (XMPPException e) {
					e.printStackTrace();
				}

			}

			private void sendspMessage(String room, String userId,
					String groupId, String groupChatType, String bodyType,
					String messagestr, String myName, String groupname,
					String groupHead, String avatarUrl, String voiceDuration,
					String sendTimes, String flag_speech) throws XMPPException {
				HashMap<String, Object> map;
				String roomname = "";
				for (int i = 0; i < BaseApplication.mul_jionGroupList.size(); i++) {
					map = BaseApplication.mul_jionGroupList.get(i);
					roomname = map.get("group_jid").toString();
					if (room.equals(roomname)) {
						MultiUserChat mul = (MultiUserChat) map.get("room");
						BaseApplication.multiUserChat = mul;
						break;
					}
				}
				if (BaseApplication.multiUserChat != null
						&& room.equals(roomname)) {
					String roomN = BaseApplication.multiUserChat.getRoom();
					String from = BaseApplication.currentUser
							.getUser();
					Message groupMessage = new Message();
					groupMessage.setTo(roomN);
					groupMessage.setFrom(from);
					// 聊天内容
					groupMessage.setBody(messagestr);
					groupMessage.setType(Message.Type.groupchat);
					groupMessage.setXmppChatType(groupChatType);
					groupMessage.setBodyType(bodyType);
					groupMessage.setUserId(userId);
					groupMessage.setGroupId(groupId);
					groupMessage.setMyName(myName);
					groupMessage.setGroupname(groupname);
					groupMessage.setGroupAvatarUrl(groupHead);
					groupMessage.setAvatarUrl(avatarUrl);
					groupMessage.setVoiceDuration(voiceDuration);
					groupMessage.setSendTimes(sendTimes);
					groupMessage.setIdentity(flag_speech);
					// 以packetID加member_id为键保存到SharedPreferences
					String mp = groupMessage.getPacketID() + BaseApplication.member_id;
					FDSharedPreferencesUtil.save(BaseApplication.getInstance(),
							mp, mp, mp);
					BaseApplication.multiUserChat.sendMessage(groupMessage);
				}
			}
		}.start();
	}

	/**
	 * 发送群聊消息
	 * 
	 * @param xmppChatType
	 * @param roomID
	 * @param is_ongoing
	 * @param groupname
	 *            :作为消息内容发送
	 */
	public static void sendSpeechIslong(final String xmppChatType,
			final String roomID, final String is_ongoing, final String groupname)
			throws XMPPException {
		// Same room lookup as the other send methods, but the message carries only the room id, an
		// is_ongoing value, the chat type and groupname as its body.
		new Thread() {
			@Override
			public void run() {
				try {
					sendSpeechIslong11(xmppChatType, roomID, is_ongoing,
							groupname);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}

			private void sendSpeechIslong11(String xmppChatType, String roomID,
					String is_ongoing, String groupname) throws XMPPException {
				HashMap<String, Object> map;
				String roomname = "";
				for (int i = 0; i < BaseApplication.mul_jionGroupList.size(); i++) {
					map = BaseApplication.mul_jionGroupList.get(i);
					roomname = map.get("group_jid").toString();
					if (roomID.equals(roomname)) {
						MultiUserChat mul = (MultiUserChat) map.get("room");
						BaseApplication.multiUserChat = mul;
						break;
					}
				}
				if (BaseApplication.multiUserChat != null
						&& roomID.equals(roomname)) {
					String roomN = BaseApplication.multiUserChat.getRoom();
					String from = BaseApplication.currentUser
							.getUser();
					// No from address is set on this message, unlike the other two send methods.
					Message groupMessage = new Message();
					groupMessage.setTo(roomN);
					groupMessage.setBody(groupname);
					groupMessage.setType(Message.Type.groupchat);
					groupMessage.setRoomID(roomID + "@conference."
							+ BaseApplication.serviceName);
					groupMessage.setIs_ongoing(is_ongoing);
					groupMessage.setXmppChatType(xmppChatType);
					BaseApplication.multiUserChat.sendMessage(groupMessage);
				}
			}
		}.start();
	}

	/**
	 * 离开所有房间
	 */
	public void leaveAllJoinGroupRoom() {
		try {
			new Thread() {

				@Override
				public void run() {
					try {
						HashMap<String, Object> map;
						// 从后往前遍历，删除时不会跳过元素
						for (int i = BaseApplication.mul_jionGroupList
								.size() - 1; i >= 0; i--) {
							// If any leave throws, the loop stops and the entry at that index and
							// all entries before it stay in the list.
							map = BaseApplication.mul_jionGroupList.get(i);
							// Entries added by joinGroup hold a MultiUserChat even when their join
							// failed, and leave is called on those as well.
							MultiUserChat mul = (MultiUserChat) map.get("room");
							mul.leave();
							BaseApplication.mul_jionGroupList.remove(i);
						}
					} catch (Exception e) {
						ExceptionUtil.handleException(e);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the same join-and-record steps as singleJoinGroup on a background thread; no screen is
	 * opened after joining.
	 */
	public void createOtherSingleJoinGroup(final CreateCircleActivity context,
			final HashMap<String, Object> hashmap, final String groupId) {
		try {
			new Thread() {

				@Override
				public void run() {
					try {
						// 1、创建MultiUserChat
						String roomName = hashmap.get("group_jid").toString();
						String room = roomName + "@conference." + BaseApplication.serviceName;
						MultiUserChat multiUserChat = new MultiUserChat(
								XmppConnection.connection, room);
						// Joining with phoneNum as the nickname matches the name set on
						// currentUser just below.
						multiUserChat.join(BaseApplication.phoneNum);
						hashmap.put("room", multiUserChat);
						BaseApplication.mul_jionGroupList.add(hashmap);
						BaseApplication.currentUser.setName(BaseApplication.phoneNum);
						BaseApplication.multiUserChat = multiUserChat;
					} catch (Exception e) {
						ExceptionUtil.handleException(e);
					}

				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
