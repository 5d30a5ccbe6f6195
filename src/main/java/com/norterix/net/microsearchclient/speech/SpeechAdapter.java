/*
 * Reuses the group-chat message adapter unchanged for speech-room messages, only taking its
 * constructor arguments in context-first order.
 */
package com.norterix.net.microsearchclient.speech;

import android.content.Context;

import com.norterix.net.microsearchclient.groupchat.adapter.GroupChatAdapter;
import com.norterix.net.microsearchclient.groupchat.entity.GroupMassegeEntity;

import java.util.ArrayList;

/**
 * 演讲室的主讲 / 听众消息列表：行与群聊消息相同
 */
public class SpeechAdapter extends GroupChatAdapter {

	public SpeechAdapter(Context context, ArrayList<GroupMassegeEntity> totals) {
		super(totals, context);
	}
}
