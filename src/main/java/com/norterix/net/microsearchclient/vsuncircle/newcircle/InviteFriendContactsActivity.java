/*
 * Overrides only the five hooks of InviteTeacherContactsActivity, so loading, filtering and
 * returning follow the parent; multiple choice also makes the parent use the multiple-choice row
 * layout.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.widget.ListView;

import com.norterix.net.microsearchclient.constant.Interfaces;

/**
 * 申请讲座时邀请讲师：从好友中多选，extra members 中已选的人不再列出；以 RESULT_OK 返回 listfriend
 */
public class InviteFriendContactsActivity extends InviteTeacherContactsActivity {

	@Override
	protected String title() {
		return "邀请讲师";
	}

	@Override
	protected int choiceMode() {
		return ListView.CHOICE_MODE_MULTIPLE;
	}

	@Override
	protected String url() {
		return Interfaces.user_friend_list_andriod;
	}

	@Override
	protected String listKey() {
		return "friend_list";
	}

	@Override
	protected String resultKey() {
		return "listfriend";
	}
}
