/*
 * Hosts the three-tab circle screen: a RadioGroup picks which list fragment fills the content
 * container, and the shared search box filters whichever list is current. The tag and tempFragment
 * fields track the current tab and its fragment. onCheckedChanged updates both before replacing
 * the fragment, and the text watcher and click handler branch on them. setRed reads the
 * friend-verify flag from preferences, swaps the address-book tab icon and then calls
 * setMessageRed, which pushes the combined unread state into the application, MessageFragment and
 * preferences. A static reference set at the end of onCreate lets other code reach the live
 * instance through getInstance.
 */
package com.norterix.net.microsearchclient.vsuncircle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.fragment.MessageFragment;
import com.norterix.net.microsearchclient.group.chat.GroupPickContactsActivity;
import com.norterix.net.microsearchclient.smack.SmackImpl;
import com.norterix.net.microsearchclient.util.AlertDialog;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.KeyBoardUtils;
import com.norterix.net.microsearchclient.util.NetworkUtil;
import com.norterix.net.microsearchclient.view.XListView;

/**
 * 微寻圈界面
 * 
 */
public class VsunCircleMainActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, TextWatcher, View.OnClickListener {
	@ViewInject(R.id.xlv)
	// 消息列表
	XListView xlv;
	/**
	 * Length of the trimmed search text captured in beforeTextChanged, so onTextChanged can tell
	 * whether the text got shorter.
	 */
	int msgLength = 0;
	/**
	 * Assigned only after onCreate finishes its setup; getInstance returns null until then, or
	 * keeps the earlier value if setup throws first.
	 */
	private static VsunCircleMainActivity vsunCircleMainActivity;
	// 消息界面
	MessageListFragment fragment;
	/**
	 * Trimmed text of the search box, refreshed on every text change; btn_search refuses to search
	 * while it is empty.
	 */
	private String msg = "";// 编辑框内容保存
	/**
	 * Fragment of the current tab. The text watcher and search button only act when it is a
	 * MessageListFragment, and afterTextChanged casts it to AddressBookListFragment on the
	 * address-book tab.
	 */
	Fragment tempFragment;
	@ViewInject(R.id.rg)
	RadioGroup rg;
	@ViewInject(R.id.et_message)
	EditText et_message;
	/**
	 * Name of the current tab, also used as the fragment-manager tag in replaceFragment so
	 * onCheckedChanged can find an already created fragment by it.
	 */
	private static String tag = "rb_message";
	/**
	 * 消息按钮，通讯录按钮，新情况按钮
	 */
	public static RadioButton rb_message, rb_address_book;
	/**
	 * Filled in by findViewById in initView, not by ViewInject.
	 */
	static RadioButton rb_new_situation;
	/**
	 * 加好友按钮
	 */
	@ViewInject(R.id.iv_add)
	ImageView iv_add;
	/**
	 * 搜索按钮
	 */
	@ViewInject(R.id.btn_search)
	Button btn_search;
	/**
	 * 搜索界面的取消按钮
	 */
	@ViewInject(R.id.btn_cancel)
	Button btn_cancel;
	private Dialog dialog;
	/**
	 * Cached by setRed and read by setMessageRed, so setMessageRed reflects the value from the
	 * last setRed call.
	 */
	private String add_friend_verify; // 是否有未读的添加好友验证消息

	@Override
	protected void onCreate(Bundle arg0) {
		// Any exception in setup is printed and swallowed, so the activity may stay open with a
		// partly built screen.
		try {
			super.onCreate(arg0);
			setContentView(R.layout.activity_vsun_circle_main);
			initView();
			// 消息界面
			tag = "rb_message";
			// The message tab is shown first, and tag is set to match it so the watcher and add
			// button treat the screen as the message tab.
			replaceFragment("rb_message", MessageListFragment.getInstance(),
					false);
			setRed();
			vsunCircleMainActivity = this;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public void setRed() {
		try {
			add_friend_verify = FDSharedPreferencesUtil.get(this,
					BaseApplication.add_friend_verify, "red");
			// Any value other than "1", including null, shows the plain icon, because equals on
			// null is false.
			if ("1".equals(add_friend_verify)) {
				// The icon is set as the top compound drawable at the drawable's intrinsic size.
				rb_address_book
						.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
								getResources().getDrawable(
										R.drawable.vsun_address_book_red),
								null, null);
			} else {
				rb_address_book
						.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
								getResources().getDrawable(
										R.drawable.vsun_address_book), null,
								null);
			}
			// Runs after add_friend_verify is refreshed because setMessageRed reads it.
			setMessageRed();
		} catch (Exception e) {

		}
	}

	public void setMessageRed() {
		// Both branches set the application flag, refresh MessageFragment's badge and persist "1"
		// or "0". Each call therefore fully replaces the previous unread state in memory and in
		// preferences.
		if ("1".equals(add_friend_verify)
				|| "3".equals(MessageListFragment.tatolState)) {
			BaseApplication.red_Msg_microcircle_vsun = true;
			MessageFragment.setMicrocircleRedVisibility();
			FDSharedPreferencesUtil.save(BaseApplication.mInstance,
					BaseApplication.RED_MICROCIRCLE, "red", "1");// 有未读消息
		} else {
			BaseApplication.red_Msg_microcircle_vsun = false;
			MessageFragment.setMicrocircleRedVisibility();
			FDSharedPreferencesUtil.save(BaseApplication.mInstance,
					BaseApplication.RED_MICROCIRCLE, "red", "0");// 无消息
		}
	}

	private void initView() {
		// Must run first, because the ViewInject fields used below stay null until it fills them.
		ViewUtils.inject(this);
		et_message.setHint(getResources().getString(
				R.string.hint_search_vsun_circle));
		rg.setOnCheckedChangeListener(this);
		et_message.addTextChangedListener(this);
		btn_cancel.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		// Matches the fragment onCreate shows first, so the text watcher targets the message list
		// before any tab is clicked.
		tempFragment = MessageListFragment.getInstance();
		rb_message = (RadioButton) findViewById(R.id.rb_message);
		rb_address_book = (RadioButton) findViewById(R.id.rb_address_book);
		rb_new_situation = (RadioButton) findViewById(R.id.rb_new_situation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on every resume so the badges follow flag changes made while another screen
		// was on top.
		setRed();
		BaseApplication application = ((BaseApplication) getApplication());
		application.setPublicTitle(VsunCircleMainActivity.this, "微寻好友");
	}

	protected void onDestroy() {
		super.onDestroy();
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case looks up its fragment by tag and creates one only when none is registered;
		// that instance is then passed to replaceFragment.
		switch (checkedId) {
		// 新情况
		case R.id.rb_new_situation:
			tag = "rb_new_situation";
			tempFragment = getSupportFragmentManager().findFragmentByTag(tag);
			boolean isAdd = true;
			if (tempFragment == null) {
				tempFragment = NewSituationListFragment.getInstance();
				isAdd = false;
			}
			replaceFragment(tag, tempFragment, isAdd);
			break;
		// 通讯录
		case R.id.rb_address_book:
			tag = "rb_address_book";
			tempFragment = getSupportFragmentManager().findFragmentByTag(tag);
			isAdd = true;
			if (tempFragment == null) {
				tempFragment = AddressBookListFragment.getInstance();
				isAdd = false;
			}
			replaceFragment(tag, tempFragment, isAdd);
			break;
		// 消息
		case R.id.rb_message:
			tag = "rb_message";
			tempFragment = getSupportFragmentManager().findFragmentByTag(tag);
			isAdd = true;
			if (tempFragment == null) {
				tempFragment = MessageListFragment.getInstance();
				isAdd = false;
			}
			replaceFragment(tag, tempFragment, isAdd);
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Captures the old length before the edit; onTextChanged compares against it to detect
		// deletions, e.g. going from "abc" (3) to "ab" (2).
		msg = et_message.getText().toString().trim();
		msgLength = msg.length();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		msg = et_message.getText().toString().trim();
		// Empty or whitespace-only text hides the cancel button and restores the full message
		// list.
		if (!"".equals(s.toString().trim())) {
			btn_cancel.setVisibility(View.VISIBLE);
			if (tempFragment instanceof MessageListFragment) {
				MessageListFragment messagef = (MessageListFragment) tempFragment;

				// Filtering runs only when the message list has data loaded.
				if (!"".equals(msg) && messagef.data != null) {
					// 内容变短时先恢复完整列表再筛选
					if (msg.length() < msgLength) {
						// Filtering narrows the current list. When the query shrinks from "abc" to
						// "ab", the full list is restored first, or items matching "ab" but not
						// "abc" would stay hidden.
						messagef.setData();
					}

					messagef.shaiXuanShuJu(msg);
				}
			}
		} else {
			btn_cancel.setVisibility(View.GONE);
			if (tempFragment instanceof MessageListFragment) {
				MessageListFragment messagef = (MessageListFragment) tempFragment;
				messagef.setData();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The address-book tab filters through its adapter's Filter on every change, including
		// clearing, unlike the message list handled in onTextChanged.
		if (tag.equals("rb_address_book")) {
			AddressBookListFragment add = (AddressBookListFragment) tempFragment;
			add.adapter.getFilter().filter(s);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:// 添加好友
			// Every tag this class sets leads to AddFriendActivity; only "rb_group_chat" opens the
			// group contact picker.
			if ("rb_address_book".equals(tag)) {
				Intent it2 = new Intent();
				it2.setClass(this, AddFriendActivity.class);
				startActivity(it2);
			} else if ("rb_group_chat".equals(tag)) {
				Intent it3 = new Intent();
				it3.setClass(this, GroupPickContactsActivity.class);
				startActivity(it3);
			} else {
				Intent it2 = new Intent();
				it2.setClass(this, AddFriendActivity.class);
				startActivity(it2);
			}
			break;
		case R.id.btn_cancel:
			btn_cancel.setVisibility(View.GONE);
			// Clearing the text fires onTextChanged with empty text, which restores the full
			// message list.
			et_message.setText("");
			KeyBoardUtils.closeKeybord(et_message, this);
			break;
		case R.id.btn_search: // 消息界面的搜索
			KeyBoardUtils.closeKeybord(et_message, this);
			// msg holds the trimmed text from the last change, so whitespace-only input counts as
			// empty and shows a hint toast.
			if ("".equals(msg)) {
				Toast.makeText(this,
						getResources().getString(R.string.hint_input_content),
						Toast.LENGTH_SHORT).show();
			} else {
				if (tempFragment instanceof MessageListFragment) {
					MessageListFragment messagef = (MessageListFragment) tempFragment;
					messagef.shaiXuanShuJu(msg);
				}
			}

			break;
		default:
			break;
		}
	}

	public void replaceFragment(String tag, Fragment tempFragment, boolean isAdd) {
		FragmentTransaction tran = getSupportFragmentManager()
				.beginTransaction();
		// replace removes whatever fragment is in content_fragment; the tag lets onCheckedChanged
		// find this one again via findFragmentByTag.
		tran.replace(R.id.content_fragment, tempFragment, tag);
		// Lets the switch go through even after state is saved, at the cost of losing it if the
		// activity is then restored.
		tran.commitAllowingStateLoss();
	}

	public static VsunCircleMainActivity getInstance() {
		return vsunCircleMainActivity;
	}

	/** 自定义对话框 */
	private CancelDialogReceiver cancelDialogReceiver;
	private AlertDialog dialog2;

	private void showCustomDialog() {
		// Each call builds a new AlertDialog and overwrites dialog2, which
		// judgeXMPPisAuthenticatedOrNo and CancelDialogReceiver later dismiss.
		dialog2 = new AlertDialog(this).builder();
		dialog2.setMsg("您现在没有网络，请检查网络！")
				.setCanceledOnTouchOutside(false)
				.setNegativeButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog2.dismiss();
						// Dismissing re-runs the check, so the dialog reappears for as long as the
						// connection stays unauthenticated.
						judgeXMPPisAuthenticatedOrNo();
					}
				}).show();
	}

	/**
	 * 判断是否登录成功.
	 */
	private synchronized boolean judgeXMPPisAuthenticatedOrNo() {
		// Returns false when there is no connection or the no-network dialog is shown, and true
		// otherwise; a caught exception also leaves it true.
		boolean isContinue = true;
		try {
			// Without a connection object nothing else is checked and no dialog appears.
			if (SmackImpl.mXMPPConnection == null) {
				isContinue = false;
				return isContinue;
			}

			// 发送广播
			NetworkUtil.sendingCheckNetworkUtil(this);
			// The network broadcast and the service reconnect run on every call before the
			// authentication check.
			BaseApplication.mInstance.connectionChatService();

			if (!SmackImpl.mXMPPConnection.isAuthenticated()) { // 未登录
				if (dialog2 == null) {
					showCustomDialog();
					isContinue = false;
					return isContinue;
				} else if (dialog2 != null
						&& BaseApplication.networkType != 0) {
					if (!dialog2.isShowing()) {
						showCustomDialog();
						isContinue = false;
						return isContinue;
					}

				} else if (BaseApplication.networkType == 0) {
					showCustomDialog();
					isContinue = false;
					return isContinue;
				}

			} else if (SmackImpl.mXMPPConnection.isAuthenticated()
					&& BaseApplication.networkType != 0) {
				// When authenticated, an open dialog is closed; with no dialog the method still
				// ends up returning true.
				if (dialog2 != null) {
					dialog2.dismiss();
					isContinue = true;
					return isContinue;
				}
			} else if (BaseApplication.networkType == 0) {
				// Reached only when the connection is authenticated but networkType is 0.
				showCustomDialog();
				isContinue = false;
				return isContinue;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isContinue;
	}

	/**
	 * Closes dialog2 on any broadcast it receives; it does nothing if no dialog was ever built.
	 */
	class CancelDialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (dialog2 != null) {
				dialog2.dismiss();
			}

		}
	}

}
