/*
 * Adds nothing to MyAttentionManageAdapter; it only passes the context and row maps to the parent
 * constructor.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我关注的圈子：行与管理的圈子相同（头像、圈名、最新消息或简介、时间、未读红点）
 */
public class MyAttentionAdapter extends MyAttentionManageAdapter {

	public MyAttentionAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		super(context, list);
	}
}
