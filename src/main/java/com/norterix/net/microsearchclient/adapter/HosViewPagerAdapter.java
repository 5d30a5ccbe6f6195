/*
 * Feeds a ViewPager one Fragment per entry of the list it was given.
 */
package com.norterix.net.microsearchclient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面适配器：每页一个 Fragment
 */
public class HosViewPagerAdapter extends FragmentPagerAdapter {

	/**
	 * The list is held by reference, so the page count follows any later changes the caller makes
	 * to it.
	 */
	private List<Fragment> list;

	public HosViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
