/*
 * Backs a two-page pager on the add-contacts screen and builds each page's fragment through its
 * newInstance factory when the pager asks for it.
 */
package com.evrovex.we_linked.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evrovex.we_linked.fragment.PhoneContactFragment;
import com.evrovex.we_linked.fragment.WBFriendFragment;

/**
 * Pages of the add-contacts screen: 0 = phone contacts, 1 = Weibo friends.
 */
public class AddFriendAdapter extends FragmentPagerAdapter {

	private static final int PAGE_COUNT = 2;

	public AddFriendAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Every position other than 0 falls through to the Weibo page, so only 0 and 1 are
		// expected, which matches what getCount allows.
		if (position == 0) {
			return PhoneContactFragment.newInstance();
		} else {
			return WBFriendFragment.newInstance();
		}
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
