/*
 * A ListView that places a caller-supplied header view at its top edge and measures and lays it
 * out with the list. After each layout, configureHeadView asks the PinnedHeaderAdapter for the
 * state of the first visible position. It then refills the header and moves it to the top, or
 * partly above it while the next section pushes it out.
 */
package com.evrovex.we_linked.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
	public static final int MAX_ALPHA = 255;
	private PinnedHeaderAdapter mAdapter;

	private View mHeadView;
	private boolean mHeadViewVisible;
	private int mHeadViewWidth;
	private int mHeadViewHeight;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeadView(View v) {
		mHeadView = v;
		if (mHeadView != null) {
			// Fading edges are turned off once a header is set.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	public View getHeadView() {
		return this.mHeadView;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Only adapters that implement PinnedHeaderAdapter are kept; any other adapter leaves
		// mAdapter unchanged.
		if (adapter instanceof PinnedHeaderAdapter) {
			mAdapter = (PinnedHeaderAdapter) adapter;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeadView != null) {
			// The header is measured with the list's own specs, and its size is cached for the
			// layout calls below.
			measureChild(mHeadView, widthMeasureSpec, heightMeasureSpec);
			mHeadViewWidth = mHeadView.getMeasuredWidth();
			mHeadViewHeight = mHeadView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeadView != null) {
			mHeadView.layout(0, 0, mHeadViewWidth, mHeadViewHeight);
			configureHeadView(getFirstVisiblePosition());
		}
	}

	public void configureHeadView(int position) {
		if (mHeadView == null) {
			return;
		}
		int state = mAdapter.getPinnedHeaderState(position);
		switch (state) {
		case PinnedHeaderAdapter.PINNED_HEADER_GONE: {
			mHeadViewVisible = false;
			break;
		}

		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {
			mAdapter.configurePinnedHeader(mHeadView, position);
			// The header is laid out again only when it has moved away from the top.
			if (mHeadView.getTop() != 0) {
				mHeadView.layout(0, 0, mHeadViewWidth, mHeadViewHeight);
			}
			mHeadViewVisible = true;
			break;
		}

		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
			View firstView = getChildAt(0);
			if (firstView != null) {
				int bottom = firstView.getBottom();
				int headerHeight = mHeadView.getHeight();
				int y;
				// shift the header up as the next section pushes it out
				if (bottom < headerHeight) {
					y = (bottom - headerHeight);
				} else {
					y = 0;
				}
				mAdapter.configurePinnedHeader(mHeadView, position);
				if (mHeadView.getTop() != y) {
					mHeadView.layout(0, y, mHeadViewWidth, mHeadViewHeight + y);
				}
			}
			mHeadViewVisible = true;
			break;
		}
		}

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}


}
