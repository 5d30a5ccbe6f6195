/*
 * Shows one mall product's detail screen. onCreate binds the views, inflates the banner header and
 * requests the detail; mHandler then fills in prices, rating, reviews and banners once the reply
 * arrives with state 10001. The banner is a ViewPager whose adapter reports Integer.MAX_VALUE
 * pages and maps each page to banners by modulo. The Runnable run, posted on Handler h every
 * changeTime ms while isScroller is set, advances it one page, and touch, onPause, onResume and
 * setAdData stop and restart that loop. A scroll listener fades the title bar in as the page
 * scrolls. Buttons open related screens, share through ShareDialog and toggle a collection via
 * collectHandler; buying confirms the price, fetches a transaction number through payHandler and
 * launches the payment activity, whose result returns in onActivityResult.
 */
package com.norterix.net.calreto.vsunshop;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.appointment.ShareDialog;
import com.norterix.net.microsearchclient.base.BaseActivity;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.fragment.ChildViewPager;
import com.norterix.net.microsearchclient.hospital.DoctorTeam;
import com.norterix.net.microsearchclient.hospital.HospitalDetailActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.ListViewX;
import com.norterix.net.microsearchclient.view.TopScrollView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own page-change, click and simple-click listener, so the banner pager and every
 * clickable view wired in initView report back to methods of this class.
 */
public class ProjectDetailsActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, ChildViewPager.onSimpleClickListener {

	/**
	 * Passed as the last argument to UPPayAssistEx.startPayByJAR in payHandler, alongside the
	 * transaction number.
	 */
	private static final String SERVERMODE = "00";
	/**
	 * Log tag for the state messages payHandler writes.
	 */
	private final String TAG = getClass().getName();
	private TextView tv_project_deatil_content, tv_hospital_price,
			tv_vsun_price, tv_project_introduce, tv_review_num, tv_price,
			tv_star_num, tv_project_title;
	private ImageView iv_back_public_title, iv_collect, iv_collect_share;
	private RelativeLayout ll_review_gone, rl_hos_introduce, rl_img_text,
			rl_project_title;
	private LinearLayout ll_review_visibility, ll_all_review;
	private Button btn_consult_hos, btn_buy;
	private ListViewX lvx;
	private RatingBar rtb_review_rating;
	private FrameLayout bannerLayoutId;
	private ColorDrawable mDrawable;
	/**
	 * Static, so the static childviewpager path and this instance share it; addHeadView assigns
	 * it, so it holds the pager of the instance that ran addHeadView last.
	 */
	private static ChildViewPager viewPager;
	private LinearLayout dotlayout;
	/**
	 * Created anew by each setBannerScroller call and null until then, which is why every
	 * removeCallbacks and postDelayed call checks it first.
	 */
	Handler h;
	private final int changeTime = 3000;// 3秒后切换图片
	/**
	 * Running totals of raw-coordinate movement for one touch on the banner, reset on ACTION_DOWN
	 * and compared to decide whether the gesture is horizontal.
	 */
	private float xDistance, yDistance, mLastMotionX, mLastMotionY;
	private boolean mIsBeingDragged = true;
	/**
	 * Replaced in setAdData whenever banners is non-empty; static so childviewpager can reach it.
	 */
	private static BannerAdapter bannerAdapter;
	/**
	 * Ad rows from the detail reply, each holding its image URL under ad_pic; mHandler replaces
	 * the whole list and never leaves it null.
	 */
	private ArrayList<HashMap<String, Object>> banners = new ArrayList<HashMap<String, Object>>();
	/**
	 * hospital_id is set by mHandler and tn by payHandler; the credential fields are refilled by
	 * getData before each pay or collect request.
	 */
	private String product_id, token, user_id, client_key, device_id,
			hospital_id, tn = "";
	private TopScrollView cl;
	/**
	 * Indexes into dotlayout's children, 0 to banners.size() - 1: prePos is the dot drawn as
	 * selected, newPos the page just selected after the modulo.
	 */
	private int prePos, newPos;
	// 评论列表
	private ReviewAdapter reviewAdapter;

	/**
	 * Shared with reviewAdapter, which received this same instance in initView; mHandler appends
	 * to it, and notifyDataSetChanged only shows the rows because the list is never replaced.
	 */
	private final ArrayList<HashMap<String, Object>> reviewList = new ArrayList<HashMap<String, Object>>();

	/**
	 * String values read from the detail map; sharing, the buy dialog and getUnionPayTN read them
	 * later, so they stay null until the detail reply has been handled.
	 */
	private String product_name, introduction, promotions, favorable, original,
			comment_count, average, share_url, isCollect, projectDeatilContent,
			vsunPrice;

	/**
	 * initView must run first: addHeadView adds to bannerLayoutId, and loadData sends product_id,
	 * and both are set there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_project_details);
		initView();
		addHeadView();
		loadData();
	}

	/**
	 * Clears isScroller before removing the pending run, so a run that fires anyway will not
	 * repost itself; onResume starts the loop again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isScroller = false;
		try {
			if (h != null)
				h.removeCallbacks(run);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Requests the product detail for the product_id from the launching Intent and the member id
	 * held by BaseApplication; mHandler receives the reply under what 2002.
	 */
	public void loadData() {
		String[] keys = new String[] { "client_key", "product_id", "user_id", };
		String[] values = new String[] { "YOUR_CLIENT_KEY", product_id, BaseApplication.member_id };
		NetManagement.getNetManagement(this).getJson(mHandler, keys, values,
				Interfaces.mall_product_detail, null);
	}

	/**
	 * Share payload, refreshed by getShare on each tap of the share icon and read later by the
	 * dialog's item-click listener.
	 */
	String imagurl = "", title = "", url = "", content = "";

	/**
	 * Reports the share outcome with a toast. A WEIXIN_FAVORITE success uses the collect wording,
	 * and a success from SMS or EMAIL shows nothing.
	 */
	private final UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform" + platform);
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				Toast.makeText(ProjectDetailsActivity.this,
						platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
			} else {
				if (!platform.name().equals("SMS")
						&& !platform.name().equals("EMAIL")) {
					Toast.makeText(ProjectDetailsActivity.this,
							platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ProjectDetailsActivity.this, platform + " 分享失败啦",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(ProjectDetailsActivity.this, platform + " 分享取消了",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Fills the share fields from the loaded detail. The image is the first banner's ad_pic, if
	 * there is one.
	 */
	private void getShare() {
		try {
			// With no banners, imagurl keeps its previous value, which is "" until a banner image
			// has been taken once.
			if (banners != null && banners.size() > 0)
				imagurl = DataUtils.getString(banners.get(0), "ad_pic");
			title = product_name;
			content = introduction;
			url = share_url;
			// The dialog is shown before its listener is attached; each tap picks the platform by
			// the tapped item's ItemText label.
			final ShareDialog d = new ShareDialog(this);
			d.show();
			d.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					UMImage image = new UMImage(ProjectDetailsActivity.this,
							imagurl);
					// Items come from ShareDialog's adapter as HashMaps. A label that matches no
					// branch shares nothing, but the dialog is still dismissed below.
					HashMap<String, Object> map = (HashMap<String, Object>) parent
							.getItemAtPosition(position);
					if (map.get("ItemText").equals("微信")) {
						new ShareAction(ProjectDetailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
								.setCallback(umShareListener).withText(content)
								.withTitle(title).withMedia(image)
								.withTargetUrl(url).share();
					} else if (map.get("ItemText").equals("新浪微博")) {
						// Unlike the other branches, the Sina share sets no target URL; it sends
						// only text, title and image.
						new ShareAction(ProjectDetailsActivity.this).setPlatform(SHARE_MEDIA.SINA)
								.setCallback(umShareListener).withText(content)
								.withTitle(title).withMedia(image).share();
					} else if (map.get("ItemText").equals("QQ")) {
						new ShareAction(ProjectDetailsActivity.this).setPlatform(SHARE_MEDIA.QQ)
								.setCallback(umShareListener).withTitle(title)
								.withText(content).withMedia(image)
								.withTargetUrl(url).share();
					} else if (map.get("ItemText").equals("微信朋友圈")) {
						new ShareAction(ProjectDetailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
								.setCallback(umShareListener).withText(content)
								.withMedia(image).withTitle(title)
								.withTargetUrl(url).share();
					} else if (map.get("ItemText").equals("微信收藏")) {
						new ShareAction(ProjectDetailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_FAVORITE)
								.setCallback(umShareListener).withMedia(image)
								.withText(content).withTargetUrl(url)
								.withTitle(title).share();
					} else if (map.get("ItemText").equals("QQ空间")) {
						new ShareAction(ProjectDetailsActivity.this).setPlatform(SHARE_MEDIA.QZONE)
								.setCallback(umShareListener).withTitle(title)
								.withText(content).withMedia(image)
								.withTargetUrl(url).share();
					} else if (map.get("ItemText").equals("SMS")) {
						new ShareAction(ProjectDetailsActivity.this).setPlatform(SHARE_MEDIA.SMS)
								.setCallback(umShareListener).withTitle(title)
								.withText(content).withMedia(image)
								.withTargetUrl(url).share();
					} else if (map.get("ItemText").equals("EMAIL")) {
						new ShareAction(ProjectDetailsActivity.this).setPlatform(SHARE_MEDIA.EMAIL)
								.setCallback(umShareListener).withTitle(title)
								.withText(content).withMedia(image)
								.withTargetUrl(url).share();
					}
					d.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2002:
					HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
					if ("10001".equals(res.get("state"))) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map = (HashMap<String, Object>) res.get("detail");
						hospital_id = DataUtils.getString(map, "hospital_id");
						product_name = DataUtils.getString(map, "product_name");
						introduction = DataUtils
								.getString(map, "introduction");
						promotions = DataUtils.getString(map, "promotions");
						favorable = DataUtils.getString(map, "favorable");
						original = DataUtils.getString(map, "original");
						comment_count = DataUtils.getString(map,
								"comment_count");
						average = DataUtils.getString(map, "average");
						share_url = DataUtils.getString(map, "share_url");
						isCollect = DataUtils.getString(map,
								"current_user_is_col");

						// current_user_is_col picks the collect icon: 0 gives the plain icon and 1
						// the selected one. Any other value leaves the icon from the layout.
						if ("0".equals(isCollect)) {
							iv_collect.setImageResource(R.drawable.nav_icon_collect);
						} else if ("1".equals(isCollect)) {
							iv_collect
									.setImageResource(R.drawable.nav_icon_collect_selector);
						}

						tv_project_title.setText(product_name);
						tv_hospital_price.setText("医院价: ¥ " + original);
						// setFlags replaces all of the paint's flags with strike-through, so the
						// hospital price is drawn crossed out.
						tv_hospital_price.getPaint().setFlags(
								Paint.STRIKE_THRU_TEXT_FLAG);
						// Both strings are font-colored HTML rendered by Html.fromHtml into one
						// TextView each. For example, favorable 199 shows the label in one color
						// and ¥ 199 in another.
						projectDeatilContent = "<font color='#1fccc2'>"
								+ product_name
								+ "</font>  <font color='#313131'>"
								+ promotions + "</font>";
						vsunPrice = "<font color='#1fccc2'>微寻价：</font>  <font color='#f75a53'>¥ "
								+ favorable + "</font>";
						tv_vsun_price.setText(Html.fromHtml(vsunPrice));
						tv_project_deatil_content.setText(Html.fromHtml(projectDeatilContent));
						tv_project_introduce.setText(introduction);
						tv_review_num.setText(comment_count + "个买家评论");
						tv_price.setText("¥ " + favorable);
						// average should be numeric text. A missing or non-numeric value
						// leaves the rating at 0.
						float starNum = 0;
						try {
							starNum = Float.parseFloat(average);
						} catch (Exception e) {
							e.printStackTrace();
						}
						rtb_review_rating.setRating(starNum);
						// Shows the raw average text, so a value that failed to parse still
						// appears here while the bar shows 0.
						tv_star_num.setText(average + " 星");

						ArrayList<HashMap<String, Object>> list_ad = (ArrayList<HashMap<String, Object>>) res
								.get("list_ad");
						ArrayList<HashMap<String, Object>> list_comment = (ArrayList<HashMap<String, Object>>) res
								.get("list_comment");
						Log.i("test", res.toString());
						// A missing list_ad yields an empty list, so banners is not null
						// afterwards and setAdData then leaves the pager without an adapter.
						if (list_ad != null)
							banners = list_ad;
						else
							banners = new ArrayList<HashMap<String, Object>>();
						// When list_comment is missing, both review sections keep their layout
						// visibility and reviewList is left as it was.
						if (list_comment != null) {
							// 设置最新评论
							if (list_comment.size() > 0) {
								ll_review_gone.setVisibility(View.GONE);
								ll_review_visibility.setVisibility(View.VISIBLE);
							} else {
								ll_review_gone.setVisibility(View.VISIBLE);
								ll_review_visibility.setVisibility(View.GONE);
							}
							reviewList.addAll(list_comment);
							reviewAdapter.notifyDataSetChanged();
						}
						// Runs last, so the pager and dots are built from the banners just stored.
						setAdData();
					}
					break;
			}
		}

		;
	};
	/**
	 * Gate for reposting run. run reads it only after advancing, so clearing it without removing
	 * callbacks still lets one pending run move a page.
	 */
	private boolean isScroller = false;
	/**
	 * Advances one page, then reschedules itself on h every changeTime ms while isScroller holds.
	 * Because the adapter reports Integer.MAX_VALUE pages, moving to the next index keeps going
	 * forward.
	 */
	Runnable run = new Runnable() {
		public void run() {
			setViewPageItem();
			if (isScroller)
				h.postDelayed(this, changeTime);
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Sets the title background to alpha 1 of 255; the scroll listener sets it again on the
		// next scroll.
		mDrawable.setAlpha(1);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		if (banners != null && banners.size() > 1) {
			try {
				if (h != null)
					h.removeCallbacks(run);
			} catch (Exception e) {
				e.printStackTrace();
			}
			isScroller = true;
			setBannerScroller();
		}
		// Empties both lists held in BaseApplication each time this screen resumes.
		if (BaseApplication.fList.size() > 0)
			BaseApplication.fList.clear();
		if (BaseApplication.yList.size() > 0)
			BaseApplication.yList.clear();
		// Returns the page to the top on every resume.
		cl.scrollTo(0, 0);
	}

	/**
	 * Rebuilds the banner from banners. It stops any running loop, installs a fresh adapter and
	 * dots when there is at least one banner, and restarts auto-scroll only for two or more. With
	 * exactly one banner the dot is marked selected, but the page never advances by itself.
	 */
	private void setAdData() {
		isScroller = false;
		try {
			if (h != null)
				h.removeCallbacks(run);
		} catch (Exception e) {

		}
		if (banners != null && banners.size() > 0) {
			bannerAdapter = new BannerAdapter();
			viewPager.setAdapter(bannerAdapter);
			viewPager.setOnSimpleClickListener(this);
			viewPager.setOnPageChangeListener(this);
			setBannerIndicator();
		}
		if (banners != null && banners.size() > 1) {
			isScroller = true;
			dotlayout.getChildAt(0).setEnabled(true);
			dotlayout.getChildAt(prePos).setBackgroundResource(
					R.drawable.home_banner_dot_selected);
			setBannerScroller();
		} else if (banners != null && banners.size() == 1) {
			isScroller = false;
			dotlayout.getChildAt(0).setEnabled(true);
			dotlayout.getChildAt(prePos).setBackgroundResource(
					R.drawable.home_banner_dot_selected);
		}
	}

	@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
	private void addHeadView() {
		try {
			final View mHeadView = LayoutInflater.from(this).inflate(
					R.layout.aty_product_head_view, null);
			dotlayout = (LinearLayout) mHeadView.findViewById(R.id.dotViewLayout);
			viewPager = (ChildViewPager) mHeadView.findViewById(R.id.fragment_view_pager);
			viewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Every event reaches the pager's gesture detector first. The listener returns
					// false, so the pager still handles the touch itself.
					viewPager.getGestureDetector().onTouchEvent(event);
					final float x = event.getRawX();
					final float y = event.getRawY();
					switch (event.getAction()) {
						// Pauses auto-scroll while a finger is down. With both differences 0, the
						// equality test below holds, so the pager claims the gesture from the
						// start.
						case MotionEvent.ACTION_DOWN:
							yDistance = xDistance = 0;
							mLastMotionX = x;
							mLastMotionY = y;
							if (h != null)
								h.removeCallbacks(run);
							// 继续按移动处理
						case MotionEvent.ACTION_MOVE:
							final float xDiff = Math.abs(x - mLastMotionX);
							final float yDiff = Math.abs(y - mLastMotionY);
							xDistance += xDiff;
							yDistance += yDiff;
							float distanceDelta = xDistance - yDistance;
							// The gesture counts as horizontal when the x total exceeds the y
							// total, or equals it within 0.00001. For example, x 12 and y 5 keep
							// the swipe in the pager; x 3 and y 9 let the parent scroll. The last
							// point is updated only on the horizontal branch.
							if (xDistance > yDistance
									|| Math.abs(xDistance - yDistance) < 0.00001f) {
								mIsBeingDragged = true;
								mLastMotionX = x;
								mLastMotionY = y;
								v.getParent().requestDisallowInterceptTouchEvent(
										true);
							} else {
								mIsBeingDragged = false;
								v.getParent().requestDisallowInterceptTouchEvent(
										false);
							}
							break;
						case MotionEvent.ACTION_CANCEL:
							if (mIsBeingDragged) {
								v.getParent().requestDisallowInterceptTouchEvent(
										false);
							}
							break;
						// Posts run again when the finger lifts; run then decides from isScroller
						// whether to keep looping.
						case MotionEvent.ACTION_UP:
							if (h != null)
								h.postDelayed(run, changeTime);
							break;
					}
					return false;
				}
			});
			bannerLayoutId.addView(mHeadView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Presents banners as an endless strip: page p shows banners[p % size], so with 3 banners page
	 * 7 shows banner 1. Each page gets a new ImageView loaded through ImageLoader, and destroyItem
	 * removes it again.
	 */
	class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ProjectDetailsActivity.this);
			try {
				ImageLoader
						.getInstance()
						.displayImage(
								DataUtils.getString(banners.get(position
										% banners.size()), "ad_pic"),
								imageView);
				android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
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
	 * Builds one 15 by 15 pixel dot per banner, with a 10 pixel left margin, all disabled and
	 * unselected. It then enables the first dot and marks the dot at prePos as selected.
	 */
	private void setBannerIndicator() {
		dotlayout.removeAllViews();
		try {
			for (int i = 0; i < banners.size(); i++) {
				View mView = new View(this);
				mView.setBackgroundResource(R.drawable.home_banner_dot_unselected);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
				params.leftMargin = 10;
				mView.setLayoutParams(params);
				mView.setEnabled(false);
				dotlayout.addView(mView);
			}
			dotlayout.getChildAt(0).setEnabled(true);
			dotlayout.getChildAt(prePos).setBackgroundResource(
					R.drawable.home_banner_dot_selected);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pos) {
		try {
			newPos = pos % banners.size();
			dotlayout.getChildAt(newPos).setEnabled(true);
			dotlayout.getChildAt(newPos).setBackgroundResource(R.drawable.point_gree);
			// When the same index is selected again, no dot is unmarked and prePos stays as it is.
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

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@SuppressLint("NewApi")
	private void initView() {
		product_id = getIntent().getStringExtra("product_id");
		reviewAdapter = new ReviewAdapter(this, reviewList);
		cl = (TopScrollView) findViewById(R.id.cl);
		iv_collect_share = (ImageView) findViewById(R.id.iv_collect_share);
		iv_collect_share.setOnClickListener(this);
		bannerLayoutId = (FrameLayout) findViewById(R.id.bannerLayoutId);
		tv_project_deatil_content = (TextView) findViewById(R.id.tv_project_deatil_content);
		tv_hospital_price = (TextView) findViewById(R.id.tv_hospital_price);
		tv_vsun_price = (TextView) findViewById(R.id.tv_vsun_price);
		tv_project_introduce = (TextView) findViewById(R.id.tv_project_introduce);
		tv_review_num = (TextView) findViewById(R.id.tv_review_num);
		tv_price = (TextView) findViewById(R.id.tv_price);
		rtb_review_rating = (RatingBar) findViewById(R.id.rtb_review_rating);
		tv_star_num = (TextView) findViewById(R.id.tv_star_num);
		iv_back_public_title = (ImageView) findViewById(R.id.iv_back_public_title);
		iv_collect = (ImageView) findViewById(R.id.iv_collect_project);
		ll_review_visibility = (LinearLayout) findViewById(R.id.ll_review_visibility);
		ll_all_review = (LinearLayout) findViewById(R.id.ll_all_review);
		ll_review_gone = (RelativeLayout) findViewById(R.id.ll_review_gone);
		rl_hos_introduce = (RelativeLayout) findViewById(R.id.rl_hos_introduce);
		rl_img_text = (RelativeLayout) findViewById(R.id.rl_img_text);
		btn_consult_hos = (Button) findViewById(R.id.btn_consult_hos);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		rl_project_title = (RelativeLayout) findViewById(R.id.rl_project_title);
		lvx = (ListViewX) findViewById(R.id.lvx_review);
		tv_project_title = (TextView) findViewById(R.id.tv_project_title);
		lvx.setAdapter(reviewAdapter);
		iv_back_public_title.setOnClickListener(this);
		rl_hos_introduce.setOnClickListener(this);
		rl_img_text.setOnClickListener(this);
		iv_collect.setOnClickListener(this);
		btn_consult_hos.setOnClickListener(this);
		ll_all_review.setOnClickListener(this);
		btn_buy.setOnClickListener(this);
		// 背景色渐变
		mDrawable = new ColorDrawable(0xffffffff);
		// 设置透明
		mDrawable.setAlpha(0);
		tv_project_title.setAlpha(0);
		// View.setBackground exists only from API 16, which is why this method suppresses the
		// NewApi lint check.
		rl_project_title.setBackground(mDrawable);

		initScrollViewListener();
	}

	@SuppressLint("NewApi")
	private void initScrollViewListener() {
		cl.setOnScrollChangedListener(new TopScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(ScrollView who, int l, int t, int oldl,
					int oldt) {
				int scrollY = t;
				if (t >= rl_project_title.getHeight()
						&& t < rl_project_title.getHeight() * 2) {
					scrollY = t - rl_project_title.getHeight();
				} else if (t >= rl_project_title.getHeight() * 2) {
					scrollY = rl_project_title.getHeight();
				} else if (t < rl_project_title.getHeight()) {
					scrollY = 0;
				}
				// View.setAlpha expects 0..1, while ColorDrawable.setAlpha expects 0..255. If H is
				// 0 before layout, the division throws.
				tv_project_title.setAlpha(scrollY * 1f
						/ rl_project_title.getHeight());
				// Build.VERSION.SDK is the API level as a string. Only API 16 and above update the
				// background alpha; the text alpha is set on every level.
				if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
					mDrawable.setAlpha(scrollY * 255
							/ rl_project_title.getHeight());
				}
			}
		});
	}

	private void setViewPageItem() {
		viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
	}

	/**
	 * Creates a new Handler on each call and posts run after changeTime. Callers remove run from
	 * the old h first, because the old Handler is dropped here.
	 */
	public void setBannerScroller() {
		h = new Handler();
		h.postDelayed(run, changeTime);
	}

	static ViewGroup container1 = null;
	static int position1 = 0;

	/**
	 * Static entry that asks the shared bannerAdapter to build the page at position1 inside
	 * container1.
	 */
	public static void childviewpager() {
		bannerAdapter.instantiateItem(container1, position1);
	}

	@Override
	public void setOnSimpleClickListenr(int position) {

	}

	/**
	 * Shared by several onClick branches; the ll_all_review branch declares a local of the same
	 * name that hides it.
	 */
	Intent intent;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back_public_title:
				this.finish();
				break;
			case R.id.rl_hos_introduce:
				intent = new Intent(ProjectDetailsActivity.this,
						HospitalDetailActivity.class);
				intent.putExtra("hospital_id", hospital_id);
				startActivity(intent);
				break;
			case R.id.rl_img_text:
				intent = new Intent(ProjectDetailsActivity.this,
						ProductImgTextDetailActivity.class);
				intent.putExtra("product_id", product_id);
				startActivity(intent);
				break;
			case R.id.ll_all_review:
				Intent intent = new Intent(ProjectDetailsActivity.this,
						CommentDetailListActivity.class);
				intent.putExtra("product_id", product_id);
				startActivity(intent);
				break;
			case R.id.iv_collect_share:
				getShare();
				break;
			case R.id.iv_collect_project:
				if (BaseApplication.LoginSign) {
					MobclickAgent.onEvent(this, "weixun_hosiptal_acollect");
					postCollectData();
				} else {
					this.intent = new Intent(this, LoginActivity.class);
					startActivity(this.intent);
				}
				break;
			case R.id.btn_consult_hos:
				Intent i = new Intent(this, DoctorTeam.class);
				i.putExtra("hospital_id", hospital_id);
				startActivity(i);
				break;
			case R.id.btn_buy:
				if ("true".equals(FDSharedPreferencesUtil.get(this,
						"CalreTo", "loging"))) {
					MobclickAgent.onEvent(this, "weixun_project_reserve");
					showBuyDialog();
				} else {
					Intent intent2 = new Intent(this, LoginActivity.class);
					startActivity(intent2);
				}
				break;
		}

	}

	/**
	 * Shows product_name, favorable and the payment terms. Only the positive button goes on to
	 * getUnionPayTN; the negative one just closes the dialog.
	 */
	private void showBuyDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		String content = "你正在预定:" + product_name + "\"项目，费用为"
				+ favorable
				+ "元,凭此支付订单享受相关优惠,此费用不计算在你日后与医院之间发生的手术及其它治疗费用之内,一经支付成功,不得退回。";
		dialog.setTitle("提示")
				// Message对话框提示的内容
				.setMessage(content)
				// 注册相应的事件
				.setPositiveButton("购买", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						getUnionPayTN();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog alertdialog1 = dialog.create();
		// AlertDialog显示
		alertdialog1.show();
	}

	/**
	 * getData must run before the values array is built, because the array takes the field values
	 * at that moment. product_id is sent under ci_id and favorable as price.
	 */
	private void getUnionPayTN() {
		String[] keys = { "client_key", "device_id", "token", "user_id",
				"ci_id", "price", "hospital_id" };
		getData();
		String[] velues = { client_key, device_id, token, user_id, product_id,
				favorable, hospital_id };
		NetManagement.getNetManagement(this).getJson(payHandler, keys, velues,
				Interfaces.USER_UPMP, "");
	}

	/**
	 * Fills the request credentials: the token and member id stored under CalreTo, a device UUID
	 * from FDOtherUtil, and product_id read again from the Intent.
	 */
	private void getData() {
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(this);
		token = FDSharedPreferencesUtil.get(this,
				"CalreTo", "tokens");
		user_id = FDSharedPreferencesUtil.get(this,
				"CalreTo", "member_ids");
		product_id = getIntent().getStringExtra("product_id");
	}

	@SuppressLint("HandlerLeak")
	Handler payHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 2002:
					HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
					String errorno = DataUtils.getString(res, "state");
					if (errorno.equals("10001")) {
						tn = DataUtils.getString(res, "tn");
						// 启动银联支付
						UPPayAssistEx.startPayByJAR(ProjectDetailsActivity.this,
								PayActivity.class, null, null, tn,
								SERVERMODE);
					} else if (errorno.equals("-10001")) {
						Log.i(TAG, "参数错误");
					} else if (errorno.equals("-10002")) {
						FDToastUtil.show(ProjectDetailsActivity.this,
								R.string.relogin);
						startActivity(new Intent(ProjectDetailsActivity.this,
								LoginActivity.class));
						finish();
					} else if (errorno.equals("-10003")) {
						Log.i(TAG, "插表失败");
					} else if (errorno.equals("-10004")) {
						Log.i(TAG, "插服务器应答签名验证失败");
					}
					break;
			}
		}
	};

	/**
	 * Sends the same credentials as the pay request, without price or hospital; collectHandler
	 * then reads the reply's state to tell collected from removed.
	 */
	public void postCollectData() {
		String[] keys = { "client_key", "device_id", "token", "user_id",
				"ci_id" };
		getData();
		String[] velues = { client_key, device_id, token, user_id, product_id };
		NetManagement.getNetManagement(this).getJson(collectHandler, keys,
				velues, Interfaces.CI_COLLECTION, "");
	}

	@SuppressLint("HandlerLeak")
	Handler collectHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 2002:
					HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
					String errorno = DataUtils.getString(res, "state");
					if (errorno.equals("10001")) {
						Toast.makeText(ProjectDetailsActivity.this, "收藏成功",
								Toast.LENGTH_SHORT).show();
						iv_collect
								.setImageResource(R.drawable.nav_icon_collect_selector);
					} else if (errorno.equals("-10001")) {

					} else if (errorno.equals("-10002")) {
						FDToastUtil.show(ProjectDetailsActivity.this,
								R.string.relogin);
						startActivity(new Intent(ProjectDetailsActivity.this,
								LoginActivity.class));
						finish();
					} else if (errorno.equals("-10003")) {
						FDToastUtil.show(ProjectDetailsActivity.this, "收藏失败");
					} else if (errorno.equals("-10004")) {
						FDToastUtil.show(ProjectDetailsActivity.this,
								"您已经收藏过了，请勿重复收藏");
					} else if (errorno.equals("10002")) {
						Toast.makeText(ProjectDetailsActivity.this, "取消收藏成功",
								Toast.LENGTH_SHORT).show();
						iv_collect.setImageResource(R.drawable.nav_icon_collect);
					}
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		String str;
		String msg = "";
		// 分享回调不带支付结果
		str = data.getStringExtra("pay_result");
		if ("success".equalsIgnoreCase(str)) {
			msg = "支付成功！";
			showHintDialog(msg);
		} else if ("fail".equalsIgnoreCase(str)) {
			msg = "支付失败！";
			showHintDialog(msg);
		} else if ("cancel".equalsIgnoreCase(str)) {
			MobclickAgent.onEvent(this, "weixun_pay_cancel");
			msg = "您取消了支付";
			showHintDialog(msg);
		}
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		Log.d("result", "onActivityResult");
	}

	/**
	 * Single-button notice for the payment outcome; the button only dismisses the dialog.
	 */
	private void showHintDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
