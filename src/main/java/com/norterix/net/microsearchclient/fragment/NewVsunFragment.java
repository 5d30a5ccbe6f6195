/*
 * Drives a home-screen tab that fetches one index response and fills its sections from it: an
 * auto-advancing banner pager, a strip of circle-bar cards, "speaking now" and speech-notice rows,
 * hot and followed circles, and an article list. onCreateView keeps the root view and inflater.
 * onActivityCreated then binds views (setView), builds the banner header (addHeadView) and calls
 * loadData. The reply reaches mHandler, which splits it into seven lists and calls setData, the
 * one place every section is redrawn. A Handler posting run every changeTime ms advances the
 * banner while isScroller stays true. Static fields hold the shared instance and two badge views
 * so static methods can update them.
 */
package com.norterix.net.microsearchclient.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.norterix.net.calreto.operationcircle.HealthKownAdaper;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.appointment.VsunAppointmentActivity;
import com.norterix.net.microsearchclient.banner.viewpage_anime.RotateDownPageTransformer;
import com.norterix.net.microsearchclient.circlebar.CircleBarCommentActivity;
import com.norterix.net.microsearchclient.circlebar.CircleBarMainActivity;
import com.norterix.net.microsearchclient.circlebar.CirclebarCategoryActivity;
import com.norterix.net.microsearchclient.clinic.ClinicMainActivity;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.findanswer.QuickQuestionActivity;
import com.norterix.net.microsearchclient.hospital.HospitalDetailActivity;
import com.norterix.net.microsearchclient.hospital.HospitalMainActivity;
import com.norterix.net.microsearchclient.knowledge.IntelligentDoctorActivity;
import com.norterix.net.microsearchclient.pharmacist.CommonUtils;
import com.norterix.net.microsearchclient.refreshanim.PullToRefreshView;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.speech.SpeechActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.PixelUtil;
import com.norterix.net.microsearchclient.view.ListViewX;
import com.norterix.net.microsearchclient.view.LoadFailLayout;
import com.norterix.net.microsearchclient.view.MyCircleImageView;
import com.norterix.net.microsearchclient.vsuncircle.newcircle.ChairMainFragmentActivity;
import com.norterix.net.microsearchclient.vsuncircle.newcircle.ChairNoticeActivity;
import com.norterix.net.microsearchclient.wealthsystem.PostEveryDayTaskUtils;
import com.norterix.net.microsearchclient.x5web.BannerDetailActivity;
import com.norterix.net.microsearchclient.x5web.LoginBannerThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Listens in three roles: as the pager's page-change listener it moves the dot indicator, as the
 * click listener for section rows it dispatches by view id, and as the ChildViewPager simple-click
 * listener it opens the tapped banner.
 */
public class NewVsunFragment extends Fragment implements
														ViewPager.OnPageChangeListener,
														View.OnClickListener,
														ChildViewPager.onSimpleClickListener {
	/**
	 * Holds one dot View per banner in banner order; the dot at prePos carries the selected
	 * drawable and all others the unselected one.
	 */
	LinearLayout dotlayout;
	private HealthKownAdaper mHealthKownAdaper;
	private ListViewX mListViewX;
	private PullToRefreshView pull_to_refresh;
	/**
	 * Replaced whole by mHandler on each successful response, and set to an empty list when the
	 * response has no list_ad; entries are read by the keys hospital_pic, ad_type, index_url,
	 * index_title, index_min_image, index_describe and hospital_id.
	 */
	ArrayList<HashMap<String, Object>> banners = new ArrayList<HashMap<String, Object>>();
	/**
	 * Dot indices in the range 0 to banners.size()-1: newPos is the page just selected, prePos the
	 * dot that is currently highlighted.
	 */
	private int newPos, prePos;
	private LinearLayout vsun_ll_left_free, vsun_ll_left_found_hospital,
			vsun_ll_left_found_doctor,
			ll_smart_doctor, ll_speech_notice, ll_circlebar, ll_cate,
			ll_circle_bar_name;
	private RelativeLayout rl_hot_circle, rl_speech_notice, rl_speechting,
			rl_my_atten, rl_health_knowledge_more, rl_circle_bar_more;
	/**
	 * 图片轮播默认时间
	 */
	private final int changeTime = 3000;
	/**
	 * Root of fragment_vsun_new, set in onCreateView; every findViewById in setView goes through
	 * it.
	 */
	private View view;
	/**
	 * Kept from onCreateView because addHeadView runs later, in onActivityCreated, and needs an
	 * inflater.
	 */
	private LayoutInflater inflater;


		/**
		 * Static container and position passed to the banner adapter by childviewpager.
		 */
		static ViewGroup container1 = null;
	static int position1 = 0;
	
	private TextView tv_speech_notice;
	/**
	 * Static so the static setMessageRedVisibility can show or hide this badge from outside the
	 * fragment.
	 */
	private static TextView tv_red;

	private TextView tv_speechting_content01, tv_speechting_content02,
			tv_hot_circle_content01, tv_hot_circle_content02,
			tv_my_atten_content01, tv_my_atten_content02;
	private MyCircleImageView civ_head_img, civ_speechting_content01,
			civ_speechting_content02, civ_hot_circle_content01,
			civ_hot_circle_content02, civ_my_atten_content01,
			civ_my_atten_content02;
	private TextView tv_speech_name, speech_content, tv_speech_time,
			tv_circle_bar_content,tv_circle_bar_title,tv_circle_bar_category,tv_please_login;
	/**
	 * Static so the static setMicrocircleRedVisibility can toggle the followed-circles badge.
	 */
	private static  TextView red_my_attantion;
	private LinearLayout ll_hot_circle_content, ll_hot_circle_content1,
			ll_hot_circle_content2, ll_speechting_content,
			ll_speechting_content1, ll_speechting_content2,
			ll_my_atten_conten, ll_my_atten_content1, ll_my_atten_content2
			;
	private LinearLayout ll_main;
	private LoadFailLayout layout_loadfail;
	private ImageLoader mImageLoader;
	/**
	 * Each list stays null until the first successful response, then always holds a list (possibly
	 * empty), because mHandler swaps a missing key for an empty list; setters still check for null
	 * to cover the time before that.
	 */
	private List<HashMap<String, Object>> speech_notice_datas,
			speechking_datas, circle_hot_datas, circle_atten_datas,
			vsunTip_datas ,circleBar_datas;
	private View layout_speech_notice;

	private ImageView iv_speech_notice,iv_circle_bar_head;

	/**
	 * Static reference to the banner pager found in addHeadView; setAdData installs a fresh
	 * adapter on it after each load.
	 */
	private static ChildViewPager viewPager;
	private FrameLayout bannerLayoutId;

	/**
	 * Raw screen coordinates of the last touch point accepted as part of a horizontal drag; each
	 * MOVE measures its step from here.
	 */
	private float mLastMotionX, mLastMotionY;

	/**
	 * Sums of absolute horizontal and vertical movement since ACTION_DOWN, compared on each MOVE
	 * to decide who owns the gesture.
	 */
	private float xDistance, yDistance;

	/**
	 * True while the current banner gesture counts as horizontal; ACTION_CANCEL reads it to hand
	 * touch control back to the parent.
	 */
	private boolean mIsBeingDragged = true;

	/**
	 * Recreated by setAdData on every load; childviewpager calls through it, so it must have been
	 * set at least once first.
	 */
	private static BannerAdapter bannerAdapter;
	/**
	 * Shared instance created lazily by getNewVsunFragment.
	 */
	private static NewVsunFragment mNewVsunFragment;
	private FrameLayout fl_circlebar;
	/**
	 * Per-card click areas built by setCircleBarData; list index i, the view tag i and
	 * circleBar_datas index i all refer to the same card.
	 */
	private List<LinearLayout> ll_cates,ll_circle_bar_names;
	/**
	 * Final list whose size sets the circle-bar strip's weight sum when there are two or more
	 * cards.
	 */
	private final List<View> circle_bar_list=new ArrayList<View>();
	/**
	 * Double-checked locking: the null check outside the lock skips synchronisation once the
	 * instance exists, and the check inside keeps two racing callers from each creating one.
	 */
	public static NewVsunFragment getNewVsunFragment() {
		if (mNewVsunFragment == null) {
			synchronized (NewVsunFragment.class) {
				if (mNewVsunFragment == null) {
					mNewVsunFragment = new NewVsunFragment();
				}
			}
		}
		return mNewVsunFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container; if inflation throws, view stays null and null is returned.
		try {
			view = inflater.inflate(R.layout.fragment_vsun_new, container,
					false);
			this.inflater = inflater;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing isScroller stops run from rescheduling itself, and removeCallbacks drops the
		// tick already queued, so the banner stays still while the tab is hidden.
		isScroller = false;
		try {
			if (h != null) {
				h.removeCallbacks(run);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// setView must run before addHeadView because the header is added to bannerLayoutId, which
		// setView looks up.
		setView();
		addHeadView(inflater);
		// Assigned before loadData so that setData, run later from the response, can display
		// images through it.
		mImageLoader = ImageLoader.getInstance();
		loadData();
		super.onActivityCreated(savedInstanceState);
	}

	public void loadData() {
		// Keys and values pair up by index; a logged-out user sends an empty user_id, so the
		// server gets the same two keys either way.
		String[] keys = { "client_key", "user_id" };
		String[] values;
		if (BaseApplication.LoginSign) {
			values = new String[] {
					"YOUR_CLIENT_KEY",
					FDSharedPreferencesUtil.get(getActivity(),
							"CalreTo", "member_ids") };
		} else {
			values = new String[] { "YOUR_CLIENT_KEY", "" };
		}
		// The null check covers loadData being called when setView failed to bind the load-fail
		// layout.
		if (layout_loadfail != null) {
			layout_loadfail.setLoadStart();
		}
		// The request is asynchronous: nothing comes back here, and the outcome reaches mHandler
		// as a message whose what field selects success or failure handling.
		NetManagement.getNetManagement(getActivity()).getJson(
				mHandler, keys, values, Interfaces.vsunIndex, null);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Auto-scroll restarts only with two or more banners. The old callback is removed first
		// because setBannerScroller makes a new Handler; otherwise a tick still queued on the old
		// one would run alongside the new chain and advance the pager twice as often.
		if (banners != null && banners.size() > 1) {
			try {
				if (h != null) {
					h.removeCallbacks(run);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			isScroller = true;
			setBannerScroller();
		}
		// The two global lists in BaseApplication are emptied each time this tab becomes visible.
		if(BaseApplication.fList.size()>0){
			BaseApplication.fList.clear();
		}
		if(BaseApplication.yList.size()>0){
			BaseApplication.yList.clear();
		}
		setMicrocircleRedVisibility();
		setMessageRedVisibility();
		// The guide timer is armed only when the guide flag in preferences is the string "true"
		// and neither guide_bar nor guide_circle is set; runguide fires 5000 ms later and checks
		// the same condition again.
		if("true".equals(FDSharedPreferencesUtil.get(getActivity()
				, "guide", "guidekey"))&&!BaseApplication.guide_bar&&!BaseApplication.guide_circle){
			handlerguide.postDelayed(runguide, 5000);
		}
	}

	/**
	 * The speech area has three outcomes. If any speaker entries exist, their rows show and the
	 * notice card is hidden, with a "暂无预告" (no notices yet) text if notices are empty. If only
	 * notices exist, just the notice card shows. With neither, both headers hide. The remaining
	 * sections, the banner and the success state follow in that order.
	 */
	protected void setData() {
		if (speechking_datas != null && speechking_datas.size() != 0) {
			rl_speechting.setVisibility(View.VISIBLE);
			rl_speech_notice.setVisibility(View.VISIBLE);
			ll_speechting_content.setVisibility(View.VISIBLE);
			layout_speech_notice.setVisibility(View.GONE);
			// Example: two speakers and zero notices gives both speaker rows plus the "暂无预告" text;
			// with one speaker the second row is hidden below.
			if (speech_notice_datas == null || speech_notice_datas.size() == 0) {
				ll_speech_notice.setVisibility(View.VISIBLE);
				tv_speech_notice.setText("暂无预告");
				tv_speech_notice.setVisibility(View.VISIBLE);
				layout_speech_notice.setVisibility(View.GONE);
			}
			ll_speechting_content1.setVisibility(View.VISIBLE);
			// Only the first two entries are shown; any further entries in the list are ignored.
			tv_speechting_content01.setText(speechking_datas.get(0)
					.get("vsun_group_name").toString());
			mImageLoader.displayImage(speechking_datas.get(0)
					.get("head_portrait").toString(), civ_speechting_content01);

			if (speechking_datas.size() >= 2) {
				ll_speechting_content2.setVisibility(View.VISIBLE);
				tv_speechting_content02.setText(speechking_datas.get(1)
						.get("vsun_group_name").toString());
				mImageLoader.displayImage(speechking_datas.get(1)
						.get("head_portrait").toString(),
						civ_speechting_content02);

			} else {
				ll_speechting_content2.setVisibility(View.GONE);
			}
		} else if ((speech_notice_datas != null)
				&& (speech_notice_datas.size() != 0)) {
			rl_speechting.setVisibility(View.GONE);
			rl_speech_notice.setVisibility(View.VISIBLE);
			ll_speech_notice.setVisibility(View.GONE);
			tv_speech_notice.setVisibility(View.GONE);
			layout_speech_notice.setVisibility(View.VISIBLE);

			// Reached only when speechking_datas is empty and notices are non-empty, so index 0
			// exists inside setSpeechNoticeData.
			setSpeechNoticeData();
		} else {
			rl_speech_notice.setVisibility(View.GONE);
			rl_speechting.setVisibility(View.GONE);
		}
		//圈子吧
		setCircleBarData();
		
		setListViewData();
		setHotCircleData();
		setMyAttenCircle();

		// The banner is built after the sections, then setLoadSuccess switches the screen to the
		// loaded state.
		setAdData();
		layout_loadfail.setLoadSuccess();
	}

	/**
	 * Stops any running scroll before swapping the adapter, then builds a new adapter and dots.
	 * More than one banner restarts auto-advance; exactly one only highlights the single dot. With
	 * zero banners the previous adapter and dots are left as they are.
	 */
	private void setAdData() {
		isScroller = false;
		try {
			if (h != null) {
				h.removeCallbacks(run);
			}
		} catch (Exception e) {
		}
		if (banners != null && banners.size() > 0) {
			bannerAdapter = new BannerAdapter();
			viewPager.setAdapter(bannerAdapter);
			viewPager.setOnSimpleClickListener(this);
			viewPager.setOnPageChangeListener(this);
			// Highlighting restarts at the first dot, since setBannerIndicator highlights the dot
			// at prePos.
			prePos = 0;
			setBannerIndicator();
		}
		// setBannerScroller posts the first advance changeTime ms from now, and run keeps the
		// chain going while isScroller is true.
		if (banners != null && banners.size() > 1) {
			isScroller = true;
			dotlayout.getChildAt(0).setEnabled(true);
			dotlayout.getChildAt(prePos).setBackgroundResource(
					R.drawable.home_banner_dot_selected);
			setBannerScroller();
		} else if (banners != null && banners.size() == 1) {
			// One banner gets no auto-advance; setBannerIndicator has already hidden the dot row
			// for this case.
			isScroller = false;
			dotlayout.getChildAt(0).setEnabled(true);
			dotlayout.getChildAt(prePos).setBackgroundResource(
					R.drawable.home_banner_dot_selected);
		}
	}

	/**
	 * The login hint follows the login flag alone. The followed-circle rows follow the data, so a
	 * logged-in user with no followed circles sees neither.
	 */
	private void setMyAttenCircle() {
		if(checkLogin()){
			tv_please_login.setVisibility(View.GONE);
		}else{
			tv_please_login.setVisibility(View.VISIBLE);
		}
		// Same two-slot pattern as the speaker rows, but the name comes from the key group_name
		// rather than vsun_group_name.
		if (circle_atten_datas != null && circle_atten_datas.size() > 0) {
			ll_my_atten_conten.setVisibility(View.VISIBLE);
			ll_my_atten_content1.setVisibility(View.VISIBLE);
			tv_my_atten_content01.setText(circle_atten_datas.get(0)
					.get("group_name").toString());
			mImageLoader.displayImage(circle_atten_datas.get(0)
					.get("head_portrait").toString(), civ_my_atten_content01);
			if (circle_atten_datas.size() >= 2) {
				ll_my_atten_content2.setVisibility(View.VISIBLE);
				tv_my_atten_content02.setText(circle_atten_datas.get(1)
						.get("group_name").toString());
				mImageLoader.displayImage(circle_atten_datas.get(1)
						.get("head_portrait").toString(),
						civ_my_atten_content02);
			} else {
				ll_my_atten_content2.setVisibility(View.GONE);
			}

		} else {
			ll_my_atten_conten.setVisibility(View.GONE);
			// The hint's click listener is attached only when there is no followed-circle data;
			// tapping it opens the login screen.
			tv_please_login.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//未登录
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					return;
				}
			});
		}
	}

	/**
	 * Fills at most two hot-circle slots from vsun_group_name and head_portrait; the second slot
	 * hides when only one entry exists.
	 */
	private void setHotCircleData() {
		if (circle_hot_datas != null && circle_hot_datas.size() > 0) {
			ll_hot_circle_content.setVisibility(View.VISIBLE);
			ll_hot_circle_content1.setVisibility(View.VISIBLE);
			tv_hot_circle_content01.setText(circle_hot_datas.get(0)
					.get("vsun_group_name").toString());
			mImageLoader.displayImage(circle_hot_datas.get(0)
					.get("head_portrait").toString(), civ_hot_circle_content01);
			if (circle_hot_datas.size() >= 2) {
				ll_hot_circle_content2.setVisibility(View.VISIBLE);
				tv_hot_circle_content02.setText(circle_hot_datas.get(1)
						.get("vsun_group_name").toString());
				mImageLoader.displayImage(circle_hot_datas.get(1)
						.get("head_portrait").toString(),
						civ_hot_circle_content02);
			} else {
				ll_hot_circle_content2.setVisibility(View.GONE);
			}
		} else {
			ll_hot_circle_content.setVisibility(View.GONE);
		}
	}

	/**
	 * The four views are looked up on each call inside the included notice layout, then filled
	 * from the first notice only.
	 */
	private void setSpeechNoticeData() {
		civ_head_img = (MyCircleImageView) layout_speech_notice
				.findViewById(R.id.civ_head_img);
		tv_speech_name = (TextView) layout_speech_notice
				.findViewById(R.id.tv_speech_name);
		speech_content = (TextView) layout_speech_notice
				.findViewById(R.id.speech_content);
		tv_speech_time = (TextView) layout_speech_notice
				.findViewById(R.id.tv_speech_time);
		// get(0) is never null for these lists' usual contents, but the check skips filling the
		// card if the first entry itself is null.
		HashMap<String, Object> res = speech_notice_datas.get(0);
		if (res != null) {
			tv_speech_name.setText(res.get("vsun_group_name").toString());
			speech_content.setText(res.get("speech_title").toString());
			// Formats with the device's default locale and time zone, so the shown time depends on
			// the phone's settings.
			SimpleDateFormat dateFormater = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			// speech_star_time is treated as seconds since the epoch and multiplied by 1000 to get
			// the milliseconds Date expects; for example 1000 becomes 1000000 ms. A non-numeric
			// value makes Long.parseLong throw NumberFormatException.
			Date date = new Date(
					Long.parseLong(res.get("speech_star_time").toString()) * 1000);
			String start_time = dateFormater.format(date);
			tv_speech_time.setText(start_time);
			mImageLoader.displayImage(res.get("head_portrait").toString(),
					civ_head_img);

		}
	}

	/**
	 * A new adapter is built on each load. The item listener reads vsunTip_datas when tapped, so
	 * it uses the list current at that moment, which matches the adapter installed alongside it.
	 */
	private void setListViewData() {
		if (vsunTip_datas != null) {
			mHealthKownAdaper = new HealthKownAdaper(getActivity(),
					vsunTip_datas);
			mListViewX.setAdapter(mHealthKownAdaper);
			mListViewX.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(getActivity(),
							BannerDetailActivity.class);
					// Every extra is trimmed, and the four keys link, title, article_pic_path and
					// article_describle must be present, because toString on a missing value
					// throws.
					intent.putExtra("url", vsunTip_datas.get(position).get("link").toString().trim());
					intent.putExtra("title",
							vsunTip_datas.get(position).get("title").toString()
									.trim());
					intent.putExtra("imagurl",
							vsunTip_datas.get(position).get("article_pic_path")
									.toString().trim());
					intent.putExtra("content",
							vsunTip_datas.get(position).get("article_describle")
									.toString().trim());
					intent.putExtra("fromIndex", true);
					// The daily-task report with code "13" is sent before the article page is
					// started.
					PostEveryDayTaskUtils postEveryDayTaskUtils = new PostEveryDayTaskUtils(
							getActivity());
					postEveryDayTaskUtils.postEveryDayTask(getActivity(), "13");
					startActivity(intent);
					
				}
			});
		}
	}
	/**
	 * Builds one card per circle-bar entry, each half the screen wide. Each card's two click areas
	 * are tagged with the entry index, and the listeners attached at the end use that tag to find
	 * the entry again.
	 */
	private void setCircleBarData(){
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		if(circleBar_datas!=null&&circleBar_datas.size()>0){
			fl_circlebar.setVisibility(View.VISIBLE);
			ll_circlebar.removeAllViews();
			// A single card gets a weight sum of 2, so with its half-width params it fills half
			// the strip rather than stretching.
			if(circleBar_datas.size()<2){
				ll_circlebar.setWeightSum(2);
			}else{
				ll_circlebar.setWeightSum(circle_bar_list.size());
			}
			ll_cates=new ArrayList<LinearLayout>();
			ll_circle_bar_names=new ArrayList<LinearLayout>();
			// Every card shares these params: width is half the screen width in pixels, height
			// matches the strip.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					PixelUtil.screen_width_px(getActivity()) / 2,
					LinearLayout.LayoutParams.MATCH_PARENT);
				
			// The loop reuses the tv_circle_bar_* and ll_* fields as temporaries, so after it ends
			// they point at the last card's views.
			for(int i=0;i<circleBar_datas.size();i++){
				View view=mInflater.inflate(R.layout.item_circle_bar, null);
				tv_circle_bar_title=(TextView) view.findViewById(R.id.tv_circle_bar_title);
				tv_circle_bar_content=(TextView) view.findViewById(R.id.tv_circle_bar_content);
				tv_circle_bar_category=(TextView) view.findViewById(R.id.tv_circle_bar_category);
				iv_circle_bar_head=(ImageView) view.findViewById(R.id.iv_bar_head);
				tv_circle_bar_title.setText(circleBar_datas.get(i).get("title").toString());
				tv_circle_bar_content.setText(circleBar_datas.get(i).get("content").toString());
				tv_circle_bar_category.setText(circleBar_datas.get(i).get("cate_name").toString());
				mImageLoader.displayImage(circleBar_datas.get(i).get("cate_pic").toString(), iv_circle_bar_head);
				// Both areas are tagged with i so the shared listener classes can recover the
				// entry without holding their own references.
				ll_circle_bar_name=(LinearLayout) view.findViewById(R.id.ll_circle_bar_name);
				ll_cate=(LinearLayout) view.findViewById(R.id.ll_cate);
				ll_cate.setTag(i);
				ll_circle_bar_name.setTag(i);
				ll_cates.add(ll_cate);
				ll_circle_bar_names.add(ll_circle_bar_name);
				view.setLayoutParams(layoutParams);
				ll_circlebar.addView(view);
			}
		
		}else{
			fl_circlebar.setVisibility(View.GONE);
		}
		// 圈子吧
		for (int i = 0; i < circleBar_datas.size(); i++) {
			ll_cates.get(i).setOnClickListener(new onClickCircleBarCate());
			ll_circle_bar_names.get(i).setOnClickListener(new onClickCircleBarName());
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	/**
	 * Inflates the banner header, keeps its dot row and pager, and attaches a touch listener that
	 * splits horizontal swipes from vertical scrolls. It pauses auto-advance while a finger is
	 * down and resumes it on release. Any exception, including a missing bannerLayoutId, is caught
	 * and printed.
	 */
	@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
	private void addHeadView(LayoutInflater inflater) {
		try {
			View mHeadView = inflater.inflate(R.layout.fragment_head_view,
					null);
			dotlayout = (LinearLayout) mHeadView
					.findViewById(R.id.dotViewLayout);
			viewPager = (ChildViewPager) mHeadView
					.findViewById(R.id.fragment_view_pager);
			viewPager.setPageTransformer(true,new RotateDownPageTransformer());
			viewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Every event goes to the pager's own gesture detector first, so
					// ChildViewPager can still recognise a tap even when the parent takes the
					// gesture.
					viewPager.getGestureDetector().onTouchEvent(event);
					float x = event.getRawX(), y = event.getRawY();

					// ACTION_DOWN has no break, so it falls into the MOVE logic with zero
					// distance, which counts as horizontal and stops the parent from intercepting
					// at the start of a touch.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						xDistance = yDistance = 0f;
						mLastMotionX = x;
						mLastMotionY = y;
						// Removing the queued tick keeps the banner from flipping under the user's
						// finger.
						if (h != null) {
							h.removeCallbacks(run);
						}
					// Distances add up over the gesture. Example: a move of 5 px sideways and 12
					// px down gives xDistance 5 and yDistance 12, so the parent may intercept and
					// scroll vertically; 12 sideways and 5 down keeps the pager in control.
					case MotionEvent.ACTION_MOVE:
						final float xDiff = Math.abs(x - mLastMotionX);
						float scrolledXIntegral = xDiff;
						final float yDiff = Math.abs(y - mLastMotionY);
						float scrolledYIntegral = yDiff;
						xDistance += scrolledXIntegral;
						yDistance += scrolledYIntegral;
						float curIntercept = xDistance - yDistance;
						// The tolerance of 0.00001 treats equal sums as horizontal, which covers
						// the first event, where both sums are 0.
						if ((xDistance > yDistance)
								|| (Math.abs(curIntercept - 0.0) < 0.00001)) {
							mIsBeingDragged = true;
							mLastMotionX = x;
							mLastMotionY = y;
							v.getParent().requestDisallowInterceptTouchEvent(
									true);
						} else {
							// Letting the parent intercept passes a mainly vertical gesture to the
							// enclosing scroll view.
							mIsBeingDragged = false;
							v.getParent().requestDisallowInterceptTouchEvent(
									false);
						}
						break;
					// On cancel, control goes back to the parent only if this gesture had claimed
					// it.
					case MotionEvent.ACTION_CANCEL:
						if (mIsBeingDragged)
							v.getParent().requestDisallowInterceptTouchEvent(
									false);
						break;
					// Release queues the next advance changeTime ms later on the current h.
					// isScroller is not changed here, and when h is null nothing is posted.
					case MotionEvent.ACTION_UP:
						if (h != null) {
							h.postDelayed(run, changeTime);
						}
					}
					// Returning false leaves the event unconsumed, so ViewPager's own touch
					// handling still runs and the page drags.
					return false;
				}
			});
			
			// The header view is placed inside the banner frame found by setView.
			bannerLayoutId.addView(mHeadView);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the dot row from scratch: one 10dp square dot per banner with a 4dp left margin,
	 * all disabled and unselected. The dot at prePos is then highlighted, and the row hides when
	 * there is a single banner.
	 */
	private void setBannerIndicator() {
		dotlayout.removeAllViews();
		// With one banner the row is hidden, but its dot is still built and highlighted below.
		if (banners.size() == 1) {
			dotlayout.setVisibility(View.GONE);
		} else {
			dotlayout.setVisibility(View.VISIBLE);
		}
		try {
			for (int i = 0; i < banners.size(); i++) {
				View dot = new View(getActivity());
				dot.setBackgroundResource(R.drawable.home_banner_dot_unselected);
				// dp2px converts density-independent sizes, so dots keep the same physical size
				// across screen densities.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PixelUtil.dp2px(
						10, getActivity()), PixelUtil.dp2px(10,
						getActivity()));
				params.leftMargin = PixelUtil.dp2px(4,
						getActivity());
				dot.setLayoutParams(params);
				dot.setEnabled(false);
				dotlayout.addView(dot);
			}
			// Enabling child 0 and highlighting child prePos agree because setAdData resets prePos
			// to 0 just before this call.
			dotlayout.getChildAt(0).setEnabled(true);
			dotlayout.getChildAt(prePos).setBackgroundResource(
					R.drawable.home_banner_dot_selected);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Moves the highlight when a page settles: the new dot is enabled and gets point_gree, and the
	 * old one goes back to disabled and unselected.
	 */
	@Override
	public void onPageSelected(int pos) {
		try {
			// pos ranges over the adapter's very large count, so the modulo maps it to a banner;
			// with 5 banners, position 12 gives dot 2.
			newPos = pos % banners.size();
			dotlayout.getChildAt(newPos).setEnabled(true);
			dotlayout.getChildAt(newPos).setBackgroundResource(
					R.drawable.point_gree);
			// When the selection lands on the same dot, only the new dot's drawable is reapplied.
			if (newPos != prePos) {
				dotlayout.getChildAt(prePos).setEnabled(false);
				dotlayout.getChildAt(prePos).setBackgroundResource(
						R.drawable.home_banner_dot_unselected);
				prePos = newPos;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created as a field, so it binds to the looper of the thread that builds the fragment, and UI
	 * work in handleMessage runs there. The pull-to-refresh spinner stops first, whatever the
	 * outcome.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg2) {
			try {
				// Stopping the spinner is wrapped in its own try so a failure there cannot block
				// handling of the response.
				if (pull_to_refresh != null) {
					pull_to_refresh.setRefreshing(false);
				}
			} catch (Exception e) {
			}
			// Code 2002 carries the parsed response map in obj; code 2003 only switches the screen
			// to the failure view.
			switch (msg2.what) {
			case 2002:
				// The response state is compared as a string; only "10001" fills the sections, and
				// any other value shows the failure layout.
				HashMap<String, Object> res = (HashMap<String, Object>) msg2.obj;
				if ("10001".equals(res.get("state"))) {
					// 加载成功
					ArrayList<HashMap<String, Object>> list_qb = (ArrayList<HashMap<String, Object>>) res
							.get("list_qb");//圈吧
					ArrayList<HashMap<String, Object>> list_zzyj = (ArrayList<HashMap<String, Object>>) res
							.get("list_zzyj");//正在演讲
					ArrayList<HashMap<String, Object>> list_yjyg = (ArrayList<HashMap<String, Object>>) res
							.get("list_yjyg");//演讲预告
					ArrayList<HashMap<String, Object>> list_zrq = (ArrayList<HashMap<String, Object>>) res
							.get("list_zrq");//最热圈
					ArrayList<HashMap<String, Object>> list_wdgz = (ArrayList<HashMap<String, Object>>) res
							.get("list_wdgz");//我的关注
					ArrayList<HashMap<String, Object>> list_wxyy = (ArrayList<HashMap<String, Object>>) res
							.get("list_wxyy");//维星预约
					ArrayList<HashMap<String, Object>> list_ad = (ArrayList<HashMap<String, Object>>) res
							.get("list_ad");
					// The whole response map is written to the log under the tag "test".
					Log.i("test", res.toString());
					// Each list is replaced on every successful load, and an absent key becomes an
					// empty list, so the setters see "nothing to show" rather than stale or null
					// data.
					if (list_qb != null) {
						circleBar_datas = list_qb;
					} else {
						circleBar_datas = new ArrayList<HashMap<String, Object>>();
					}
					
					if (list_zzyj != null) {
						speechking_datas = list_zzyj;
					} else {
						speechking_datas = new ArrayList<HashMap<String, Object>>();
					}
					if (list_yjyg != null) {
						speech_notice_datas = list_yjyg;
					} else {
						speech_notice_datas = new ArrayList<HashMap<String, Object>>();
					}
					if (list_zrq != null) {
						circle_hot_datas = list_zrq;
					} else {
						circle_hot_datas = new ArrayList<HashMap<String, Object>>();
					}
					if (list_wdgz != null) {
						circle_atten_datas = list_wdgz;
					} else {
						circle_atten_datas = new ArrayList<HashMap<String, Object>>();
					}
					if (list_wxyy != null) {
						vsunTip_datas = list_wxyy;
					} else {
						vsunTip_datas = new ArrayList<HashMap<String, Object>>();
					}
					if (list_ad != null) {
						banners = list_ad;
					} else {
						banners = new ArrayList<HashMap<String, Object>>();
					}

					// setData redraws every section and the banner from the lists just assigned.
					setData();
				} else {
					layout_loadfail.setLoadFail();
				}

				// The guide runs once: when the one-time flag is "true" it is saved as "false",
				// the overlay img_rel is shown, and runguide is scheduled to move on after 5000
				// ms.
				if ("true".equals(FDSharedPreferencesUtil.get(
						getActivity(), "guide",
						"guidekey"))&&!BaseApplication.guide_bar&&!BaseApplication.guide_circle) {
					if ("true".equals(FDSharedPreferencesUtil.get(
							getActivity(), "guidefirst_rel",
							"guidefirstkey_rel"))) {
						FDSharedPreferencesUtil.save(getActivity(),
								"guidefirst_rel", "guidefirstkey_rel",
								"false");
						NewMainFragmentActivity.img_rel
								.setVisibility(View.VISIBLE);
						handlerguide.postDelayed(runguide, 5000);
					}
				}

				break;

			// A failed request hides the guide overlay as well as showing the failure view.
			case 2003:
				layout_loadfail.setLoadFail();
				NewMainFragmentActivity.img_rel.setVisibility(View.GONE);
				break;
			}
		}
	};
	/**
	 * Separate from h so that pausing the banner never cancels a pending guide step.
	 */
	Handler handlerguide = new Handler();

	/**
	 * Binds every view from the root layout and wires listeners. The whole body sits in one try,
	 * so an exception part-way through leaves the rest of the views unbound and unwired.
	 */
	private void setView() {
		try {
			bannerLayoutId = (FrameLayout) view
					.findViewById(R.id.bannerLayoutId);

			vsun_ll_left_free = (LinearLayout) view
					.findViewById(R.id.vsun_ll_left_free);
			vsun_ll_left_found_hospital = (LinearLayout) view
					.findViewById(R.id.vsun_ll_left_found_hospital);
			vsun_ll_left_found_doctor = (LinearLayout) view
					.findViewById(R.id.vsun_ll_left_found_doctor);
			ll_smart_doctor = (LinearLayout) view
					.findViewById(R.id.ll_smart_doctor);
			rl_speechting = (RelativeLayout) view
					.findViewById(R.id.rl_speechting);
			rl_speech_notice = (RelativeLayout) view
					.findViewById(R.id.rl_speech_notice);
			rl_hot_circle = (RelativeLayout) view
					.findViewById(R.id.rl_hot_circle);
			rl_my_atten = (RelativeLayout) view.findViewById(R.id.rl_my_atten);
			ll_circlebar=(LinearLayout) view.findViewById(R.id.ll_circlebar);
			fl_circlebar=(FrameLayout) view.findViewById(R.id.fl_circlebar);
			mListViewX = (ListViewX) view
					.findViewById(R.id.lv_health_knowledge);
			// Not focusable, so the nested list does not take focus when it fills.
			mListViewX.setFocusable(false);
			pull_to_refresh = (PullToRefreshView) view
					.findViewById(R.id.pull_to_refresh);
			pull_to_refresh
					.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
						@Override
						public void onRefresh() {

							// A refresh stops auto-advance first; setAdData restarts it once the
							// new response arrives.
							isScroller = false;
							try {
								if (h != null) {
									h.removeCallbacks(run);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// While the load-fail layout reports a refresh already in progress,
							// the pull just ends its spinner instead of sending a second request.
							if (!layout_loadfail.getIsRefresh()) {
								loadData();

							} else {
								pull_to_refresh.setRefreshing(false);
							}
						}
					});

			ll_main = (LinearLayout) view.findViewById(R.id.ll_vusn_main);
			// setMainView tells the load-fail layout which content view it governs, and its reload
			// callback repeats loadData.
			layout_loadfail = (LoadFailLayout) view
					.findViewById(R.id.layout_vsun_loadfail);
			layout_loadfail.setMainView(ll_main);
			layout_loadfail
					.setOnReloadListener(new LoadFailLayout.OnReloadListener() {
						@Override
						public void contentReload() {
							
							loadData();
						}
					});
			// The notice card is an included layout; its inner views are looked up later in
			// setSpeechNoticeData.
			layout_speech_notice = view
					.findViewById(R.id.layout_speech_notice);
			ll_speech_notice = (LinearLayout) view
					.findViewById(R.id.ll_speech_notice);
			tv_speech_notice = (TextView) view
					.findViewById(R.id.tv_speech_notice);
			tv_red = (TextView) view.findViewById(R.id.tv_red);
			iv_speech_notice = (ImageView) view
					.findViewById(R.id.iv_speech_notice);

			ll_speechting_content = (LinearLayout) view
					.findViewById(R.id.ll_speechting_content);
			ll_speechting_content1 = (LinearLayout) view
					.findViewById(R.id.ll_speechting_content1);
			ll_speechting_content2 = (LinearLayout) view
					.findViewById(R.id.ll_speechting_content2);
			
			tv_speechting_content01 = (TextView) view
					.findViewById(R.id.tv_speechting_content01);
			tv_speechting_content02 = (TextView) view
					.findViewById(R.id.tv_speechting_content02);
			civ_speechting_content01 = (MyCircleImageView) view
					.findViewById(R.id.civ_speechting_content01);
			civ_speechting_content02 = (MyCircleImageView) view
					.findViewById(R.id.civ_speechting_content02);
			// Row clicks go to onClick, which has no case for these ids. Taps on the avatars are
			// handled by their own touch listeners below.
			ll_speechting_content1.setOnClickListener(this);
			ll_speechting_content2.setOnClickListener(this);

			ll_hot_circle_content = (LinearLayout) view
					.findViewById(R.id.ll_hot_circle_content);
			ll_hot_circle_content1 = (LinearLayout) view
					.findViewById(R.id.ll_hot_circle_content1);
			ll_hot_circle_content2 = (LinearLayout) view
					.findViewById(R.id.ll_hot_circle_content2);
			tv_hot_circle_content01 = (TextView) view
					.findViewById(R.id.tv_hot_circle_content01);
			tv_hot_circle_content02 = (TextView) view
					.findViewById(R.id.tv_hot_circle_content02);
			civ_hot_circle_content01 = (MyCircleImageView) view
					.findViewById(R.id.civ_hot_circle_content01);
			civ_hot_circle_content02 = (MyCircleImageView) view
					.findViewById(R.id.civ_hot_circle_content02);
			// "More" on the circle-bar strip opens the circle-bar main screen with no login check.
			rl_circle_bar_more=(RelativeLayout) view.findViewById(R.id.rl_circle_bar_more);
			rl_circle_bar_more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(getActivity(),CircleBarMainActivity.class);
					startActivity(intent);
				}
			});
			ll_hot_circle_content1.setOnClickListener(this);
			ll_hot_circle_content2.setOnClickListener(this);

			ll_my_atten_conten = (LinearLayout) view
					.findViewById(R.id.ll_my_atten_content);
			ll_my_atten_content1 = (LinearLayout) view
					.findViewById(R.id.ll_my_atten_content1);
			ll_my_atten_content2 = (LinearLayout) view
					.findViewById(R.id.ll_my_atten_content2);
			tv_my_atten_content01 = (TextView) view
					.findViewById(R.id.tv_my_atten_content01);
			tv_my_atten_content02 = (TextView) view
					.findViewById(R.id.tv_my_atten_content02);
			civ_my_atten_content01 = (MyCircleImageView) view
					.findViewById(R.id.civ_my_atten_content01);
			civ_my_atten_content02 = (MyCircleImageView) view
					.findViewById(R.id.civ_my_atten_content02);
			tv_please_login=(TextView) view.findViewById(R.id.tv_please_login);
			red_my_attantion=(TextView)view.findViewById(R.id.red_my_attantion);
			ll_my_atten_content1.setOnClickListener(this);
			ll_my_atten_content2.setOnClickListener(this);

			// Section headers and the four shortcut tiles share onClick, which branches on view
			// id.
			rl_hot_circle.setOnClickListener(this);
			rl_speech_notice.setOnClickListener(this);
			rl_my_atten.setOnClickListener(this);
			rl_speechting.setOnClickListener(this);
			vsun_ll_left_free.setOnClickListener(this);
			vsun_ll_left_found_hospital.setOnClickListener(this);
			vsun_ll_left_found_doctor.setOnClickListener(this);
			ll_smart_doctor.setOnClickListener(this);

			// "More" under the article list opens the appointment screen with no login check.
			rl_health_knowledge_more = (RelativeLayout) view
					.findViewById(R.id.rl_health_knowledge_more);
			rl_health_knowledge_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent vSunIntent = new Intent(getActivity(),
							VsunAppointmentActivity.class);
					startActivity(vSunIntent);
				}
			});

			// Each avatar's touch listener gives press feedback through its border colour and acts
			// on ACTION_UP. It returns true for every event, so the avatar consumes the whole
			// gesture and the row underneath never sees it.
			civ_speechting_content01.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Pressing sets the highlight border; release, cancel and action code 4
						// all restore the neutral border.
						civ_speechting_content01.setBorderColor(Color
								.parseColor("#32CFC7"));
						break;

					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						civ_speechting_content01.setBorderColor(Color
								.parseColor("#E5E5E5"));
						// A logged-in user opens the group for entry 0; otherwise the login screen
						// opens instead.
						if (checkLogin()) {
							if (speechking_datas != null
									&& speechking_datas.size() > 0) {
								try {

									Intent intent = new Intent(getActivity(),
											SpeechActivity.class);
									HashMap<String, Object> map = new HashMap<String, Object>();
									// Response keys are renamed for SpeechActivity:
									// vsun_group_name becomes groupName, vsun_group_id group_id,
									// group_jid room_name and head_portrait groupAvatarUrl.
									map.put("groupName", speechking_datas.get(0)
											.get("vsun_group_name"));
									map.put("group_id", speechking_datas.get(0)
											.get("vsun_group_id"));
									map.put("room_name", speechking_datas.get(0)
											.get("group_jid"));
									map.put("groupAvatarUrl",
											speechking_datas.get(0).get(
													"head_portrait"));

									intent.putExtra("data", map);
									startActivity(intent);
								} catch (Exception e) {
									// Any exception while building or starting the intent shows
									// "无法进入该群" (cannot enter this group) instead of crashing.
									CommonUtils.showToast("无法进入该群");
								}
							}
						} else {
							//未登录
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
							return true;
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						civ_speechting_content01.setBorderColor(Color
								.parseColor("#E5E5E5"));
						break;
					// Action code 4 is handled like cancel, restoring the neutral border.
					case 4:
						civ_speechting_content01.setBorderColor(Color
								.parseColor("#E5E5E5"));
						break;
					}
					return true;
				}
			});

			// Same as the first speaker avatar but reads entry 1. The guard only checks for at
			// least one entry, so with a single entry get(1) throws and the catch shows the toast.
			civ_speechting_content02.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						civ_speechting_content02.setBorderColor(Color
								.parseColor("#32CFC7"));
						break;

					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						civ_speechting_content02.setBorderColor(Color
								.parseColor("#E5E5E5"));
						if (checkLogin()) {
							if (speechking_datas != null
									&& speechking_datas.size() > 0) {
								try {
									Intent intent = new Intent(getActivity(),
											SpeechActivity.class);
									HashMap<String, Object> map = new HashMap<String, Object>();
									// Uses the same key mapping as the first avatar, taken from
									// the second entry.
									map.put("groupName", speechking_datas.get(1)
											.get("vsun_group_name"));
									map.put("group_id", speechking_datas.get(1)
											.get("vsun_group_id"));
									map.put("room_name", speechking_datas.get(1)
											.get("group_jid"));
									map.put("groupAvatarUrl",
											speechking_datas.get(1).get(
													"head_portrait"));

									intent.putExtra("data", map);
									startActivity(intent);
								} catch (Exception e) {
									CommonUtils.showToast("无法进入该群");
								}
							}

						} else {
							//未登录
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
							return true;
						}

						break;
					case MotionEvent.ACTION_CANCEL:
						civ_speechting_content02.setBorderColor(Color
								.parseColor("#E5E5E5"));
						break;
					case 4:
						civ_speechting_content02.setBorderColor(Color
								.parseColor("#E5E5E5"));
						break;
					}
					return true;
				}
			});
			// The hot-circle avatars follow the same press-and-open pattern with their own
			// highlight colour, opening SpeechActivity for entry 0 or 1.
			civ_hot_circle_content01.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						civ_hot_circle_content01.setBorderColor(Color
								.parseColor("#F68886"));
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						civ_hot_circle_content01.setBorderColor(Color
								.parseColor("#E5E5E5"));
						// Hot circles, like speakers, use vsun_group_name as the group name.
						if (checkLogin()) {
							if (circle_hot_datas != null
									&& circle_hot_datas.size() > 0) {
								try {
									Intent intent = new Intent(getActivity(),
											SpeechActivity.class);
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("groupName",
											circle_hot_datas.get(0).get(
													"vsun_group_name"));
									map.put("group_id", circle_hot_datas.get(0)
											.get("vsun_group_id"));
									map.put("room_name", circle_hot_datas.get(0)
											.get("group_jid"));
									map.put("groupAvatarUrl",
											circle_hot_datas.get(0).get(
													"head_portrait"));

									intent.putExtra("data", map);
									startActivity(intent);
								} catch (Exception e) {
									CommonUtils.showToast("无法进入该群");
								}
							}
						} else {
							//未登录
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
							return true;
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						civ_hot_circle_content01.setBorderColor(Color
								.parseColor("#E5E5E5"));
						break;
					case 4:
						civ_hot_circle_content01.setBorderColor(Color
								.parseColor("#E5E5E5"));
						break;
					}
					return true;
				}
			});
			civ_hot_circle_content02.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						civ_hot_circle_content02.setBorderColor(Color
								.parseColor("#F68886"));
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						civ_hot_circle_content02.setBorderColor(Color
								.parseColor("#E5E5E5"));
						if (checkLogin()) {
							if (circle_hot_datas != null
									&& circle_hot_datas.size() > 0) {
								try {
									Intent intent = new Intent(getActivity(),
											SpeechActivity.class);
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("groupName",
											circle_hot_datas.get(1).get(
													"vsun_group_name"));
									map.put("group_id", circle_hot_datas.get(1)
											.get("vsun_group_id"));
									map.put("room_name", circle_hot_datas.get(1)
											.get("group_jid"));
									map.put("groupAvatarUrl",
											circle_hot_datas.get(1).get(
													"head_portrait"));

									intent.putExtra("data", map);
									startActivity(intent);
								} catch (Exception e) {
									CommonUtils.showToast("无法进入该群");
								}
							}
						} else {
							//未登录
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
							return true;
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						civ_hot_circle_content02.setBorderColor(Color
								.parseColor("#E5E5E5"));
						break;
					case 4:
						civ_hot_circle_content02.setBorderColor(Color
								.parseColor("#E5E5E5"));
						break;
					}
					return true;
				}
			});

			// The followed-circle avatars use their own highlight colour and take the group name
			// from group_name, the key setMyAttenCircle also displays.
			civ_my_atten_content01.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						civ_my_atten_content01.setBorderColor(Color
								.parseColor("#589AA2"));
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						civ_my_atten_content01.setBorderColor(Color
								.parseColor("#E5E5E5"));
						if (checkLogin()) {
							// The intent is created before the data check, so with empty data it
							// is built but never started.
							Intent intent = new Intent(getActivity(),
									SpeechActivity.class);
							if (circle_atten_datas != null
									&& circle_atten_datas.size() > 0) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								try {
									map.put("groupName", circle_atten_datas
											.get(0).get("group_name"));
									map.put("group_id", circle_atten_datas.get(0)
											.get("vsun_group_id"));
									map.put("room_name", circle_atten_datas.get(0)
											.get("group_jid"));
									map.put("groupAvatarUrl",
											circle_atten_datas.get(0).get(
													"head_portrait"));

									intent.putExtra("data", map);
									startActivity(intent);
								} catch (Exception e) {
									CommonUtils.showToast("无法进入该群");
								}
							}
						} else {
							//未登录
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
							return true;
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						civ_my_atten_content01.setBorderColor(Color
								.parseColor("#E5E5E5"));
						break;
					case 4:
						civ_my_atten_content01.setBorderColor(Color
								.parseColor("#E5E5E5"));
						break;
					}
					return true;
				}
			});
			// Second followed-circle avatar: it reads entry 1 and shows the toast if get(1) fails.
			civ_my_atten_content02.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						civ_my_atten_content02.setBorderColor(Color
								.parseColor("#589AA2"));
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						civ_my_atten_content02.setBorderColor(Color
								.parseColor("#E5E5E5"));
						if (checkLogin()) {
							Intent intent = new Intent(getActivity(),
									SpeechActivity.class);
							if (circle_atten_datas != null
									&& circle_atten_datas.size() > 0) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								try {
									// group_name here matches the key used for the visible label
									// in setMyAttenCircle.
									map.put("groupName", circle_atten_datas
											.get(1).get("group_name"));
									map.put("group_id", circle_atten_datas.get(1)
											.get("vsun_group_id"));
									map.put("room_name", circle_atten_datas.get(1)
											.get("group_jid"));
									map.put("groupAvatarUrl",
											circle_atten_datas.get(1).get(
													"head_portrait"));

									intent.putExtra("data", map);
									startActivity(intent);
								} catch (Exception e) {
									CommonUtils.showToast("无法进入该群");
								}
							}
						} else {
							//未登录
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
							return true;
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						civ_my_atten_content02.setBorderColor(Color
								.parseColor("#E5E5E5"));
						break;
					case 4:
						civ_my_atten_content02.setBorderColor(Color
								.parseColor("#E5E5E5"));
						break;
					}
					return true;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always moves forward one page; because the adapter's count is Integer.MAX_VALUE, no
	 * wrap-around is needed, and the modulo in the adapter repeats the images.
	 */
	private void setViewPageItem() {
		viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
	}

	/**
	 * When the guide conditions still hold after the delay, it hides the first overlay. The second
	 * overlay img_free shows only if the one-time flag still reads "true"; mHandler sets that flag
	 * to "false" before scheduling this, so from that path only the hide takes effect.
	 */
	Runnable runguide = new Runnable() {
		@Override
		public void run() {
			// The condition is checked again at fire time because the guide flags can change
			// during the 5000 ms delay.
			if("true".equals(FDSharedPreferencesUtil.get(getActivity()
					, "guide", "guidekey"))&&!BaseApplication.guide_bar&&!BaseApplication.guide_circle){
				NewMainFragmentActivity.img_rel.setVisibility(View.GONE);
				if ("true".equals(FDSharedPreferencesUtil.get(getActivity(),"guidefirst_rel", "guidefirstkey_rel"))) {
					NewMainFragmentActivity.img_free.setVisibility(View.VISIBLE);
				}
			}
		
		}
	};
	List<HashMap<String, Object>> messageList = null;
	/**
	 * Gate read by run after each advance; setting it false lets at most the queued tick run once
	 * more.
	 */
	private boolean isScroller = false;
	/**
	 * Replaced by each setBannerScroller call; run, onPause and the touch listener all act on
	 * whichever Handler is current.
	 */
	Handler h;

	/**
	 * Creates the Handler on the calling thread's looper, which needs that thread to have one, and
	 * queues the first advance changeTime ms ahead.
	 */
	public void setBannerScroller() {
		h = new Handler();
		h.postDelayed(run, changeTime);
	}

	/**
	 * One tick moves the pager forward a page, then queues the next on h only while isScroller is
	 * true.
	 */
	Runnable run = new Runnable() {
		// 因为需要不停地执行，所以Runnable的动作是写在了run方法中，注意最后要加上执行时间“changeTime”ms.
		@Override
		public void run() {
			setViewPageItem();
			// The next tick goes on the current h, which may be newer than the Handler that ran
			// this tick.
			if (isScroller) {
				h.postDelayed(this, changeTime);
			}
		}
	};

	/**
	 * Static hook that asks the current banner adapter to build the page for the static container
	 * and position; bannerAdapter must already be set by setAdData.
	 */
	public static void childviewpager() {
		bannerAdapter.instantiateItem(container1, position1);
	}

	/**
	 * Endless banner adapter: each adapter position maps to banners[position % size], and each
	 * page is a plain ImageView built on demand.
	 */
	class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// effectively endless scrolling
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so an identity check
			// matches a page to its view.
			return arg0 == arg1;
		}

		/**
		 * Removes the page view ViewPager asks to drop, so only the pages ViewPager keeps near the
		 * current one stay attached.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			( (ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView is made for every position and not reused; its image URL comes from
			// the entry's hospital_pic.
			ImageView imageView = new ImageView(getActivity());
			try {
				// The modulo maps the large position range back onto the list; with 3 banners,
				// position 7 shows banner 1.
				ImageLoader.getInstance()
						.displayImage(
								DataUtils.getString(
										banners.get(position
												% banners.size()),
										"hospital_pic"),
								imageView);
				// The view is filled and FIT_XY stretches the image to the page without keeping
				// its aspect ratio; the view goes in at child index 0.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				((ViewPager) container).addView(imageView, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return imageView;
		}
	}

	/**
	 * Opens the comment screen for the card whose index is stored in the tapped view's tag,
	 * passing the article_url, article_id and cate_url strings; each key must be present, because
	 * toString on a missing value throws.
	 */
	private class onClickCircleBarName implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag was set to the loop index in setCircleBarData, so it indexes circleBar_datas
			// directly.
			int num = (Integer) v.getTag();
			Intent intent = new Intent(getActivity(),
					CircleBarCommentActivity.class);
			intent.putExtra(
					"article_url",
					circleBar_datas.get(num).get("article_url")
							.toString());
			intent.putExtra(
					"article_id",
					circleBar_datas.get(num).get("article_id")
							.toString());
			intent.putExtra(
					"cate_url",
					circleBar_datas.get(num).get("cate_url")
							.toString());
			startActivity(intent);
		}
	}

	/**
	 * Called by ChildViewPager with the raw adapter position of a tapped banner; the modulo is
	 * applied later in gotoBannerDetail.
	 */
	@Override
	public void setOnSimpleClickListenr(int position) {
		activityBanners(position);
	}

	/**
	 * A logged-in user first gets a session through LoginBannerThread, started with the client key
	 * and stored member id, and its reply reaches IntoBannerHandler, which stores the cookie
	 * before opening the page. Logged-out users go straight to the page.
	 */
	private void activityBanners(int position) {
		if (BaseApplication.LoginSign) {
			// The handler is created here, on the calling thread, so its handleMessage runs on
			// that thread's looper.
			new LoginBannerThread(
					new IntoBannerHandler(position),
					"YOUR_CLIENT_KEY", FDSharedPreferencesUtil.get(
							getActivity(), "CalreTo", "member_ids"))
					.start();
		} else {
			gotoBannerDetail(position);
		}

	}

	@Override
	public void onClick(View v) {
		// Ids without a case fall to default and do nothing; branches that need login send a
		// logged-out user to LoginActivity instead.
		switch (v.getId()) {
		case R.id.vsun_ll_left_free:
			if (checkLogin()) {
				Intent intent = new Intent(getActivity(),
						QuickQuestionActivity.class);
				intent.putExtra("question", "");
				startActivity(intent);
			} else {
				//未登录
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
			break;
		// The hospital and smart-doctor entries open with no login check, unlike the other tiles.
		case R.id.vsun_ll_left_found_hospital:
			startActivity(new Intent(getActivity(), HospitalMainActivity.class));
			break;
		case R.id.vsun_ll_left_found_doctor:
			if (checkLogin()) {
				startActivity(new Intent(getActivity(), ClinicMainActivity.class));
			}else{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
			break;
		case R.id.ll_smart_doctor:
			startActivity(new Intent(getActivity(),
					IntelligentDoctorActivity.class));
			break;
		case R.id.rl_speechting:
			if (checkLogin()) {
				Intent intentnow = new Intent(getActivity(),
						ChairMainFragmentActivity.class);
				intentnow.putExtra("intent", "正在演讲");
				startActivity(intentnow);
			} else {
				//未登录
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
			break;
		case R.id.rl_speech_notice:
			if (checkLogin()) {
				startActivity(new Intent(getActivity(),
						ChairNoticeActivity.class));
			} else {
				//未登录
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
			break;

		case R.id.rl_hot_circle:
			if (checkLogin()) {
				Intent intenthot = new Intent(getActivity(),
						ChairMainFragmentActivity.class);
				intenthot.putExtra("intent", "最热圈");
				startActivity(intenthot);
			} else {
				//未登录
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
			break;
		// Opening followed circles clears the badge flag in memory and saves "0" in preferences,
		// then redraws the badge so it disappears at once.
		case R.id.rl_my_atten:
			if(checkLogin()){
				Intent intentatt = new Intent(getActivity(),
						ChairMainFragmentActivity.class);
				intentatt.putExtra("intent", "我的关注");
				startActivity(intentatt);
				BaseApplication.red_my_attantion = false;
				FDSharedPreferencesUtil.save(BaseApplication.mInstance,
						BaseApplication.RED_MY_ATTANTION, "red", "0");
				setMicrocircleRedVisibility();
			}else{
				//未登录
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the global login flag at call time, so every check reflects the current session.
	 */
	private boolean checkLogin() {
		return BaseApplication.LoginSign;
	}

	/**
	 * Handles the session-login reply for one banner tap; the tapped position is captured at
	 * construction so the right page opens when the reply arrives.
	 */
	private class IntoBannerHandler extends Handler {

		/**
		 * Raw adapter position of the tapped banner; gotoBannerDetail reduces it with the modulo.
		 */
		private int position;

		/**
		 * Constructor used by activityBanners; the position is stored as given.
		 */
		public IntoBannerHandler(int posiotin) {
			position = posiotin;
		}

		/**
		 * This constructor leaves position at 0, so a reply would open the first banner.
		 */
		public IntoBannerHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			// what 1 carries the session cookie. It is stored as PHPSESSID and synced before the
			// detail page opens, so the web view is logged in; what 2 is a failed login.
			switch (msg.what) {
			// The sync manager instance is created before any cookie work.
			case 1:
				CookieSyncManager.createInstance(getActivity());
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);// 允许使用cookies
				Cookie cookie = (Cookie) msg.obj;
				// The cookie is set for the root path of Constant.HOST over http, so requests to
				// any page on that host carry it.
				cookieManager.setCookie("http://" + Constant.HOST + "/",
						"PHPSESSID=" + cookie.getValue());
				CookieSyncManager.getInstance().sync();
				gotoBannerDetail(position);
				break;
			// Both outcomes open the same detail page; only the cookie step differs.
			case 2:
				// without a session the page opens as for a logged-out user
				gotoBannerDetail(position);
				break;
			}
		}

	}

	/**
	 * Static so other screens can refresh the followed-circles badge. It also sets the news flag
	 * of the first tab button to match. When the badge view is null nothing changes, tab flag
	 * included.
	 */
	public static void setMicrocircleRedVisibility() {
		try {
			// onResume calls this before setMessageRedVisibility, which rewrites tab 0's news
			// flag, so on resume the clinic flag decides the tab's state.
			if (BaseApplication.red_my_attantion && red_my_attantion != null) {
				red_my_attantion.setVisibility(View.VISIBLE);
				NewMainFragmentActivity.mTabButtonList.get(0).setNews(true);
			} else if (red_my_attantion != null) {
				red_my_attantion.setVisibility(View.GONE);
				NewMainFragmentActivity.mTabButtonList.get(0).setNews(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the banner by position modulo size and branches on ad_type: "1" opens the web
	 * detail page with the index_* fields, and "2" opens the hospital detail page with
	 * hospital_id. Any other value opens nothing.
	 */
	private void gotoBannerDetail(int position) {
		String ad_type = DataUtils.getString(
				banners.get(position % banners.size()), "ad_type");
		// Each extra is read again from the same entry, since position % banners.size() picks the
		// same banner every time.
		if ("1".equals(ad_type)) {
			Intent intent = new Intent(getActivity(),
					BannerDetailActivity.class);
			intent.putExtra(
					"url",
					DataUtils.getString(banners.get(position
							% banners.size()), "index_url"));
			intent.putExtra(
					"title",
					DataUtils.getString(banners.get(position
							% banners.size()), "index_title"));
			intent.putExtra(
					"imagurl",
					DataUtils.getString(banners.get(position
							% banners.size()), "index_min_image"));
			intent.putExtra(
					"content",
					DataUtils.getString(banners.get(position
							% banners.size()), "index_describe"));
			startActivity(intent);
		} else if ("2".equals(ad_type)) {
			// Only hospital_id is passed; the hospital screen loads the rest itself.
			Intent intent = new Intent(getActivity(),
					HospitalDetailActivity.class);
			intent.putExtra("hospital_id",
					DataUtils.getString(banners.get(position
							% banners.size()), "hospital_id"));
			startActivity(intent);
		}
	}

	/**
	 * Static twin of setMicrocircleRedVisibility that follows the clinic flag; unlike that method,
	 * it updates tab 0's news flag even when the badge view is null.
	 */
	public static void setMessageRedVisibility() {
		try {
			if (BaseApplication.red_clinic) {
				if (tv_red != null) {
					tv_red.setVisibility(View.VISIBLE);
				}
				// Writes the same tab flag as setMicrocircleRedVisibility, so whichever of the two
				// runs last decides the tab's news state.
				NewMainFragmentActivity.mTabButtonList.get(0).setNews(true);
			} else {
				if (tv_red != null) {
					tv_red.setVisibility(View.GONE);
				}
				NewMainFragmentActivity.mTabButtonList.get(0).setNews(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Opens the category screen for the card index in the view's tag.
	 */
	private class onClickCircleBarCate implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int num = (Integer) v.getTag();
			Intent intent = new Intent(getActivity(),
					CirclebarCategoryActivity.class);
			// Unlike onClickCircleBarName, each extra is added only when its value is present, so
			// a missing cate_url or cate_name leaves that extra out instead of throwing.
			if (circleBar_datas.get(num).get("cate_url") != null) {
				intent.putExtra("cate_url", circleBar_datas.get(num)
						.get("cate_url").toString());
			}
			if (circleBar_datas.get(num).get("cate_name") != null) {
				intent.putExtra(
						"cate_name",
						circleBar_datas.get(num).get("cate_name")
								.toString());
			}
			startActivity(intent);

		}
	}
    
}
