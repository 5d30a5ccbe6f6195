/*
 * Shows four full-screen guide images in a ViewPager, then opens NewMainFragmentActivity. A
 * Handler runnable advances one page every 2 seconds, and the user may also swipe; onPageSelected
 * keeps curpos in step with both. The guide is left through skipActivity, either when the timer
 * fires on the last page or when the user drags left on it. isEnd makes sure only the first of
 * these triggers it, and onDestroy removes any pending tick.
 */
package com.norterix.net.microsearchclient.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.fragment.NewMainFragmentActivity;

import java.util.ArrayList;

public class WelcomeActivity extends Activity {
	private final int[] pic_ids = { R.drawable.guid1, R.drawable.guid2, R.drawable.guid3, R.drawable.guid4 };
	/**
	 * Index of the shown page. The runnable and onPageSelected write it, and the touch listener
	 * reads it to detect the last page.
	 */
	private int curpos = 0;
	private ViewPager wel_viewPager;
	private PagerAdapter pagerAdapter;
	private ArrayList<View> viewlist;
	private int offset;

	/**
	 * Set only on ACTION_DOWN while the last page is shown, so a drag that started on an earlier
	 * page is not measured.
	 */
	private float lastx = 0;
	private float curx = 0;
	private final Handler handler = new Handler();
	/**
	 * Set once the guide is left, so neither a later tick nor a second swipe calls skipActivity
	 * again.
	 */
	private boolean isEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome_new);

		wel_viewPager = (ViewPager) findViewById(R.id.welcome_viewpager);

		initviewpage();

		handler.postDelayed(runnable, 2000);

	}

	// Advances one guide page every 2 seconds, then leaves the guide
	private final Runnable runnable = new Runnable() {

		@Override
		public void run() {

			if (!isEnd) {
				// Example: ticks at 2, 4 and 6 seconds move to pages 1, 2 and 3, and the tick at 8
				// seconds finds curpos 3 and leaves. Swiping to page 3 earlier shortens this.
				if (curpos < 3) {
					// Reposting keeps the chain alive; each tick schedules the next one.
					handler.postDelayed(this, 2000);
					wel_viewPager.setCurrentItem(++curpos);
				} else {
					skipActivity();
					isEnd = true;
				}
			}

		}
	};

	private void initviewpage() {

		viewlist = new ArrayList<View>();

		for (int i = 0; i < pic_ids.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setImageResource(pic_ids[i]);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(params);
			iv.setScaleType(ScaleType.FIT_XY);
			viewlist.add(iv);
		}

		initAdapter();
	}

	private void initAdapter() {
		pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself, so an identity comparison is
				// enough to match a page to its key.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return viewlist.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Views live in viewlist, so a destroyed page is only detached, and
				// instantiateItem adds the same instance again.
				container.removeView(viewlist.get(position));
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewlist.get(position));

				return viewlist.get(position);
			}

		};

		wel_viewPager.setAdapter(pagerAdapter);

		wel_viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {

				// On the last page, swiping left leaves the guide
				if (curpos == viewlist.size() - 1) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lastx = event.getX();
						break;
					case MotionEvent.ACTION_MOVE:
						curx = event.getX();
						// Example: a press at x 600 and a move to x 480 give 120, which is over
						// the 100 pixel threshold, so the guide is left.
						if (lastx - curx > 100 && !isEnd) {
							isEnd = true;
							skipActivity();
						}
						break;
					case MotionEvent.ACTION_UP:

						break;
					}
				}

				// Returning false leaves the event to the ViewPager, so paging still works while
				// the swipe is measured.
				return false;
			}
		});

		wel_viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				curpos = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * Stores guide and login flags through FDSharedPreferencesUtil, then starts the main screen
	 * and finishes so the guide is not returned to with Back.
	 */
	private void skipActivity() {
		
		FDSharedPreferencesUtil.save(this, "first_in_client", "first_in", "1");
		FDSharedPreferencesUtil.save(this, "guide", "guidekey", "true");
		FDSharedPreferencesUtil.save(this, "guidefirst", "guidefirstkey", "false");
		FDSharedPreferencesUtil.save(this, "guidefirst_rel", "guidefirstkey_rel", "false");
		FDSharedPreferencesUtil.save(this, "guidefirst_free", "guidefirstkey_free", "false");
		FDSharedPreferencesUtil.save(this, "guidefirst_freeq", "guidefirstkey_freeq", "false");
		FDSharedPreferencesUtil.save(this, "guidefirst_bar", "guidefirstkey_bar", "false");
		FDSharedPreferencesUtil.save(this, "guidefirst_barq", "guidefirstkey_barq", "false");
		FDSharedPreferencesUtil.save(this, "guidefirst_circle", "guidefirstkey_circle", "false");
		FDSharedPreferencesUtil.save(this, "guidefirst_circleq", "guidefirstkey_circleq", "false");

		FDSharedPreferencesUtil.save(this, "CalreTo", "loging", "false");
		FDSharedPreferencesUtil.save(this, "CalreTo", "login", "no");
		Intent intent = new Intent(this,NewMainFragmentActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Drops a pending tick so skipActivity cannot run after the activity is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	public void finishSimple() {
		super.finish();
	}
}
