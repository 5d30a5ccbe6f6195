package com.norterix.net.microsearchclient.adapter;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 页卡适配器：ViewPager 的每一页是 list 中的一个 Fragment
 */
public class HosViewPagerAdapter extends FragmentPagerAdapter {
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
