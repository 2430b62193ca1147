package com.obmezo.qbz.bbs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 首页栏目页的适配器。setFragments 换一组新页面：旧页面立即从 FragmentManager 移除，
 * getItemPosition 返回 POSITION_NONE，ViewPager 于是按新列表重新建页。
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private FragmentManager fm;
	private ArrayList<Fragment> fragments;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
	}

	public void setFragments(ArrayList<Fragment> fragments) {
		FragmentTransaction ft = fm.beginTransaction();
		for (Fragment f : this.fragments) {
			if (f.getFragmentManager() != null) {
				ft.remove(f);
			}
		}
		ft.commitNowAllowingStateLoss();
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 已被 setFragments 移除的旧页面不再 detach
		if (fragments.contains(object)) {
			super.destroyItem(container, position, object);
		}
	}
}
