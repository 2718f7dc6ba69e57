/*
 * Serves pages from a list supplied by the caller: position i returns list item i, and the count
 * is the list's size.
 */
package com.dalberen.webview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over the main screen's tab fragments, in list order.
 */
public class DeerFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Stored as given, not copied.
	 */
	private List<Fragment> fragments;

	public DeerFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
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
}
