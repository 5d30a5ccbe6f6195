/*
 * Drives the "me" tab screen. It shows either the signed-in member's nickname and avatar or a
 * sign-in prompt, sends a tap on each row to another activity, and keeps a red badge on each row
 * in step with flags held in BaseApplication. onCreateView inflates the layout and has xUtils
 * inject the annotated views and bind onclick. onResume then redraws the header through showView,
 * copies the login state into loging and redraws every badge through setRedMessage. The static
 * badge setters share the badge views and the BaseApplication flags as static state, so other
 * classes can call them without a reference to this fragment.
 */
package com.norterix.net.microsearchclient.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.norterix.net.calreto.vsunshop.MyOrderActivity;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.StateActivity;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.custom.ExitDialog;
import com.norterix.net.microsearchclient.familymember.FamilyMemberActivity;
import com.norterix.net.microsearchclient.hospital.project.Attention;
import com.norterix.net.microsearchclient.hospital.project.Collect;
import com.norterix.net.microsearchclient.oneselfdoctor.ConsultDoctorActivity;
import com.norterix.net.microsearchclient.oneselfdoctor.OneSelfDoctorActivity;
import com.norterix.net.microsearchclient.personalcenter.ElectronReportActivity;
import com.norterix.net.microsearchclient.personalcenter.ElectronicMedicalActivity;
import com.norterix.net.microsearchclient.personalcenter.MsgActivity;
import com.norterix.net.microsearchclient.personalcenter.MyInforActivity;
import com.norterix.net.microsearchclient.personalcenter.ShareVsunActivity;
import com.norterix.net.microsearchclient.personalcenter.UserAskListActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.registlogin.RegistActivity;
import com.norterix.net.microsearchclient.smack.SmackImpl;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.view.CircleImageView;
import com.norterix.net.microsearchclient.wealthsystem.VsunWalletActivity;

import java.lang.reflect.Method;

public class NewMeFragment extends Fragment {
	/**
	 * Root view inflated in onCreateView; the parameter of the same name in onclick shadows it
	 * there.
	 */
	View view;

	@ViewInject(R.id.iv_head)
	private CircleImageView mHead;

	@ViewInject(R.id.nickname)
	private TextView mNickName;
	@ViewInject(R.id.rl_me_08)
	private RelativeLayout exit;  //退出
	@ViewInject(R.id.rl_me_guide)
	private RelativeLayout rl_me_guide;  //引导页

	@ViewInject(R.id.rl_unlogined)
	private RelativeLayout rlUngined;
	@ViewInject(R.id.iv_right)
	private ImageView iv_right;
	
	@ViewInject(R.id.title)
	TextView title ;
	/**
	 * The badge views are static so that the static setters below can reach them. They are null
	 * until ViewUtils.inject runs in onCreateView, which is why every setter checks for null
	 * first.
	 */
	@ViewInject(R.id.red_Msg_doctor_vsun)
	private static  TextView red_Msg_doctor_vsun ;
	
	@ViewInject(R.id.red_Msg_doctor_vsun6)
	private static  TextView red_Msg_doctor_vsun6 ;
	@ViewInject(R.id.red_Msg_dicalrec_vsun)
	private static  TextView red_Msg_dicalrec_vsun ;
	@ViewInject(R.id.red_Msg_report_vsun)
	private static  TextView red_Msg_report_vsun ;
	@ViewInject(R.id.red_Msg_notice_vsun)
	private static  TextView red_Msg_notice_vsun ;
	@ViewInject(R.id.red_Msg_myQuestion_vsun)
	private static  TextView red_Msg_myQuestion_vsun ;
	@ViewInject(R.id.red_Msg_onself_doctor_vsun)
	private static  TextView red_Msg_onself_doctor_vsun ;

	/**
	 * Holds "true" or "false", copied from BaseApplication.LoginSign on each onResume. Every login
	 * check in onclick compares against it, so onclick depends on onResume having run at least
	 * once.
	 */
	private String loging;

	/**
	 * Avatar path read by showView and passed to MyInforActivity as "top_path" when the head is
	 * tapped.
	 */
	private String headsString;

	FDImageLoader fdImageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_new_me, container, false);
		// Fills every @ViewInject field, the static badge views included, and binds onclick to the
		// listed ids. Without this call the fields stay null and the badge setters leave their
		// views alone.
		ViewUtils.inject(this, view);
		fdImageLoader = FDImageLoader.getInstance(getActivity());
		// The loader is a shared instance obtained through getInstance; these settings are applied
		// to it each time the view is created.
		fdImageLoader.setImageSubDirInSDCard("CalreTo");
		fdImageLoader.setBitmapShow(true);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// showView reads LoginSign itself, so the header is already correct before loging is
		// refreshed below.
		showView();
		if(BaseApplication.LoginSign){
			loging ="true";
		}else{
			loging="false";
		}
		// Runs after loging is set, so the badges match the login state read on this resume.
		setRedMessage();
	}
	
	
	/**
	 * Chooses the header state from BaseApplication.LoginSign. Signed in hides the sign-in block
	 * and right arrow and shows the exit row and nickname. Signed out does the reverse and clears
	 * the avatar by passing an empty path.
	 */
	public void showView(){

		if (BaseApplication.LoginSign) {
			rlUngined.setVisibility(View.GONE);
			exit.setVisibility(View.VISIBLE);
			mNickName.setVisibility(View.VISIBLE);
			iv_right.setVisibility(View.GONE);

		String nickname = FDSharedPreferencesUtil.get(getActivity(),
				"CalreTo", "member_nicknames");
		// A missing nickname in the CalreTo preferences becomes empty text, so the previous text
		// is not left on screen.
		if (nickname != null) {
			mNickName.setText(nickname);
		} else {
			mNickName.setText("");
		}
		
			headsString = FDSharedPreferencesUtil.get(getActivity(),
					"CalreTo", "member_head_thumbnail");
		// A missing thumbnail becomes the empty string, so displayImage and the "top_path" extra
		// never receive null.
		if (headsString == null) {
			headsString = "";
		}
		fdImageLoader.displayImage(headsString, mHead);
		} else {
			rlUngined.setVisibility(View.VISIBLE);
			exit.setVisibility(View.GONE);
			mNickName.setVisibility(View.GONE);
			iv_right.setVisibility(View.VISIBLE);
			fdImageLoader.displayImage("", mHead);
		}
	}

	/**
	 * Single handler for every tappable row. Most account rows follow one rule: if loging is
	 * "true", open the target screen, otherwise open LoginActivity.
	 */
	@OnClick({R.id.login, R.id.iv_head, R.id.registe, R.id.rl_me_01,
			R.id.rl_me_02, R.id.rl_me_03, R.id.rl_me_04, R.id.rl_me_05,
			R.id.rl_me_06, R.id.rl_me_07, R.id.rl_me_08, R.id.rl_me_09,
			R.id.rl_me_10, R.id.rl_me_11, R.id.rl_me_12, R.id.rl_me_13,
			R.id.rl_me_14, R.id.rl_me_15,R.id.rl_me_wealth,R.id.rl_me_guide})
	public void onclick(View view) {

		switch (view.getId()) {
		case R.id.login:
			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			// Started through the host activity, so the result for request code 1 goes to the
			// activity's onActivityResult and not to this fragment's.
			getActivity().startActivityForResult(loginIntent, 1);
			break;
		case R.id.iv_head:
			if(loging.equals("true")){
				Intent intent = new Intent(getActivity(),MyInforActivity.class);
				intent.putExtra("top_path", headsString);
				// Started from the fragment, so the result for request code 12 comes back to this
				// fragment's onActivityResult.
				startActivityForResult(intent, 12);
			}else{
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case R.id.registe:
			startActivity(new Intent(getActivity(), RegistActivity.class));
			break;
		case R.id.rl_me_01: // 家庭成员
			if(loging.equals("true")){
			startActivity(new Intent(getActivity(), FamilyMemberActivity.class));
		}else{
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
			break;
		case R.id.rl_me_02: // 我的关注
			if(loging.equals("true")){
			startActivity(new Intent(getActivity(), Attention.class));
		}else{
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
			break;
		case R.id.rl_me_03: // 我的医生
			if(loging.equals("true")){
			// Badge rows clear in this order. If the flag was set, save "0" under the row's
			// preference file so the badge stays cleared after a restart. Then open the screen,
			// drop the in-memory flag, redraw this row's badge and let judgeAllRedMessage
			// recompute the combined indicator.
			if(BaseApplication.red_Msg_onself_doctor_vsun){
				FDSharedPreferencesUtil.save(BaseApplication.mInstance,BaseApplication.RED_MYDOCTER,"red","0");
			}
			startActivity(new Intent(getActivity(), OneSelfDoctorActivity.class));
			BaseApplication.red_Msg_onself_doctor_vsun = false;
			setMyDocterRedVisibility();
			BaseApplication.judgeAllRedMessage();
		}else{
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
			break;
		case R.id.rl_me_04: // 我的问题
			if(loging.equals("true")){
			// Same clear-and-redraw sequence, driven by red_Msg_my_quetion_vsun.
			if(BaseApplication.red_Msg_my_quetion_vsun){
				FDSharedPreferencesUtil.save(BaseApplication.mInstance,BaseApplication.RED_MYQUESTION,"red","0");
			}
			startActivity(new Intent(getActivity(), UserAskListActivity.class));
			BaseApplication.red_Msg_my_quetion_vsun = false;
			setMyQuestionRedVisibility();
			BaseApplication.judgeAllRedMessage();
		}else{
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
			break;
		case R.id.rl_me_05: // 咨询医生
			if(loging.equals("true")){
			if(BaseApplication.red_Msg_doctor_vsun){
				FDSharedPreferencesUtil.save(BaseApplication.mInstance,BaseApplication.RED_DOCTOR,"red","0");
			}
			
			startActivity(new Intent(getActivity(), ConsultDoctorActivity.class));
			BaseApplication.red_Msg_doctor_vsun = false;
			setDoctorRedVisibility();
			BaseApplication.judgeAllRedMessage();
		}else{
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
			break;
		case R.id.rl_me_06:// 我的医院
			if(loging.equals("true")){
			if(BaseApplication.red_Msg_hospital_vsun){
				FDSharedPreferencesUtil.save(BaseApplication.mInstance,BaseApplication.RED_HOSPITAL,"red","0");
			}
			startActivity(new Intent(getActivity(), ConsultDoctorActivity.class));
			BaseApplication.red_Msg_hospital_vsun = false;
			setHospitalRedVisibility();
			BaseApplication.judgeAllRedMessage();
	
		}else{
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
			break;
		case R.id.rl_me_07:
			// Opens without any login check.
			startActivity(new Intent(getActivity(), StateActivity.class));
			break;
		case R.id.rl_me_08:// 退出
			// Only shows a confirmation dialog; nothing is cleared until the user confirms.
			loginOut();
			break;
		case R.id.rl_me_wealth: //钱包
			if(loging.equals("true")) {
				startActivity(new Intent(getActivity(),VsunWalletActivity.class));
			}else{
				startActivity(new Intent(getActivity(),LoginActivity.class));
			}
			break;
		case R.id.rl_me_guide: //引导页
			// Writes "true" into nine separate preference files, one key each. These writes happen
			// whether or not the user is signed in.
			FDSharedPreferencesUtil.save(getActivity(), "guide",
					"guidekey", "true");
			FDSharedPreferencesUtil.save(getActivity(), "guidefirst",
					"guidefirstkey", "true");
			FDSharedPreferencesUtil.save(getActivity(), "guidefirst_rel",
					"guidefirstkey_rel", "true");
			FDSharedPreferencesUtil.save(getActivity(), "guidefirst_free",
					"guidefirstkey_free", "true");
			FDSharedPreferencesUtil.save(getActivity(), "guidefirst_freeq",
					"guidefirstkey_freeq", "true");
			FDSharedPreferencesUtil.save(getActivity(), "guidefirst_bar",
					"guidefirstkey_bar", "true");
			FDSharedPreferencesUtil.save(getActivity(), "guidefirst_barq",
					"guidefirstkey_barq", "true");
			FDSharedPreferencesUtil.save(getActivity(), "guidefirst_circle",
					"guidefirstkey_circle", "true");
			FDSharedPreferencesUtil.save(getActivity(), "guidefirst_circleq",
					"guidefirstkey_circleq", "true");


			if(loging.equals("true")) {
				try {
					// Both guide flags are reset before the tab switch that follows.
					BaseApplication.guide_bar =false;
					BaseApplication.guide_circle = false;
					// The host's methods are looked up by name with getDeclaredMethod, which finds
					// only methods declared on that exact class, not inherited ones. If either
					// method is missing, the exception is printed and the remaining steps,
					// including showing img_rel, are skipped.
					Class<?> NewMeFragmentActivity = getActivity().getClass();
					Method mm = NewMeFragmentActivity.getDeclaredMethod("changeAlpha", int.class);
					// Both methods are called with 0: changeAlpha first, then setTabSelection.
					mm.invoke(getActivity(), 0);

					Method m = NewMeFragmentActivity.getDeclaredMethod("setTabSelection", int.class);
					m.invoke(getActivity(), 0);
					NewMainFragmentActivity.img_rel.setVisibility(View.VISIBLE);
				}catch (Exception e) {
					e.printStackTrace();
				}

			}else{
				startActivity(new Intent(getActivity(),LoginActivity.class));
			}
			break;
		case R.id.rl_me_09:// 我的收藏
			if(loging.equals("true")){
			startActivity(new Intent(getActivity(), Collect.class));
		}else{
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
			break;
		case R.id.rl_me_10:// 我的订单
			if(loging.equals("true")){
			startActivity(new Intent(getActivity(), MyOrderActivity.class));
		}else{
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
			break;
		case R.id.rl_me_11:// 我的通知
			if(loging.equals("true")){
			if(BaseApplication.red_Msg_notice_vsun){
				FDSharedPreferencesUtil.save(BaseApplication.mInstance,BaseApplication.RED_NOTICE,"red","0");
			}
			startActivity(new Intent(getActivity(), MsgActivity.class));
			BaseApplication.red_Msg_notice_vsun = false;
			setNoticeRedVisibility();
			BaseApplication.judgeAllRedMessage();
		}else{
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
			break;
		case R.id.rl_me_12:// 电子病历
			if(loging.equals("true")){
			if(BaseApplication.red_Msg_dicalrec_vsun){
				FDSharedPreferencesUtil.save(BaseApplication.mInstance,BaseApplication.RED_MEDICAL_RECORD,"red","0");
			}
			startActivity(new Intent(getActivity(),ElectronicMedicalActivity.class));
			BaseApplication.red_Msg_dicalrec_vsun = false;
			setDicalrecRedVisibility();
			BaseApplication.judgeAllRedMessage();
		}else{
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
			break;
		case R.id.rl_me_13:// 电子报告单
			if(loging.equals("true")){
			// Same sequence for the report badge: save "0", open, clear the flag, redraw,
			// recompute.
			if(BaseApplication.red_Msg_report_vsun){
				FDSharedPreferencesUtil.save(BaseApplication.mInstance,BaseApplication.RED_REPORT,"red","0");
			}
			startActivity(new Intent(getActivity(),ElectronReportActivity.class));
			BaseApplication.red_Msg_report_vsun = false;
			setReportRedVisibility();
			BaseApplication.judgeAllRedMessage();
		}else{
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
			break;
		case R.id.rl_me_14:// 分享
			startActivity(new Intent(getActivity(), ShareVsunActivity.class));
			break;
		case R.id.rl_me_15:
			// Acts only when signed out; a tap from a signed-in user does nothing.
			if(!loging.equals("true")){
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a confirm/cancel dialog. Only the positive button changes state, and it tears down
	 * the session in a fixed order.
	 */
	private void loginOut() {
		ExitDialog.Builder eBuilder = new ExitDialog.Builder(getActivity());
		eBuilder.setMessage("是否退出当前应用");
		eBuilder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Clears the saved login flags, item id and token in the CalreTo
						// preferences, then the in-memory member fields, so both a later start and
						// the other screens see the user as signed out.
						FDSharedPreferencesUtil.save(getActivity(), "CalreTo", "loging",
								"false");
						FDSharedPreferencesUtil.save(getActivity(), "CalreTo", "login", "no");
						FDSharedPreferencesUtil.save(getActivity(), "CalreTo", "items_id", "");
						
						FDSharedPreferencesUtil.save(getActivity(), "CalreTo", "tokens", "");
						Constant.AGE = "";
						Constant.SEX = "";
						BaseApplication.member_head_thumbnail ="";
						BaseApplication.member_nickname ="";
						BaseApplication.member_id = "";
						BaseApplication.phoneNum = "";
						// LoginSign must be false before showView runs further down, or the header
						// would redraw in the signed-in state.
						BaseApplication.LoginSign = false;
					    // The flags are reset first, so setRedMessage then hides every badge whose
					    // flag was cleared.
					    BaseApplication.mInstance.initAllRedMessage();
				        setRedMessage();
						// Chat logout goes through the service held by NewMainFragmentActivity,
						// with this fragment's activity as context.
						SmackImpl mSmackable= new SmackImpl(NewMainFragmentActivity.mXxService,getActivity());
						mSmackable.logout1();
						// Session cookies are removed from both the platform WebView cookie store
						// and the Tencent X5 cookie store.
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.removeSessionCookie();
						com.tencent.smtt.sdk.CookieManager cookie = com.tencent.smtt.sdk.CookieManager.getInstance();
						cookie.removeSessionCookie();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Resets shared chat state in BaseApplication: the flag is set to true and
						// the joined group list is emptied.
						BaseApplication.OpenfireLoginSign = true;
						BaseApplication.mul_jionGroupList.clear();
						 // Ends the Umeng analytics account link for this device.
						 MobclickAgent.onProfileSignOff();

						// The signed-out header is drawn here; then the dialog is dismissed, the
						// main activity's message badge is refreshed and NewVsunFragment reloads
						// its data.
						showView();
						dialog.dismiss();
						NewMainFragmentActivity.setMessageRedVisibility();
						NewVsunFragment.getNewVsunFragment().loadData();
						onDestroy();
						
					}
				});
		// Cancel only dismisses the dialog; no state changes.
		eBuilder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		eBuilder.create().show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 2 paired with result code 12 redraws the header. For example, (2, 12)
		// calls showView, while (12, 12) or (2, 0) fall through and do nothing.
		switch (requestCode) {
		case 2:
			if (resultCode == 12) {
				showView();
			}
			break;
		}
	}

	/**
	 * Shows the consult badge when BaseApplication.red_Msg_doctor_vsun is true and hides it
	 * otherwise. If the view has not been injected yet, it does nothing at all, so the method can
	 * be called at any time. Both branches end by recomputing the combined badge.
	 */
	public static  void setDoctorRedVisibility(){
		if(BaseApplication.red_Msg_doctor_vsun&&red_Msg_doctor_vsun!=null ){
			red_Msg_doctor_vsun.setVisibility(View.VISIBLE);
			BaseApplication.judgeAllRedMessage();
		}else if(red_Msg_doctor_vsun!=null){
			red_Msg_doctor_vsun.setVisibility(View.GONE);
			BaseApplication.judgeAllRedMessage();
		}
	}
	
	/**
	 * Same rule, driven by red_Msg_hospital_vsun and drawn on the red_Msg_doctor_vsun6 view.
	 */
	public static  void setHospitalRedVisibility(){
		if(BaseApplication.red_Msg_hospital_vsun&&red_Msg_doctor_vsun6!=null){
			red_Msg_doctor_vsun6.setVisibility(View.VISIBLE);
			BaseApplication.judgeAllRedMessage();
		}else if(red_Msg_doctor_vsun6!=null){
			red_Msg_doctor_vsun6.setVisibility(View.GONE);
			BaseApplication.judgeAllRedMessage();
		}
	}
	
	
	/**
	 * Same rule for the red_Msg_dicalrec_vsun flag and view.
	 */
	public static  void setDicalrecRedVisibility(){
		if(BaseApplication.red_Msg_dicalrec_vsun&&red_Msg_dicalrec_vsun!=null){
			red_Msg_dicalrec_vsun.setVisibility(View.VISIBLE);
			BaseApplication.judgeAllRedMessage();
		}else if(red_Msg_dicalrec_vsun!=null){
			red_Msg_dicalrec_vsun.setVisibility(View.GONE);
			BaseApplication.judgeAllRedMessage();
		}
	}

	/**
	 * Same rule for the report flag and view.
	 */
	public static  void setReportRedVisibility(){
		if(BaseApplication.red_Msg_report_vsun&&red_Msg_report_vsun!=null){
			red_Msg_report_vsun.setVisibility(View.VISIBLE);
			BaseApplication.judgeAllRedMessage();
		}else if(red_Msg_report_vsun!=null){
			red_Msg_report_vsun.setVisibility(View.GONE);
			BaseApplication.judgeAllRedMessage();
		}
	}
	
	/**
	 * Same rule for the notice flag and view.
	 */
	public static  void setNoticeRedVisibility(){
		if(BaseApplication.red_Msg_notice_vsun&&red_Msg_notice_vsun!=null){
			red_Msg_notice_vsun.setVisibility(View.VISIBLE);
			BaseApplication.judgeAllRedMessage();
		}else if(red_Msg_notice_vsun!=null){
			red_Msg_notice_vsun.setVisibility(View.GONE);
			BaseApplication.judgeAllRedMessage();
		}
	}
	/**
	 * Same rule; the flag is spelled red_Msg_my_quetion_vsun while the view is
	 * red_Msg_myQuestion_vsun.
	 */
	public static  void setMyQuestionRedVisibility(){
		if(BaseApplication.red_Msg_my_quetion_vsun&&red_Msg_myQuestion_vsun!=null){
			red_Msg_myQuestion_vsun.setVisibility(View.VISIBLE);
			BaseApplication.judgeAllRedMessage();
		}else if(red_Msg_myQuestion_vsun!=null){
			red_Msg_myQuestion_vsun.setVisibility(View.GONE);
			BaseApplication.judgeAllRedMessage();
		}
	}
	/**
	 * Same rule for red_Msg_onself_doctor_vsun.
	 */
	public static  void setMyDocterRedVisibility(){
		if(BaseApplication.red_Msg_onself_doctor_vsun&&red_Msg_onself_doctor_vsun!=null){
			red_Msg_onself_doctor_vsun.setVisibility(View.VISIBLE);
			BaseApplication.judgeAllRedMessage();
		}else if(red_Msg_onself_doctor_vsun!=null){
			red_Msg_onself_doctor_vsun.setVisibility(View.GONE);
			BaseApplication.judgeAllRedMessage();
		}
	}
	
	/**
	 * Redraws all seven row badges, then NewVsunFragment's microcircle badge, and recomputes the
	 * combined indicator once more at the end. If any call throws, the exception is printed and
	 * the calls after it in this list are skipped.
	 */
	private void setRedMessage(){
		try {
		setDoctorRedVisibility();
		setHospitalRedVisibility();
		setDicalrecRedVisibility();
		setReportRedVisibility();
		setNoticeRedVisibility();
		setMyQuestionRedVisibility();
		setMyDocterRedVisibility();
		NewVsunFragment.setMicrocircleRedVisibility();
		BaseApplication.judgeAllRedMessage();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
