/*
 * Shows a contacts screen with three swipeable pages (all, company, job) under a tab strip whose
 * background image marks the selected page. Tab clicks and page swipes both go through
 * showContacts, which skips the current page, swaps the strip background, jumps the pager and
 * records the choice in curType, and onResume reapplies that choice to the strip. MyPagerAdapter
 * builds each page fragment on first request, caches it by position and hands it this fragment's
 * progressbar. The two title-bar buttons open the contact search and add-contact screens.
 */
package com.evrovex.we_linked.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.AddContactListActivity;
import com.evrovex.we_linked.activity.ContactSearchActivity;
import com.evrovex.we_linked.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment2 extends BaseFragment implements ViewPager.OnPageChangeListener {
	
	/**
	 * These type values double as pager positions 0 to 2, so their order must match the pages
	 * built in newFragment and the backgrounds chosen in changeTabBg.
	 */
	private static final int ALL_TYPE = 0;
	private static final int COMPANY_TYPE = 1;
	private static final int JOB_TYPE = 2;
	
	private LinearLayout tabBlock;
	private TextView allTabTxt;
	private TextView companyTabTxt;
	private TextView jobTabTxt;
	private ViewPager viewPager;
	private MyPagerAdapter pagerAdapter;
	/**
	 * Stays with the fragment instance, so after the view is rebuilt onResume can restore the
	 * strip background for the last chosen page.
	 */
	private int curType = ALL_TYPE;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.contacts, container, false);
		initView(contentView);
		return contentView;
	}
	

	private void initView(View contentView) {
		// Ten dp in pixels; the outer side of each button gets 1.5 times that, so px = 30 gives 45
		// on the outer edge and 30 elsewhere.
		int px = ImageUtil.dip2px(getActivity(), 10.0f);
		
		backBtn = (Button)contentView.findViewById(R.id.backButton);
		backBtn.setText(R.string.search);
		backBtn.setTextColor(getResources().getColor(R.color.blue));
		backBtn.setBackgroundColor(Color.TRANSPARENT);
		backBtn.setOnClickListener(this);
		backBtn.setPadding((int)(px*1.5), px, px, px);
		
		titleTxt = (TextView)contentView.findViewById(R.id.bar_title);
		titleTxt.setText(R.string.tab_conns);
		
		operBtn = (Button)contentView.findViewById(R.id.addButton);
		operBtn.setText(R.string.add);
		operBtn.setTextColor(getResources().getColor(R.color.blue));
		operBtn.setBackgroundColor(Color.TRANSPARENT);
		operBtn.setVisibility(View.VISIBLE);
		operBtn.setOnClickListener(this);
		operBtn.setPadding(px, px, (int)(px*1.5), px);
		
		progressbar = (ProgressBar) contentView.findViewById(R.id.networke_status_loading);
		tabBlock = (LinearLayout)contentView.findViewById(R.id.tab_block);
		allTabTxt = (TextView)contentView.findViewById(R.id.all_txt);
		allTabTxt.setOnClickListener(this);
		companyTabTxt = (TextView)contentView.findViewById(R.id.company_txt);
		companyTabTxt.setOnClickListener(this);
		jobTabTxt = (TextView)contentView.findViewById(R.id.job_txt);
		jobTabTxt.setOnClickListener(this);
		
		viewPager = (ViewPager)contentView.findViewById(R.id.viewpager);
		// The adapter is made once per fragment instance and reused when the view is rebuilt, so
		// its cached page fragments are kept.
		if (this.pagerAdapter == null) {
			// The child fragment manager is used because the pages are fragments nested inside
			// this one.
			this.pagerAdapter = new MyPagerAdapter(this.getChildFragmentManager());
		}
		viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The tab strip may be a newly inflated view, so its background is set again from curType
		// each time the fragment resumes.
		changeTabBg(curType);
	}
	
	
	@Override
	public void handleClickEvent(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.backButton:
			//搜索人脉
			toSearchContacts();
			break;
		case R.id.addButton:
			//添加人脉
			toAddContacts();
			break;
			
		case R.id.all_txt:
			//全部
			showContacts(ALL_TYPE);
			break;
			
		case R.id.company_txt:
			//公司
			showContacts(COMPANY_TYPE);
			break;
			
		case R.id.job_txt:
			//招聘
			showContacts(JOB_TYPE);
			break;
			
		default:
			break;
		}
	}
	
	

	/**
	 * 搜索人脉
	 */
	private void toSearchContacts() {
		Intent intent = new Intent(getActivity(),ContactSearchActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 添加人脉
	 */
	private void toAddContacts() {
		Intent intent = new Intent(getActivity(),AddContactListActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * Any type other than ALL_TYPE or COMPANY_TYPE falls through to the job background.
	 */
	private void changeTabBg(int type) {
		if (type == ALL_TYPE) {
			tabBlock.setBackgroundResource(R.drawable.tab3);
		}else if (type == COMPANY_TYPE) {
			tabBlock.setBackgroundResource(R.drawable.tab4);
		}else {
			tabBlock.setBackgroundResource(R.drawable.tab5);
		}
	}
	
	private void showContacts(int type) {
		// Tab clicks and onPageSelected both land here, so a request for the page already shown
		// does nothing.
		if (type == curType) {
			return;
		}
		
		changeTabBg(type);
		// False jumps straight to the page without the scroll animation.
		viewPager.setCurrentItem(type, false);
		curType = type;
	}
	
	/**
	 * Page 适配器
	 *
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Page count; it equals the three type values, so positions 0 to 2 are requested.
		 */
		private static final int NUM = 3;
		private List<Fragment> pageList = new ArrayList<Fragment>();
		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return getFragment(position);
		}

		@Override
		public int getCount() {
			return NUM;
		}
		
		/**
		 * Returns the cached fragment for a position if the list already holds one; otherwise it
		 * builds it and inserts it at that index, e.g. position 0 on an empty list is created and
		 * stored at index 0.
		 */
		private Fragment getFragment(int position){
			Fragment fr = null;
			if (this.pageList.size() > position) {
				fr = pageList.get(position);
			}
			
			if (fr == null) {
				fr = this.newFragment(position);
				this.pageList.add(position, fr);
			}
			return fr;
		}
		
		
		/**
		 * Each page receives the shared progressbar right after creation, before the adapter hands
		 * it to the pager.
		 */
		private Fragment newFragment(int position) {
			Fragment fr;
			if (position == ALL_TYPE) {
				fr = WeiboContactFragment.newInstance();
				((WeiboContactFragment)fr).setProgressBar(progressbar);
			}else if (position == COMPANY_TYPE) {
				fr = CompanyContactFragment.newInstance();
				((CompanyContactFragment)fr).setProgressBar(progressbar);
			}else {
				fr = JobContactFragment.newInstance();
				((JobContactFragment)fr).setProgressBar(progressbar);
			}
			return fr;
		}
	}

	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	
	/**
	 * A swipe is routed through showContacts so the tab strip background follows the visible page.
	 */
	@Override
	public void onPageSelected(int position) {
		showContacts(position);
	}
	
}
