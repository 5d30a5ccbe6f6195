/*
 * Hosts three circle tabs (current speeches, hottest circles, followed circles) in one content
 * container, plus search and create buttons. Each tab method restyles the tab bar, records the tab
 * index and swaps in the fragment for its tag, reusing the one the fragment manager already holds.
 * judgeIntent chooses the first tab from the launching intent. A three-step guide overlay runs on
 * touch: img_circle, then img_guide_att, then img_guide. The last step hides itself after a touch
 * or after one second through the Timer, and stores "false" under guidekey.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.calreto.operationcircle.CreateCircleActivity;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChairMainFragmentActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static ChairMainFragmentActivity ChairMain;

	private List<Fragment> fragmentList;
	CurentSpeechFragment myOrderFragment;
	HotCircleFragment hotCircleFragment;
	MyAttentionFragment myAttentionFragment;

	/**
	 * 当前Fragment
	 */
	private Fragment tempFragment;
	public static ImageView img_guide;
	public static ImageView img_circle;
	public static ImageView img_guide_att;
	/**
	 * Also set to the latest instance, in init.
	 */
	public static ChairMainFragmentActivity refer0Activity;
	public TextView nowchair, hotcircle, myattention, iv_nowchair, iv_hotcircle, iv_myattention;
	private RelativeLayout rel_speech, rel_hot, rel_att;
	ImageView img_search, img_add, img_speech, img_hot, img_att;
	
	/**
	 * 每个tab的tag
	 */
	private String tag;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_chair_main);
		ChairMain = this;
		// Resets the static guide flag for every new instance; the first guide tap clears it
		// again.
		flag = true;
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.mInstance.setPublicTitle(ChairMainFragmentActivity.this, "圈子");
	}

	private void init() {
		refer0Activity = this;
		/**
		 * Fragment界面集合
		 */
		fragmentList = new ArrayList<Fragment>();
		hotCircleFragment = new HotCircleFragment();
		myAttentionFragment = new MyAttentionFragment();// 圈子
		myOrderFragment = new CurentSpeechFragment();
		fragmentList.add(myOrderFragment);
		fragmentList.add(hotCircleFragment);
		fragmentList.add(myAttentionFragment);

		nowchair = (TextView) findViewById(R.id.nowchair);
		hotcircle = (TextView) findViewById(R.id.hotcircle);
		myattention = (TextView) findViewById(R.id.myattention);

		rel_speech = (RelativeLayout) findViewById(R.id.rel_speech);
		rel_hot = (RelativeLayout) findViewById(R.id.rel_hot);
		rel_att = (RelativeLayout) findViewById(R.id.rel_att);
		
		nowchair.setOnClickListener(this);
		hotcircle.setOnClickListener(this);
		myattention.setOnClickListener(this);
		
		rel_speech.setOnClickListener(this);
		rel_hot.setOnClickListener(this);
		rel_att.setOnClickListener(this);
		
		iv_nowchair = (TextView) findViewById(R.id.iv_nowchair);
		iv_hotcircle = (TextView) findViewById(R.id.iv_hotcircle);
		iv_myattention = (TextView) findViewById(R.id.iv_myattention);
		
		img_search = (ImageView) findViewById(R.id.img_search);
		img_add = (ImageView) findViewById(R.id.img_add);
		
		img_speech = (ImageView) findViewById(R.id.img_speech);
		img_hot = (ImageView) findViewById(R.id.img_hot);
		img_att = (ImageView) findViewById(R.id.img_att);
		
		img_circle = (ImageView) findViewById(R.id.img_circle);
		img_guide_att = (ImageView) findViewById(R.id.img_guide_att);
		img_guide = (ImageView) findViewById(R.id.img_guide);

		img_search.setOnClickListener(this);
		img_add.setOnClickListener(this);

		// Runs after every view lookup above, because each tab method styles those views.
		judgeIntent();

		img_circle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes ACTION_DOWN as well, which Android requires before it
				// delivers the later ACTION_UP to this listener.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					img_circle.setVisibility(View.GONE);
					img_guide_att.setVisibility(View.VISIBLE);
					flag = false;
					break;
				}
				return true;
			}
		});

		img_guide_att.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					img_guide_att.setVisibility(View.GONE);
					img_guide.setVisibility(View.VISIBLE);
					
					// Hides the last guide after 1000 ms unless the user taps it first; the timer
					// thread only posts a message, and the UI work happens in the handler.
					timer.schedule(task, 1000);
					break;
				}
				return true;
			}
		});
		
		img_guide.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					img_guide.setVisibility(View.GONE);
					BaseApplication.guide_circle = false;
					// Persists the dismissal under file "guide", key "guidekey", as the string
					// "false".
					FDSharedPreferencesUtil.save(ChairMainFragmentActivity.this, "guide", "guidekey", "false");
					break;
				}
				return true;
			}
		});
	}

	private void judgeIntent() {
		String intent = getIntent().getStringExtra("intent");
		// A missing or unrecognised extra falls through to the current-speech tab, the same as
		// "正在演讲".
		if ("正在演讲".equals(intent)) {
			nowChair();
		} else if ("最热圈".equals(intent)) {
			hotCircle();
		} else if ("我的关注".equals(intent)) {
			myAttention();
		} else {
			nowChair();
		}
	}

	/**
	 * Index of the selected tab: 0 for current speeches, 1 for hot circles, 2 for followed
	 * circles.
	 */
	static int flag_currentItem = 0;
	public static boolean flag = true;

	/**
	 * 正在演讲
	 */
	public void nowChair() {
		try {
			flag_currentItem = 0;
			nowchair.setSelected(true);
			hotcircle.setSelected(false);
			myattention.setSelected(false);
			iv_nowchair.setBackgroundColor(getResources().getColor(R.color.actionsheet_red));
			iv_hotcircle.setBackgroundColor(getResources().getColor(R.color.transparent));
			iv_myattention.setBackgroundColor(getResources().getColor(R.color.transparent));
			img_speech.setImageResource(R.drawable.home_speech_n);
			img_hot.setImageResource(R.drawable.home_hot_pre);
			img_att.setImageResource(R.drawable.home_attention_pre);
			
			/**
			 * 设置当前fragment
			 */
			tag = "curent";
			// Looks up the fragment already held under this tag, so returning to a tab reuses it;
			// a new one is created only the first time.
			tempFragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (tempFragment == null) {
				tempFragment = new CurentSpeechFragment();
			}
			// Any exception in restyling or switching is printed and the previous tab stays on
			// screen.
			replaceFragment(tag, tempFragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 最热圈
	 */
	public void hotCircle() {
		try {
			flag_currentItem = 1;
			nowchair.setSelected(false);
			hotcircle.setSelected(true);
			myattention.setSelected(false);
			iv_nowchair.setBackgroundColor(getResources().getColor(R.color.transparent));
			iv_hotcircle.setBackgroundColor(getResources().getColor(R.color.actionsheet_red));
			iv_myattention.setBackgroundColor(getResources().getColor(R.color.transparent));
			img_speech.setImageResource(R.drawable.home_speech_p);
			img_hot.setImageResource(R.drawable.home_hot_no);
			img_att.setImageResource(R.drawable.home_attention_pre);
			
			/**
			 * 设置当前fragment
			 */
			tag = "hot";
			tempFragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (tempFragment == null) {
				tempFragment = new HotCircleFragment();
			}
			replaceFragment(tag, tempFragment);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 我的关注
	 */
	public void myAttention() {
		try {
			flag_currentItem = 2;
			nowchair.setSelected(false);
			hotcircle.setSelected(false);
			myattention.setSelected(true);
			iv_nowchair.setBackgroundColor(getResources().getColor(R.color.transparent));
			iv_hotcircle.setBackgroundColor(getResources().getColor(R.color.transparent));
			iv_myattention.setBackgroundColor(getResources().getColor(R.color.actionsheet_red));
			img_speech.setImageResource(R.drawable.home_speech_p);
			img_hot.setImageResource(R.drawable.home_hot_pre);
			img_att.setImageResource(R.drawable.home_attention_nor);
			
			/**
			 * 设置当前fragment
			 */
			tag = "att";
			tempFragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (tempFragment == null) {
				tempFragment = new MyAttentionFragment();
			}
			replaceFragment(tag, tempFragment);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void replaceFragment(String tag, Fragment tempFragment) {
		FragmentTransaction tran = getSupportFragmentManager()
				.beginTransaction();
		tran.replace(R.id.content_fragment, tempFragment, tag);
		// Unlike commit(), this does not throw when called after the activity's state has been
		// saved; the change may simply not be restored.
		tran.commitAllowingStateLoss();
	}

	/**
	 * Runs on the main thread, so the TimerTask's message can hide the guide view safely.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				img_guide.setVisibility(View.GONE);
				BaseApplication.guide_circle = false;
				FDSharedPreferencesUtil.save(ChairMainFragmentActivity.this, "guide", "guidekey", "false");
				break;
			}
		};
	};

	private final int TIME = 1000;
	Timer timer = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			android.os.Message message = new android.os.Message();
			message.what = 1;
			// The timer thread only sends message 1; the view change itself happens in handler on
			// the main thread.
			handler.sendMessage(message);
		}
	};

	@Override
	public void onClick(View v) {
		// Each tab is reachable from both its label and its surrounding layout, and both call the
		// same method.
		switch (v.getId()) {
		case R.id.rel_speech:
			nowChair();
			break;
		case R.id.nowchair:
			nowChair();
			break;
		case R.id.rel_hot:
			hotCircle();
			break;
		case R.id.hotcircle:
			hotCircle();
			break;
		case R.id.rel_att:
			myAttention();
			break;
		case R.id.myattention:
			myAttention();
			break;
		case R.id.img_add:
			Intent intent = new Intent(this, CreateCircleActivity.class);
			startActivity(intent);
			break;
		case R.id.img_search:
			startActivity(new Intent(this, SearchCircleActivity.class));
			break;
		}
	}
}
