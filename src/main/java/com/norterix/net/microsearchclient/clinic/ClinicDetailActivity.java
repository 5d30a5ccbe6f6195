/*
 * Shows one clinic's detail page. On creation it reads the stored credentials and posts one detail
 * request. The reply fills the header, the counts, the three rating bars, the comment list, the
 * horizontal doctor list and a strip of clinic photo thumbnails. Scrolling fades in the title bar.
 * Tapping a thumbnail opens a full-screen pager over the `pictures` list, which is filled in the
 * same loop as the thumbnails; back, the counter or a single tap closes it. The follow button
 * sends a second request, and `is_attention` keeps the follow state that the button reads and the
 * reply updates.
 */
package com.norterix.net.microsearchclient.clinic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briveto.net.fastdevelop.utils.FDDialogUtil;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norterix.net.calreto.local.AlbumViewPager;
import com.norterix.net.calreto.local.LocalImageHelper;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.ClinicCommentAdapter;
import com.norterix.net.microsearchclient.adapter.ClinicDocAdapter;
import com.norterix.net.microsearchclient.clinic.bean.ClinicComBean;
import com.norterix.net.microsearchclient.clinic.bean.ClinicDocs;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.util.ImageUtils;
import com.norterix.net.microsearchclient.view.FilterImageView;
import com.norterix.net.microsearchclient.view.HorizontalListView;
import com.norterix.net.microsearchclient.view.ListViewX;
import com.norterix.net.microsearchclient.view.MatrixImageView;
import com.norterix.net.microsearchclient.view.TopScrollView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 诊所详情
 * 
 */
@ContentView(R.layout.activity_clinicdetail)
public class ClinicDetailActivity extends Activity implements
		MatrixImageView.OnSingleTapListener, View.OnClickListener {

	Context context;
	@ViewInject(R.id.scroll)
	TopScrollView scroll;
	@ViewInject(R.id.rl_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.head_pic)
	ImageView head_pic;

	@ViewInject(R.id.lv)
	ListViewX mListViewX;

	/**
	 * Shows `comData`; the response handler refills that list in place and calls notify, so the
	 * adapter keeps the same list object.
	 */
	ClinicCommentAdapter mComAdapter;

	@ViewInject(R.id.hlistview)
	HorizontalListView hlv;
	ClinicDocAdapter mDocAdapter;
	@ViewInject(R.id.tv_title)
	TextView tv_title;

	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_subject)
	TextView tv_subject;
	@ViewInject(R.id.tv_address)
	TextView tv_address;
	@ViewInject(R.id.tv_good_at)
	TextView tv_good_at;
	@ViewInject(R.id.tv_introduction)
	TextView tv_introduction;
	@ViewInject(R.id.tv_attention_count)
	TextView tv_attention_count;
	@ViewInject(R.id.tv_comment_count)
	TextView tv_comment_count;
	@ViewInject(R.id.tv_advisory_count)
	TextView tv_advisory_count;

	@ViewInject(R.id.rtb_rating_answer)
	RatingBar rtb_rating_answer;
	@ViewInject(R.id.rtb_rating_server)
	RatingBar rtb_rating_server;
	@ViewInject(R.id.rtb_rating_technology)
	RatingBar rtb_rating_technology;
	@ViewInject(R.id.tv_score_answer)
	TextView tv_score_answer;
	@ViewInject(R.id.tv_score_server)
	TextView tv_score_server;
	@ViewInject(R.id.tv_score_technology)
	TextView tv_score_technology;
	@ViewInject(R.id.tv_comment)
	TextView tv_comment;
	@ViewInject(R.id.tv_expand)
	TextView tv_expand;
	/** 关注状态选择按钮 */
	@ViewInject(R.id.attention_state)
	ImageView attention_state;

	/**
	 * Thumbnail edge length in pixels, read from a dimension resource in `init`.
	 */
	int size;
	/**
	 * Right margin in pixels placed after each thumbnail.
	 */
	int padding;
	@ViewInject(R.id.post_horizontalscrollview)
	HorizontalScrollView post_horizontalscrollview;
	@ViewInject(R.id.post_pic_container)
	LinearLayout post_pic_container;
	 @ViewInject(R.id.albumviewpager)
     AlbumViewPager viewpager;
	// 评论列表
	List<ClinicComBean> comData = new ArrayList<ClinicComBean>();
	
	 @ViewInject(R.id.post_edit_container)
     View editContainer;
	 @ViewInject(R.id.pagerview)
     View pagerContainer;
	 @ViewInject(R.id.header_bar_photo_back)
	    ImageView mBackView;//返回
	    @ViewInject(R.id.header_bar_photo_count)
	    TextView mCountView;//计数
	    @ViewInject(R.id.header_bar_photo_delete)
	    ImageView header_bar_photo_delete;
	// 医生列表
	List<ClinicDocs> docData = new ArrayList<ClinicDocs>();
	ImageUtils imageUtils;
	String client_key;
	Dialog dialog;
	String device_id;
	String token;
	String user_id;
	/**
	 * Replaced in `init` by the "clinic_id" intent extra, which is sent with both requests and
	 * passed on to the comment screen.
	 */
	String clinic_id = "";
	/**
	 * Shown in the comment link text and passed to the comment screen; the detail reply overwrites
	 * it.
	 */
	String comment_count = "0";
	
	String clinic_logo;
	String clinic_name;
	String clinic_address;
	String clinic_good_at;
	String clinic_introduction;
	String advisory_count;
	String attention_count;
	String subject_name;
	String apply_account;
	String apply_doctor_name;
	String apply_time;

	int is_online;
	/**
	 * 0 means not followed and 1 means followed. It is set from the detail reply and after each
	 * successful follow request, and it picks which request the button sends.
	 */
	int is_attention;
	float courtesy_avg = 0;
	float technology_avg = 0;
	float quality_avg = 0;
	
	/**
	 * True means the introduction is collapsed to one line and the photo strip is hidden.
	 */
	public boolean exp_flag = true;
	/**
	 * Full-size sources for the pager, added in thumbnail order so a thumbnail's position can
	 * serve as the page index.
	 */
	private final List<LocalImageHelper.LocalFile> pictures = new ArrayList<LocalImageHelper.LocalFile>();
	  /**
	   * Title-bar background whose alpha follows the scroll position.
	   */
	  private Drawable mDrawable;//顶部
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds every `@ViewInject` field and the content layout, so it must run before `init`,
		// which uses those views.
		ViewUtils.inject(this);
		init();
	}
	
	 /**
	  * Fills the four identifying values sent with every request; the token and member id come
	  * from the "CalreTo" preferences file.
	  */
	 private void getData() {
	        client_key = "YOUR_CLIENT_KEY";
	        device_id = FDOtherUtil.getUUID(context);
	        token = FDSharedPreferencesUtil.get(context, "CalreTo", "tokens");
	        user_id = FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids");
	    }
	 
    @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		  // Sets the shared title-bar drawable to an alpha of 1 out of 255 when the screen stops.
		  mDrawable.setAlpha(1);
	}

	  @Override
	    public void onBackPressed() {
	        // While the photo pager is showing, back closes the pager instead of the screen.
	        if (pagerContainer.getVisibility() != View.VISIBLE) {
	            finish();
	        } else {
	            hideViewPager();
	        }
	    }
	@SuppressLint("NewApi")
	private void init() {
		context = this;
		imageUtils = new ImageUtils(context);
		size = (int) getResources().getDimension(R.dimen.size_pic1);
		padding = (int) getResources().getDimension(R.dimen.padding_10);

		// The id must be read before `getClinicDetails` at the end of this method, which posts it.
		clinic_id = getIntent().getStringExtra("clinic_id");
		getData();
		dialog = FDDialogUtil.create(context, "正在加载...", null, null, null, 1);

		 mDrawable = getResources().getDrawable(R.color.whit1);
		  // The title bar starts fully transparent and is faded in by the scroll listener below.
		  mDrawable.setAlpha(0);
		  tv_title.setAlpha(0);
		  rl_title.setBackground(mDrawable);
		  header_bar_photo_delete.setVisibility(View.GONE);
		// With bar height h, the scroll offset is mapped to a fade amount. Below h it is 0, from h
		// to 2h it rises linearly, and at 2h or more it stays at h. Example: h = 100 and t = 150
		// gives t = 50, so the value is 50 * 255 / 100 = 127 (integer division).
		scroll.setOnScrollChangedListener(new TopScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(ScrollView who, int l, int t, int oldl,
					int oldt) {
					// 根据滚动距离渐显标题栏
					if(t >= rl_title.getHeight() && t < ( rl_title.getHeight() * 2 ) ){
						t =t - rl_title.getHeight();
						
					}else  if(t >= ( rl_title.getHeight() * 2) ) {
						t = rl_title.getHeight();	
						
					}else if( t <  rl_title.getHeight() ){
						t = 0;
						
					}
					// The same value goes to the title text and, on API 16 and up, to the
					// background drawable.
					tv_title.setAlpha((t * 255)/ rl_title.getHeight() );
				    if(Integer.parseInt(Build.VERSION.SDK)>=16) {
						//这里的代码只能运行在API 16及以上的设备上
						mDrawable.setAlpha((t * 255)/ rl_title.getHeight() );
			          
					}
			}
		});
		
		// Scrolls back to the top 50 ms later, after the first layout has run, so the page opens
		// at its top.
		new Handler().postDelayed(new Runnable() {	
			@Override
			public void run() {
				scroll.smoothScrollTo(0, 0) ;
				
			}
		}, 50);

		mComAdapter = new ClinicCommentAdapter(context, comData);
		mListViewX.setAdapter(mComAdapter);

		mDocAdapter = new ClinicDocAdapter(context, docData);
		hlv.setAdapter(mDocAdapter);

		// Opens the doctor screen with a `ReplyDetail` that carries only the tapped doctor's id,
		// under the "detail" extra.
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener (){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ReplyDetail mDetail = new ReplyDetail();
				mDetail.setDocId(docData.get(position).getDoctor_id());
				Intent intent = new Intent(context, DoctorInformationActivity.class);
				intent.putExtra("detail", mDetail);
				startActivity(intent);	
			}
			
		});
		
		// The counter in the pager header closes the pager through `onClick`.
		mCountView.setOnClickListener(this);
		viewpager.setOnPageChangeListener(pageChangeListener);
		viewpager.setOnSingleTapListener(this);
		getClinicDetails();
	}

	/**
	 * Updates the "current/total" counter as pages change. Example: page index 2 of 5 shows "3/5".
	 * With no adapter it shows "0/0".
	 */
	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            if (viewpager.getAdapter() != null) {
                String index = (i + 1) + "/" + viewpager.getAdapter().getCount();
                mCountView.setText(index);
            } else {
                mCountView.setText("0/0");
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
	
	/**
	 * Posts the credentials and clinic id and handles the reply asynchronously. Only state "10001"
	 * updates the screen; any other state leaves the views unchanged.
	 */
	private void getClinicDetails() {
		try {
			OkHttpUtils
					.post()
					.url(Interfaces.get_clinic_detail)
					.addParams("client_key", client_key)
					.addParams("device_id", device_id)
					.addParams("token", token)
					.addParams("user_id", user_id)
					.addParams("clinic_id", clinic_id)
					.build()
					.execute(new StringCallback() {
						@Override
						public void onResponse(String response) {
							try {
								// The loading dialog is dismissed on both the success and error
								// paths.
								dialog.dismiss();
								LogUtils.d(response);
								JSONObject jsonObject = JSON
										.parseObject(response);
								// Both lists are cleared and refilled before notifying, so the
								// adapters redraw from the new reply.
								if (jsonObject.getString("state").equals("10001")) {
									comData.clear();
									docData.clear();
					
									List<ClinicComBean> mList = JSON.parseArray(jsonObject.getString("list_comment"), ClinicComBean.class);
									List<ClinicDocs> dList = JSON.parseArray(jsonObject.getString("list_doctor"), ClinicDocs.class);
									comData.addAll(mList);
									docData.addAll(dList);
									mComAdapter.notifyDataSetChanged();
									mDocAdapter.notifyDataSetChanged();
									
									// Each element of "list_pic" must be a JSON object, because of
									// the cast below, and carries a "clinic_pic" URL.
									JSONArray jsonArray = JSON.parseArray(jsonObject.getString("list_pic"));
									List<JSONObject> jsList = new ArrayList<JSONObject>();
									jsList.clear();
									
									for (int i = 0; i < jsonArray.size(); i++) {
							              JSONObject jObject = (JSONObject)jsonArray.get(i);
							              jsList.add(jObject);
							            }
									for (int i = 0; i < jsList.size(); i++) {
										LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size,size);
								        params.rightMargin = padding;
								        FilterImageView imageView = new FilterImageView(context);
								        imageView.setLayoutParams(params);
								        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								        String pic = jsList.get(i).getString("clinic_pic");
								        imageUtils.displayImage(pic, imageView);
								        imageView.setOnClickListener(ClinicDetailActivity.this);
								        // Inserts each thumbnail just before the container's
								        // current last child, so that child stays at the end. When
								        // the container is empty the index is -1, which appends.
								        post_pic_container.addView(imageView, post_pic_container.getChildCount() - 1);
								      
								        // The same URL is recorded in `pictures`, in the same
								        // order, for the full-screen pager.
								        LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
								        localFile.setOriginalUri(pic);
								        pictures.add(localFile);
								   
									}

									// Runs after the lists and photos are built, so an exception
									// inside it leaves those already shown; the catch below only
									// prints it.
									getJsonDetails(jsonObject);

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Call arg0, Exception arg1) {
							FDToastUtil.show(context, "网络请求服务器超时");
							dialog.dismiss();
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Reads the "detail" and "avg_score" objects, which are nested as strings, stores each field
	 * and writes it to its view. A missing integer such as "is_attention" throws on unboxing; the
	 * caller's catch absorbs it and the later views stay unset.
	 */
	private void getJsonDetails(JSONObject jsonObject) {
		JSONObject jsonObject2 = JSON.parseObject(jsonObject.getString("detail"));	
		JSONObject avg_score = JSON.parseObject(jsonObject.getString("avg_score"));	
		clinic_logo = jsonObject2.getString("clinic_logo");
		clinic_name = jsonObject2.getString("clinic_name");
		clinic_address = jsonObject2.getString("clinic_address");
		clinic_good_at = jsonObject2.getString("clinic_good_at");
		clinic_introduction = jsonObject2.getString("clinic_introduction");
		subject_name = jsonObject2.getString("subject_name");
		is_online = jsonObject2.getInteger("is_online");
		is_attention = jsonObject2.getInteger("is_attention");
		apply_account = jsonObject2.getString("apply_account");
		apply_doctor_name = jsonObject2.getString("apply_doctor_name");
		apply_time = jsonObject2.getString("apply_time");
		attention_count = jsonObject2.getString("attention_count");
		comment_count = jsonObject2.getString("comment_count");
		advisory_count = jsonObject2.getString("advisory_count");
		
		tv_attention_count.setText(attention_count);
		tv_comment_count.setText(comment_count);
		tv_advisory_count.setText(advisory_count);
		// Example: a comment count of "12" shows as 全部评论(12).
		tv_comment.setText("全部评论("+comment_count+")");
		
		imageUtils.displayImage(clinic_logo,head_pic);
		tv_name.setText(clinic_name);
		tv_subject.setText(subject_name);
		tv_address.setText(clinic_address);
		tv_good_at.setText(clinic_good_at);
		tv_introduction.setText(clinic_introduction);
		tv_title.setText(clinic_name);
		
		// Any value other than 0 or 1 leaves the button image unchanged.
		if(is_attention==0){
			attention_state.setImageResource(R.drawable.doctor_home_btn_attention_nor);
		}else if(is_attention==1){
			attention_state.setImageResource(R.drawable.doctor_home_btn_inquiry_pre);
		}
		
		courtesy_avg = avg_score.getFloat("courtesy_avg");
		technology_avg = avg_score.getFloat("technology_avg");
		quality_avg = avg_score.getFloat("quality_avg");
		
		rtb_rating_server.setRating(courtesy_avg);
		rtb_rating_technology.setRating(technology_avg);
		rtb_rating_answer.setRating(quality_avg);
		// Each average is shown as the float plus "分", for example 4.5 becomes "4.5分".
		tv_score_server.setText(courtesy_avg+"分");
		tv_score_technology.setText(technology_avg+"分");
		tv_score_answer.setText(quality_avg+"分");
		
		
	}

	@OnClick({R.id.iv_back_public_title, R.id.tv_expand,
			R.id.tv_comment ,R.id.attention_state})
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.iv_back_public_title:
			finish();
			break;
			
		case R.id.attention_state:
			// When not followed it sends a follow request (0); otherwise it sends an unfollow
			// request (1).
			if(is_attention==0){
				setClinicAttent(0);
			}else{
				setClinicAttent(1);
			}
			
			break;
		case R.id.tv_expand:
			// Toggles between a one-line introduction with the photo strip hidden and the full
			// introduction with the strip shown, swapping the arrow icon and the label.
			if (exp_flag == true) {
				exp_flag = false;
				tv_introduction.setSingleLine(exp_flag);
				tv_expand.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.home_shousuo_up),
						null);
				tv_expand.setText("收起详情");
	
				post_horizontalscrollview.setVisibility(View.VISIBLE);
			} else {
				exp_flag = true;
				tv_introduction.setSingleLine(exp_flag);
				tv_expand.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.home_zhankai_donw),
						null);
				tv_expand.setText("查看详情");
						
				post_horizontalscrollview.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_comment:
			// The comment screen receives the id and the count last read from the reply.
			Intent intent = new Intent(context, ClinicCommentActivty.class);
			intent.putExtra("clinic_id", clinic_id);
			intent.putExtra("comment_count", comment_count);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * 关注诊所
	 * @param attenttype 0 关注, 1 取消关注
	 */
	private void setClinicAttent(final int attenttype) {
		// The server's "type" is the inverse of `attenttype`: 0 sends "1" and 1 sends "0". The
		// icon and `is_attention` change only on state "10001", so a failed request keeps the
		// current state.
		OkHttpUtils
		.post()
		.url(Interfaces.USER_ATTENTION_CLINIC)
		.addParams("client_key", client_key)
		.addParams("device_id", device_id)
		.addParams("token", token)
		.addParams("user_id", user_id)
		.addParams("clinic_id", clinic_id)
		.addParams("type", attenttype == 0 ? "1" : "0")
		.build()
		.execute(new StringCallback() {
			@Override
			public void onResponse(String response) {
				try {
				com.alibaba.fastjson.JSONObject jsonObject = JSON
				.parseObject(response);
				if (jsonObject.getString("state").equals("10001")) {
					if(attenttype==0){
						FDToastUtil.show(context, "关注成功");
						attention_state.setImageResource(R.drawable.doctor_home_btn_inquiry_pre);
						is_attention=1;
					}else if(attenttype==1){
						attention_state.setImageResource(R.drawable.doctor_home_btn_attention_nor);
						FDToastUtil.show(context, "取消关注成功");
						is_attention=0;
					}
				} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Call arg0, Exception arg1) {
				FDToastUtil.show(context, "请求服务失败");
			}

		});
	}
	
	/**
	 * Builds a fresh adapter over `pictures` each time it opens, jumps to the tapped index and
	 * sets the counter. Example: index 0 with 3 pictures shows "1/3". It then scales in from 90%
	 * to 100% about the container centre and fades from 0.1 to full over 200 ms.
	 */
	private void showViewPager(int index) {
        pagerContainer.setVisibility(View.VISIBLE);
        editContainer.setVisibility(View.GONE);
        viewpager.setAdapter(viewpager.new LocalViewPagerAdapter(pictures));
        viewpager.setCurrentItem(index);
        mCountView.setText((index + 1)+ "/" + pictures.size());

        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, pagerContainer.getWidth() / 2, pagerContainer.getHeight() / 2);
        sa.setDuration(200);
        as.addAnimation(sa);
        AlphaAnimation aa = new AlphaAnimation(0.1f, 1f);
        aa.setDuration(200);
        as.addAnimation(aa);
        pagerContainer.startAnimation(as);
    }


    /**
     * The reverse of `showViewPager`: it hides the pager, restores the edit container and plays a
     * 200 ms shrink-to-90% and fade-out about the centre.
     */
    private void hideViewPager() {
        pagerContainer.setVisibility(View.GONE);
        editContainer.setVisibility(View.VISIBLE);

        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(1, 0.9f, 1, 0.9f, pagerContainer.getWidth() / 2, pagerContainer.getHeight() / 2);
        sa.setDuration(200);
        as.addAnimation(sa);
        AlphaAnimation aa = new AlphaAnimation(1f, 0f);
        aa.setDuration(200);
        as.addAnimation(aa);
        pagerContainer.startAnimation(as);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.header_bar_photo_count:
            hideViewPager();
            break;
        default:
        	// Any other click from a `FilterImageView` is located by its child position in the
        	// photo container, and that position is used as the pager index.
        	if (v instanceof FilterImageView) {
                for (int i = 0; i < post_pic_container.getChildCount(); i++) {
                    if (v == post_pic_container.getChildAt(i)) {
                        showViewPager(i);
                    }
                }
            }
            break;
		}	
	}
	 /**
	  * A single tap on a pager image closes the pager, the same as the counter or back.
	  */
	 @Override
	    public void onSingleTap() {
	        hideViewPager();
	    }
}
