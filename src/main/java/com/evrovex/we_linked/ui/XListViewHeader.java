/*
 * Holds the header content in a container whose layout height is the visible height, starting at
 * 0. With bottom gravity, the content is revealed from its bottom edge as that height grows.
 * XListView sets the height from drags and animations, reads it back, and compares it with
 * getContentHeight to choose among setState's normal, ready and refreshing looks. The arrow
 * rotates up on entering ready and back down on leaving ready for normal.
 */
package com.evrovex.we_linked.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovex.we_linked.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Pull-to-refresh header shared by XListView and AutoLoadMoreListView. Its visible height follows
 * the finger; the content (layout xlistview_header) sits at its bottom.
 */
class XListViewHeader extends LinearLayout {
	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;

	private final LinearLayout mContainer;
	private final View mContent;
	private final ImageView mArrowImageView;
	private final ProgressBar mProgressBar;
	private final TextView mHintTextView;
	private final TextView mTimeTextView;
	private final Animation mRotateUpAnim;
	private final Animation mRotateDownAnim;
	private int mState = STATE_NORMAL;

	XListViewHeader(Context context) {
		super(context);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// Height 0 hides the header until setVisibleHeight is called.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);
		mContent = mContainer.findViewById(R.id.xlistview_header_content);
		// Looked up on this view; the container is its child, so the search reaches the inflated
		// views.
		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mTimeTextView = (TextView) findViewById(R.id.xlistview_header_time);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(180);
		// setFillAfter keeps the arrow turned after the 180 ms rotation ends.
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(180);
		mRotateDownAnim.setFillAfter(true);
	}

	void setState(int state) {
		// updateHeaderHeight calls setState on every move, so returning on an unchanged state
		// keeps the arrow animation from restarting each time.
		if (state == mState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				mArrowImageView.startAnimation(mRotateUpAnim);
				mHintTextView.setText(R.string.xlistview_header_hint_ready);
			} else {
				// The down rotation plays only when leaving ready; coming from refreshing, the
				// arrow is shown unturned.
				if (mState == STATE_READY) {
					mArrowImageView.startAnimation(mRotateDownAnim);
				} else {
					mArrowImageView.clearAnimation();
				}
				mHintTextView.setText(R.string.xlistview_header_hint_normal);
			}
		}
		mState = state;
	}

	void setVisibleHeight(int height) {
		// Callers add negative drag deltas, so the height is clamped at 0.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	int getVisibleHeight() {
		return mContainer.getLayoutParams().height;
	}

	int getContentHeight() {
		// Measured height of the content, which is 0 until it has been laid out; XListView uses it
		// as the refresh threshold.
		return mContent.getHeight();
	}

	void setContentVisible(boolean visible) {
		// INVISIBLE rather than GONE, so getContentHeight keeps the laid-out height.
		mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * An empty time stands for now.
	 */
	void setTime(String time) {
		if (TextUtils.isEmpty(time)) {
			// Month-day hour:minute, in the default locale.
			time = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
		}
		mTimeTextView.setText(time);
	}
}
