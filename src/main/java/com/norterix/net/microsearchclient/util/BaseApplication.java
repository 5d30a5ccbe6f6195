/*
 * Holds process-wide state as static fields: login details, red-dot flags with their per-account
 * preference file names, chat room state, guide and filter flags, and grouped lists of open
 * activities. onCreate must run first, because it sets mInstance and Constant.HOST, and the static
 * helpers here dereference mInstance. The instance methods do four jobs: they fill the shared
 * title bars, finish whole groups of activities, take a one-shot location fix into preferences,
 * and write conversation rows to the local xUtils database. saveGroupChatMassege stores a message
 * and then updates its conversation through saveLastFriendDb. saveLastFriendDb, updateMesState and
 * updateGroupName all share saveFriend; only saveLastFriendDb may create a row.
 */
package com.norterix.net.microsearchclient.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.DataUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.FriendUser;
import com.norterix.net.microsearchclient.constant.User;
import com.norterix.net.microsearchclient.db.XutilsDB;
import com.norterix.net.microsearchclient.groupchat.entity.GroupMassegeEntity;
import com.norterix.net.microsearchclient.groupchat.entity.UserEntity;
import com.norterix.net.microsearchclient.knowledge.QuestionBean;
import com.norterix.net.microsearchclient.knowledge.SymptomBean;
import com.norterix.net.microsearchclient.receiver.FoundReceiver;

import org.jivesoftware.smackx.muc.MultiUserChat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 应用全局：登录信息、红点标识、界面栈、聊天状态，以及公共标题栏和本地消息库的操作
 */
public class BaseApplication extends Application {

	/**
	 * Assigned at the start of onCreate. judgeAllRedMessage, sendRequestBroastCase and
	 * locationCity's listener read it, so they throw NullPointerException if they run before
	 * onCreate.
	 */
	public static BaseApplication mInstance;

	/* 登录信息（登录、注册、启动页写入，退出时清空） */
	public static String member_id = "";
	public static String tokens = "";
	public static String device_id = "";
	public static String phoneNum = "";
	public static String member_nickname = "";
	public static String member_head_thumbnail = "";
	/**
	 * connectionChatService starts the chat service only while this is true.
	 */
	public static boolean LoginSign = false;
	/** 是否需要自动登录聊天服务器 */
	public static boolean OpenfireLoginSign = true;
	/** 发布版本不输出日志 */
	public static boolean isRelease = false;

	/* 聊天（XMPP） */
	/** 服务名：用户为 xxx@vsun，群为 xxx@conference.vsun */
	public static String serviceName = "vsun";
	/** 当前打开的群聊房间 */
	public static String room_Jid = "";
	/** 当前打开的讲座群 */
	public static String xGroupId = "";
	/** 当前打开的诊所咨询 */
	public static String CURRENT_CLINIC_QUESTION_ID = "";
	public static UserEntity currentUser = new UserEntity();
	public static MultiUserChat multiUserChat;
	public static List<MultiUserChat> multiUserChats = new ArrayList<MultiUserChat>();
	/** 已加入的群：group_jid、room（MultiUserChat） */
	public static ArrayList<HashMap<String, Object>> mul_jionGroupList = new ArrayList<HashMap<String, Object>>();
	/** 需要加入的群（服务器的群列表） */
	public static ArrayList<HashMap<String, Object>> jionGroupList = new ArrayList<HashMap<String, Object>>();
	public static ArrayList<HashMap<String, Object>> mylDoctorInfos = new ArrayList<HashMap<String, Object>>();
	public static boolean pingSec = false;
	public static boolean sendPingServer = false;

	/* 网络状态 */
	public static final int NETWORKTYPE_NONE = 0;
	public static final int NETWORKTYPE_WIFI = 1;
	public static final int NETWORKTYPE_MOBILE = 2;
	/**
	 * Starts at NETWORKTYPE_NONE; nothing in this class changes it.
	 */
	public static int networkType = NETWORKTYPE_NONE;

	/* 引导页 */
	public static boolean guide_bar = false;
	public static boolean guide_circle = false;

	/* 红点标识 */
	public static boolean message_red = false;
	public static boolean red_clinic = false;
	public static boolean red_my_attantion = false;
	public static boolean red_Msg_doctor_vsun = false;
	public static boolean red_Msg_notice_vsun = false;
	public static boolean red_Msg_microcircle_vsun = false;
	public static boolean red_Msg_report_vsun = false;
	public static boolean red_Msg_dicalrec_vsun = false;
	public static boolean red_Msg_hospital_vsun = false;
	public static boolean red_Msg_my_quetion_vsun = false;
	public static boolean red_Msg_onself_doctor_vsun = false;
	/* 红点的偏好文件名（按手机号区分，登录时赋值），键 "red" 为 "1" 时显示 */
	public static String RED = "";
	public static String RED_CLINIC = "";
	public static String RED_DOCTOR = "";
	public static String RED_HOSPITAL = "";
	public static String RED_MEDICAL_RECORD = "";
	public static String RED_MICROCIRCLE = "";
	public static String RED_MYDOCTER = "";
	public static String RED_MYQUESTION = "";
	public static String RED_MY_ATTANTION = "";
	public static String RED_NOTICE = "";
	public static String RED_REPORT = "";
	/** 添加好友验证的偏好文件名 */
	public static String add_friend_verify = "add_friend_verify";

	/* 智能导诊 */
	public static List<SymptomBean> fList = new ArrayList<SymptomBean>();
	public static List<QuestionBean> yList = new ArrayList<QuestionBean>();
	/** 药品筛选的勾选项 */
	public static boolean[] drugs_check = new boolean[5];

	/* 界面栈 */
	public static List<Activity> listActivity = new ArrayList<Activity>();
	/** 药品、药店界面，reBackFirst 关闭 */
	public static List<Activity> aList = new ArrayList<Activity>();
	/** 商城订单界面，reBackShopFirst 关闭 */
	public static List<Activity> shopList = new ArrayList<Activity>();
	/** 讲座群界面 */
	public static List<Activity> exit_groupActivity = new ArrayList<Activity>();
	/** 登录、注册、找回密码界面，登录成功后 stopActivitys 关闭 */
	private final List<Activity> loginActivitys = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Constant 的静态初始化通过 mInstance 读偏好，必须先赋值
		mInstance = this;
		// Interfaces 的地址在其加载时由 HOST 拼成，HOST 要在任何地方用到 Interfaces 之前设置
		Constant.HOST = getString(R.string.server_host);
		// Initialises the singleton ImageLoader once per process with a default configuration
		// built from the application context.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
		// 界面销毁时移出 listActivity（finish 不会立即销毁，exit 的遍历不受影响）
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityDestroyed(Activity activity) {
				// When exit or finishAll has already cleared the list, this remove finds nothing
				// and leaves the list unchanged.
				listActivity.remove(activity);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			@Override
			public void onActivityStarted(Activity activity) {}
			@Override
			public void onActivityResumed(Activity activity) {}
			@Override
			public void onActivityPaused(Activity activity) {}
			@Override
			public void onActivityStopped(Activity activity) {}
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
	}

	public static BaseApplication getInstance() {
		return mInstance;
	}

	/* ------------------------------ 标题栏 ------------------------------ */

	/**
	 * 公共标题栏（public_title）：标题和返回
	 */
	public void setPublicTitle(Activity activity, String title) {
		// Passes a null listener, so the back image finishes the activity unless the activity
		// already gave it a click listener.
		setTitle(activity, title, null, true);
	}

	/**
	 * Resolves the string resource through the activity before delegating.
	 */
	public void setPublicTitle(Activity activity, int titleId) {
		setPublicTitle(activity, activity.getString(titleId));
	}

	/**
	 * 公共标题栏（public_title）
	 * @param backListener 返回图片的点击，null 时关闭界面（界面自己已处理时不变）
	 * @param showBack     是否显示返回图片
	 */
	public void setTitle(Activity activity, String title, View.OnClickListener backListener,
			boolean showBack) {
		((TextView) activity.findViewById(R.id.tv_back_public_title)).setText(title);
		View back = activity.findViewById(R.id.iv_back_public_title);
		back.setVisibility(showBack ? View.VISIBLE : View.GONE);
		// A non-null listener always replaces whatever listener the back view had. The null path
		// keeps an existing listener and adds finishing only when none exists.
		if (backListener != null) {
			back.setOnClickListener(backListener);
		} else {
			finishOnClick(activity, back);
		}
	}

	/**
	 * 公共标题栏（public_title）：只有标题，没有返回
	 * @param rightImage 右侧图片，0 为不显示
	 */
	public void setTitleNoBack(Activity activity, String title, int rightImage) {
		// The back image is hidden, but setTitle still runs finishOnClick on it.
		setTitle(activity, title, null, false);
		// A rightImage of 0 leaves iv_edit_public_title with the visibility its layout gives it.
		if (rightImage != 0) {
			ImageView edit = (ImageView) activity.findViewById(R.id.iv_edit_public_title);
			edit.setImageResource(rightImage);
			edit.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 简单标题栏（public_title_no）：标题和返回
	 */
	public void setTitleNo(Activity activity, String title) {
		((TextView) activity.findViewById(R.id.title_no_tv)).setText(title);
		// This bar has no visibility switch, so its back image always keeps its layout visibility
		// and always gets the finish-on-click fallback.
		finishOnClick(activity, activity.findViewById(R.id.back_no_iv));
	}

	public void setTitleNo(Activity activity, int titleId) {
		setTitleNo(activity, activity.getString(titleId));
	}

	/**
	 * 界面没有自己处理返回图片的点击时，点击关闭界面
	 */
	private void finishOnClick(final Activity activity, View back) {
		// The activity's own listener is kept only if it was set before the title call. Calling a
		// title method twice does not stack listeners, because the second call sees the first
		// listener.
		if (!back.hasOnClickListeners()) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}

	/* ------------------------------ 红点 ------------------------------ */

	/**
	 * 根据“我”页面各项的红点，得出底部“我”的红点 message_red 并保存
	 */
	public static void judgeAllRedMessage() {
		// Only the seven "我" page items count. red_clinic, red_my_attantion and
		// red_Msg_microcircle_vsun never turn on the bottom dot.
		message_red = red_Msg_doctor_vsun || red_Msg_hospital_vsun || red_Msg_dicalrec_vsun
				|| red_Msg_report_vsun || red_Msg_notice_vsun || red_Msg_my_quetion_vsun
				|| red_Msg_onself_doctor_vsun;
		// Writes to the preference file named by RED, which is assigned at login. The flag is
		// stored as "1" or "0" under the key "red".
		FDSharedPreferencesUtil.save(mInstance, RED, "red", message_red ? "1" : "0");
	}

	/**
	 * 退出登录：清除内存中的红点标识（偏好中的按账号保留）
	 */
	public void initAllRedMessage() {
		// Clears memory only; the per-account preference files keep their saved "red" values.
		message_red = false;
		red_clinic = false;
		red_my_attantion = false;
		red_Msg_doctor_vsun = false;
		red_Msg_notice_vsun = false;
		red_Msg_microcircle_vsun = false;
		red_Msg_report_vsun = false;
		red_Msg_dicalrec_vsun = false;
		red_Msg_hospital_vsun = false;
		red_Msg_my_quetion_vsun = false;
		red_Msg_onself_doctor_vsun = false;
	}

	/**
	 * 让 FoundReceiver 查询电子报告、病历是否有更新
	 */
	public static void sendRequestBroastCase() {
		// The explicit component Intent is delivered only to FoundReceiver in this package.
		mInstance.sendBroadcast(new Intent(mInstance, FoundReceiver.class));
	}

	/**
	 * 收到医生的消息：咨询条数加一
	 */
	public void updateCountMessage() {
		// The counter key joins ADVICE_COUNT_DOC with the stored member_ids value, so each account
		// keeps its own count.
		String key = Constant.ADVICE_COUNT_DOC
				+ FDSharedPreferencesUtil.get(this, Constant.spName, "member_ids");
		String count = FDSharedPreferencesUtil.get(this, Constant.spName, key).trim();
		// An empty stored value counts as 0, so the first message saves "1" and a stored "4"
		// becomes "5". A non-numeric value makes parseInt throw NumberFormatException, which is
		// not caught here.
		int n = "".equals(count) ? 0 : Integer.parseInt(count);
		FDSharedPreferencesUtil.save(this, Constant.spName, key, (n + 1) + "");
	}

	/**
	 * 已登录时启动聊天服务 XXService（清单中的 action connectionChatService），聊天（XMPP）掉线则由它重新登录
	 */
	public void connectionChatService() {
		if (LoginSign) {
			// setPackage limits the implicit action Intent to this app, which the platform
			// requires for starting services by action from Android 5.0 onward.
			startService(new Intent("connectionChatService").setPackage(getPackageName()));
		}
	}

	/* ------------------------------ 界面栈 ------------------------------ */

	public void addActivitys(Activity activity) {
		loginActivitys.add(activity);
	}

	public void stopActivitys() {
		// Finishes and clears, so a later exit does not finish the login screens again.
		finishAll(loginActivitys);
	}

	/**
	 * 关闭药品、药店的各个界面
	 */
	public static void reBackFirst() {
		finishAll(aList);
	}

	/**
	 * 关闭商城订单的各个界面
	 */
	public static void reBackShopFirst() {
		finishAll(shopList);
	}

	/**
	 * 关闭所有界面
	 */
	public void exit() {
		// Each list is finished and cleared in turn. An activity held in several lists gets finish
		// called once for each list.
		finishAll(listActivity);
		finishAll(aList);
		finishAll(shopList);
		finishAll(exit_groupActivity);
		finishAll(loginActivitys);
	}

	/**
	 * clear runs after every finish call. The destroy callback that also removes from listActivity
	 * fires later, so it never changes the list during this loop.
	 */
	private static void finishAll(List<Activity> activities) {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	/* ------------------------------ 定位 ------------------------------ */

	/**
	 * 定位一次，结果保存到偏好 CalreTo：LatiTude、LonGitude、loc_city（省）、loc_cityName（市）
	 */
	public void locationCity() {
		// Each call builds its own client, so overlapping calls run independent fixes, each
		// writing the same preference keys.
		final LocationClient client = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks the location library for latitude and longitude in its own coordinate
		// system.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopping on the first callback makes the request one-shot, whatever the result
				// type.
				client.stop();
				// Any result other than a GPS or network fix, such as a failure code, returns
				// without touching the saved position.
				if (location.getLocType() != BDLocation.TypeGpsLocation
						&& location.getLocType() != BDLocation.TypeNetWorkLocation) {
					return;
				}
				// Coordinates are stored as their default double string, e.g. 39.93 is saved as
				// "39.93".
				FDSharedPreferencesUtil.save(mInstance, Constant.spName, Constant.LatiTude,
						location.getLatitude() + "");
				FDSharedPreferencesUtil.save(mInstance, Constant.spName, Constant.LonGitude,
						location.getLongitude() + "");
				// A null province or city keeps the previously saved value rather than clearing
				// it.
				if (location.getProvince() != null) {
					FDSharedPreferencesUtil.save(mInstance, Constant.spName, "loc_city",
							location.getProvince());
				}
				if (location.getCity() != null) {
					FDSharedPreferencesUtil.save(mInstance, Constant.spName, "loc_cityName",
							location.getCity());
				}
			}
		});
		client.start();
	}

	/* ------------------------------ 本地消息（xmessage.db） ------------------------------ */

	/**
	 * 保存与好友或群的最后一条消息（消息列表的一行，按 friend_id 更新）。
	 * map 可以是聊天消息（message、add_time、friend_name、account、friend_head/sender_thumb），
	 * 也可以是消息列表的一行（content、publish_date、name、phone）；map 中没有的项保持原值
	 */
	public void saveLastFriendDb(HashMap<String, Object> map) {
		// Creates the conversation row when none exists for this friend_id and the current
		// member_id.
		saveFriend(map, true);
	}

	/**
	 * @param create 没有该会话时是否新建
	 */
	private void saveFriend(HashMap<String, Object> map, boolean create) {
		try {
			DbUtils db = XutilsDB.getInstance(this);
			String friend_id = DataUtils.getString(map, "friend_id");
			FriendUser user = db.findFirst(friendSelector(friend_id));
			boolean isNew = user == null;
			if (isNew) {
				// Updates that only change an existing row, such as marking it read, leave the
				// database untouched when the conversation does not exist.
				if (!create) {
					return;
				}
				user = new FriendUser();
				user.setFriend_id(friend_id);
				// New rows take member_id from the static field at the time of the call. Saving
				// before login assigns it would file the row under whatever value it held then.
				user.setMember_id(member_id);
			}
			String value;
			// Only keys present in the map overwrite a field; absent keys keep the stored value.
			// For example, updateMesState passes only friend_id and state, so only the state
			// becomes "1".
			if ((value = value(map, "msg_type")) != null) user.setMsg_type(value);
			if ((value = value(map, "add_time", "publish_date")) != null) user.setAdd_time(value);
			if ((value = value(map, "message", "content")) != null) user.setMessage(value);
			if ((value = value(map, "state")) != null) user.setState(value);
			if ((value = value(map, "title")) != null) user.setTitle(value);
			if ((value = value(map, "pic")) != null) user.setPic(value);
			if ((value = value(map, "voice")) != null) user.setVoice(value);
			if ((value = value(map, "account", "phone")) != null) user.setAccount(value);
			if ((value = value(map, "friend_head", "sender_thumb")) != null) user.setFriend_head(value);
			if ((value = value(map, "friend_name", "name")) != null) user.setFriend_name(value);
			// The group id is stored in the message_table column.
			if ((value = value(map, "group_id")) != null) user.setMessage_table(value);
			if (isNew) {
				db.save(user);
			} else {
				db.update(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * map 中第一个存在的键的值，都不存在时为 null
	 */
	private static String value(HashMap<String, Object> map, String... keys) {
		// Keys are tried in the order given, so in a call like value(map, "add_time",
		// "publish_date") a chat message's add_time wins when both keys are present.
		for (String key : keys) {
			if (map.containsKey(key)) {
				// A key that is present still returns a value even when its mapped object is null,
				// because containsKey alone decides the match.
				return DataUtils.getString(map.get(key));
			}
		}
		return null;
	}

	private static Selector friendSelector(String friend_id) {
		return Selector.from(FriendUser.class).where("friend_id", "=", friend_id)
				.and(WhereBuilder.b("member_id", "=", member_id));
	}

	/**
	 * 删除与某位好友或某个群的会话（消息列表的一行）
	 */
	public void deleteOneMsg(String friend_id) {
		try {
			DbUtils db = XutilsDB.getInstance(this);
			// findAll and a delete per row remove every matching row, including duplicates.
			List<FriendUser> users = db.findAll(friendSelector(friend_id));
			if (users != null) {
				for (FriendUser user : users) {
					db.delete(user);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 会话标为已读
	 */
	public void updateMesState(String friend_id) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("friend_id", friend_id);
		map.put("state", "1");
		// create is false, so marking an unknown conversation read does not insert an empty row.
		saveFriend(map, false);
	}

	/**
	 * 群改名后更新会话的名称
	 */
	public void updateGroupName(String roomJid, String name) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("friend_id", roomJid);
		map.put("friend_name", name);
		saveFriend(map, false);
	}

	/**
	 * 保存一条群消息，并更新消息列表中该群的会话
	 * @return 消息的 id
	 */
	public int saveGroupChatMassege(HashMap<String, Object> map) {
		GroupMassegeEntity entity = new GroupMassegeEntity();
		entity.setRoom_id(DataUtils.getString(map, "room_id"));
		entity.setRoom_name(DataUtils.getString(map, "room_name"));
		// The map's groupName is stored in Standby1, and groupAvatarUrl is stored in Standby3
		// below.
		entity.setStandby1(DataUtils.getString(map, "groupName"));
		entity.setMsg_id(DataUtils.getString(map, "msg_id"));
		entity.setMember_id(DataUtils.getString(map, "member_id"));
		entity.setAccount(DataUtils.getString(map, "account"));
		entity.setAdd_time(DataUtils.getString(map, "add_time"));
		entity.setMsg_type(DataUtils.getString(map, "msg_type"));
		entity.setMessage(DataUtils.getString(map, "message"));
		entity.setPic(DataUtils.getString(map, "pic"));
		entity.setVoice(DataUtils.getString(map, "voice"));
		entity.setTitle(DataUtils.getString(map, "title"));
		entity.setState(DataUtils.getString(map, "state"));
		entity.setSender_head(DataUtils.getString(map, "sender_head"));
		entity.setSender_name(DataUtils.getString(map, "sender_name"));
		entity.setSender_id(DataUtils.getString(map, "sender_id"));
		entity.setStandby2(DataUtils.getString(map, "standby2"));
		entity.setStandby3(DataUtils.getString(map, "groupAvatarUrl"));
		entity.setRef_state(DataUtils.getString(map, "ref_state"));
		entity.setVoice_time(DataUtils.getString(map, "voice_time"));
		entity.setVoice_read(DataUtils.getString(map, "voice_read"));
		entity.setGroupId(DataUtils.getString(map, "group_id"));
		try {
			// saveBindingId assigns the generated id back to the entity, which getId returns
			// below. If the save throws, the exception is only printed and getId returns whatever
			// id the entity already held.
			XutilsDB.getInstance(this).saveBindingId(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// map 的 title 是消息的，不能改会话的置顶
		HashMap<String, Object> last = new HashMap<String, Object>(map);
		last.remove("title");
		// The conversation is keyed by the map's friend_id and is created if missing, even when
		// the message insert above failed.
		saveLastFriendDb(last);
		return entity.getId();
	}

	/**
	 * 保存与某位医生的最后一条咨询消息（我的咨询列表，每位医生一行）
	 */
	public void saveXDbutils(HashMap<String, Object> map, Context context) {
		try {
			// Uses the passed context rather than this, and reads member_id from the map rather
			// than the static field.
			DbUtils db = XutilsDB.getInstance(context);
			String doc_id = DataUtils.getString(map, "doc_id");
			String member = DataUtils.getString(map, "member_id");
			User user = db.findFirst(Selector.from(User.class).where("doc_id", "=", doc_id)
					.and(WhereBuilder.b("member_id", "=", member)));
			if (user != null) {
				// Deleting and then inserting keeps exactly one row per doctor and member pair.
				db.delete(user);
			}
			user = new User();
			// A non-numeric doc_id throws NumberFormatException here; the catch prints it and no
			// new row is saved.
			user.setDoc_id(Integer.parseInt(doc_id));
			user.setMember_id(member);
			user.setMsg_type(DataUtils.getString(map, "msg_type"));
			user.setAdd_time(DataUtils.getString(map, "add_time"));
			user.setMessage(DataUtils.getString(map, "message"));
			user.setPic(DataUtils.getString(map, "pic"));
			user.setVoice(DataUtils.getString(map, "voice"));
			user.setAccount(DataUtils.getString(map, "account"));
			user.setSender_thumb(DataUtils.getString(map, "doc_head"));
			user.setName(DataUtils.getString(map, "doc_name"));
			db.save(user);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 时间（毫秒）显示为 yyyy-MM-dd HH:mm
	 */
	public static String getCurrentTime(long time) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. The
		// time is in milliseconds and shown in the device time zone, with zero padding, so 9:05
		// shows as 09:05.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}
}
