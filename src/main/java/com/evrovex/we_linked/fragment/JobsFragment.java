/*
 * Hosts the two job lists in a ViewPager: page 0 holds contact jobs and page 1 holds company jobs,
 * the same values as CONTACT_TYPE and COMPANY_TYPE. The title bar's back button is turned into a
 * filter button, and its add button opens job publishing. Tapping a tab label changes the page,
 * and each page change, swipe or tap, updates the tab strip background through showJobsList.
 * curType remembers the shown page so that onResume can redraw the matching background.
 */
package com.evrovex.we_linked.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.FiltrateActivity;
import com.evrovex.we_linked.activity.PublishJobActivity;
import com.evrovex.we_linked.adapter.JobsAdapter;
import com.evrovex.we_linked.utils.ImageUtil;

public class JobsFragment extends BaseFragment {

	private static final int CONTACT_TYPE = 0;
	private static final int COMPANY_TYPE = 1;

	private JobsAdapter mAdapter;
	private LinearLayout tabBlock;
	/**
	 * Holds the index of the shown page, which doubles as the list type; it changes only through
	 * showJobsList.
	 */
	private int curType = CONTACT_TYPE;

	private ProgressBar networke_status_loading;
	private TextView contact_txt;
	private TextView company_txt;

	private ViewPager job_frame_pager;

	public static final Fragment newInstance(int type) {
		Fragment f = new JobsFragment();
		Bundle bl = new Bundle();
		bl.putInt("type", type);
		f.setArguments(bl);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.jobs, container, false);
		initView(contentView);
		return contentView;
	}

	private void initView(View parentView) {
		networke_status_loading = (ProgressBar) parentView.findViewById(R.id.networke_status_loading);
		Button backBtn = (Button) parentView.findViewById(R.id.backButton);
		backBtn.setOnClickListener(this);
		backBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
		// The outer edge of each button gets 1.5 times the dip2px result, e.g. 20 gives 30 on the
		// outer side and 20 on the other three sides.
		int px = ImageUtil.dip2px(getActivity(), 10);
		backBtn.setPadding((int) (1.5 * px), px, px, px);
		backBtn.setText(getString(R.string.filtrate));
		backBtn.setTextColor(getResources().getColor(R.color.bar_btn_tv_sel));

		backBtn.getPaint().setFakeBoldText(true);

		Button addBtn = (Button) parentView.findViewById(R.id.addButton);
		addBtn.setOnClickListener(this);
		addBtn.setVisibility(View.VISIBLE);
		addBtn.setText(getString(R.string.deliver_post));
		addBtn.getPaint().setFakeBoldText(true);
		addBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
		addBtn.setTextColor(getResources().getColor(R.color.blue));
		addBtn.setPadding(px, px, (int) (1.5 * px), px);

		titleTxt = (TextView) parentView.findViewById(R.id.bar_title);
		titleTxt.setText(R.string.tab_jobs);

		tabBlock = (LinearLayout) parentView.findViewById(R.id.tab_block);
		contact_txt = (TextView) parentView.findViewById(R.id.contact_txt);
		contact_txt.setOnClickListener(this);
		company_txt = (TextView) parentView.findViewById(R.id.company_txt);
		company_txt.setOnClickListener(this);
		// The pages are child fragments, and the shared progress bar is handed to the adapter.
		mAdapter = new JobsAdapter(getChildFragmentManager(), networke_status_loading);
		
		job_frame_pager = (ViewPager) parentView.findViewById(R.id.job_frame_pager);
		job_frame_pager.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		job_frame_pager.setCurrentItem(0);
		job_frame_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				showJobsList(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * support-v4 hands the result of a page's startActivityForResult to this fragment (the page's
	 * index among HomeActivity's fragments), so it is passed on to the page shown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Uses the current page only, so a result that arrives after the user has swiped away goes
		// to the page now shown.
		mAdapter.getItem(job_frame_pager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the background for curType, since a page change while paused is recorded in
		// curType.
		changeTabBlockBg(curType);
	}

	@Override
	public void handleClickEvent(View v) {
		// Handles the views that initView registers with this fragment as their click listener.
		// The tab labels only move the pager, and the page-change listener then updates the tab
		// background.
		switch (v.getId()) {
		case R.id.backButton:
			Intent filtrateIntent = new Intent(getActivity(), FiltrateActivity.class);
			getActivity().startActivity(filtrateIntent);
			break;
		case R.id.addButton:
			Intent publishIntent = new Intent(getActivity(), PublishJobActivity.class);
			getActivity().startActivity(publishIntent);
			break;
		case R.id.contact_txt:
			job_frame_pager.setCurrentItem(0);
			break;
		case R.id.company_txt:
			job_frame_pager.setCurrentItem(1);
			break;
		}
	}

	public void showJobsList(int type) {
		// The background is redrawn only on a real change; the position is used directly as the
		// list type.
		if (curType != type) {
			changeTabBlockBg(type);
			curType = type;
		}
	}

	private void changeTabBlockBg(int type) {
		// Values other than 0 and 1 leave the background unchanged.
		if (type == CONTACT_TYPE) {
			tabBlock.setBackgroundResource(R.drawable.tab2);
		} else if (type == COMPANY_TYPE) {
			tabBlock.setBackgroundResource(R.drawable.tab);
		}
	}
}
