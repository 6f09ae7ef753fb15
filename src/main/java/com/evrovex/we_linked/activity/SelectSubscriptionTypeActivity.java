package com.evrovex.we_linked.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.we_linked.R;
import com.evrovex.we_linked.fragment.SelectSubChosenTypeFragment;
import com.evrovex.we_linked.fragment.SelectSubIndustryTypeFragment;

/**
 * Chooses subscription categories: two tabs, industry and chosen, each a page of the pager. Tapping
 * a tab and swiping a page end in the same state.
 */
public class SelectSubscriptionTypeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private static final int INDUSTRY_TYPE = 0;
	private static final int CHOSEN_TYPE = 1;

	private ViewPager pager;
	private LinearLayout tabBlock;

	@Override
	public void initView() {
		setContentView(R.layout.activity_select_subscription_type);
		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.bar_title);
		titleTxt.setText(R.string.activity_title_subscription_type);

		tabBlock = (LinearLayout) findViewById(R.id.tab_block);
		findViewById(R.id.industry_txt).setOnClickListener(this);
		findViewById(R.id.chosen_txt).setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.subscribe_frame_pager);
		pager.setAdapter(new SubscriptionPagerAdapter(getSupportFragmentManager()));
		pager.setOnPageChangeListener(this);
	}

	@Override
	public void initData() {
		changeTab(INDUSTRY_TYPE);
	}

	private void changeTab(int type) {
		tabBlock.setBackgroundResource(type == INDUSTRY_TYPE ? R.drawable.tab2 : R.drawable.tab);
		pager.setCurrentItem(type);
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.industry_txt:
			changeTab(INDUSTRY_TYPE);
			break;
		case R.id.chosen_txt:
			changeTab(CHOSEN_TYPE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		changeTab(position);
	}

	class SubscriptionPagerAdapter extends FragmentPagerAdapter {

		public SubscriptionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == INDUSTRY_TYPE) {
				return new SelectSubIndustryTypeFragment();
			}
			return new SelectSubChosenTypeFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
