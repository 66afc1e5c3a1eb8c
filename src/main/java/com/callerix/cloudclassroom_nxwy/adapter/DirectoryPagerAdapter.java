/*
 * Pages a fixed list of fragments in a ViewPager.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.callerix.cloudclassroom_nxwy.ui.fragment.DirectoryFragment;

import java.util.ArrayList;
import java.util.List;

public class DirectoryPagerAdapter extends FragmentPagerAdapter {

	List<Fragment> fragments = new ArrayList<Fragment>();

	public DirectoryPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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

	/**
	 * Passes the visibility flag and the selected group and child positions to a
	 * DirectoryFragment. It then returns the base getItemPosition result, which PagerAdapter
	 * defines as POSITION_UNCHANGED, so the pager keeps the existing page instead of recreating
	 * it.
	 */
	public int refreshItemPosition(final Object object, final boolean isGone, int groupPosition, int childPosition) {

		if (object instanceof DirectoryFragment) {
			final DirectoryFragment fragment = (DirectoryFragment) object;
			fragment.onDataChanged(isGone, groupPosition, childPosition);
		}
		return super.getItemPosition(object);
	}

}
