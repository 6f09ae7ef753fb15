/*
 * Supplies a two-page pager of JobChildFragment instances. Each fragment is created once per page
 * index and handed the shared loading bar.
 */
package com.evrovex.we_linked.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.ProgressBar;

import com.evrovex.we_linked.fragment.JobChildFragment;

import java.util.ArrayList;
import java.util.List;

public class JobsAdapter extends FragmentPagerAdapter {
	private ProgressBar networke_status_loading;
	private List<JobChildFragment> lists;

	public JobsAdapter(FragmentManager fm, ProgressBar networke_status_loading) {
		super(fm);
		this.networke_status_loading = networke_status_loading;
		lists = new ArrayList<JobChildFragment>();
	}
	
	@Override
	public Fragment getItem(int position) {
		// A cached fragment is reused; otherwise a new one is built and stored at its index.
		// add(position, ...) throws unless every earlier index is already filled, so pages must
		// first be requested in order from 0.
		if(lists.size() > position) {
			return lists.get(position);
		} else {
			JobChildFragment child = JobChildFragment.newInstance(position);
			lists.add(position, child);
			child.setBar(networke_status_loading);
			return child;
		}
	}

	/**
	 * 获取数量
	 */
	@Override
	public int getCount() {
		return 2;
	}
}
