/*
 * Two-tab screen for adding contacts: a ViewPager of AddFriendAdapter pages sits under tab labels,
 * and a header button opens SearchWeLinkUserActivity. Tapping a label and swiping a page both go
 * through changeTabBlockBg, which keeps the tab background image and the pager position in step.
 * The screen starts on the contact tab.
 */
package com.evrovex.we_linked.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.we_linked.R;
import com.evrovex.we_linked.adapter.AddFriendAdapter;
import com.evrovex.we_linked.utils.ImageUtil;

public class AddContactListActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private AddFriendAdapter mAdapter;
	/**
	 * Type values double as pager positions, so page 0 is the contact tab and page 1 is the Weibo
	 * tab.
	 */
	private final static int PHONE_TYPE = 0;
	private final static int WEIBO_TYPE = 1;
	private int indexType = PHONE_TYPE;
	private ViewPager friend_frame_pager;
	private LinearLayout tabBlock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcontactlist);
		initView();
	}

	private void initView() {
		((TextView) this.findViewById(R.id.bar_title))
				.setText(getString(R.string.add_contact));
		findViewById(R.id.backButton).setOnClickListener(this);

		friend_frame_pager = (ViewPager) findViewById(R.id.friend_frame_pager);
		mAdapter = new AddFriendAdapter(getSupportFragmentManager());
		friend_frame_pager.setAdapter(mAdapter);
		friend_frame_pager.setOnPageChangeListener(this);

		tabBlock = (LinearLayout) findViewById(R.id.tab_block);
		this.findViewById(R.id.contact_txt).setOnClickListener(this);
		this.findViewById(R.id.weibo_txt).setOnClickListener(this);

		Button addBtn = (Button) this.findViewById(R.id.addButton);
		addBtn.setOnClickListener(this);
		this.findViewById(R.id.backButton).setOnClickListener(this);
		addBtn.setVisibility(View.VISIBLE);
		addBtn.setText(getString(R.string.add_app_contact));
		addBtn.getPaint().setFakeBoldText(true);
		addBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
		addBtn.setTextColor(getResources().getColor(R.color.blue));
		// 10 dp converted to pixels; the right edge gets 1.5 times that, e.g. 20 px becomes 30 px
		// on the right.
		int px = ImageUtil.dip2px(this, 10);
		addBtn.setPadding(px, px, (int) (1.5 * px), px);
	}

	/**
	 * Any type other than 0 or 1 leaves both the background and the pager unchanged.
	 */
	private void changeTabBlockBg(int type) {
		if (type == PHONE_TYPE) {
			tabBlock.setBackgroundResource(R.drawable.tab2);
			friend_frame_pager.setCurrentItem(type);

		} else if (type == WEIBO_TYPE) {
			tabBlock.setBackgroundResource(R.drawable.tab);
			friend_frame_pager.setCurrentItem(type);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.addButton:
			Intent i = new Intent(this, SearchWeLinkUserActivity.class);
			startActivity(i);
			break;
		case R.id.contact_txt:
			changeTabBlockBg(PHONE_TYPE);
			break;
		case R.id.weibo_txt:
			changeTabBlockBg(WEIBO_TYPE);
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
		// Swipes arrive here with the new position, which is fed back so that the tab background
		// follows the page.
		changeTabBlockBg(position);
	}
}
