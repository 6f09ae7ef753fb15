/*
 * Turns touch moves into header height and scroll callbacks into load requests. While the first
 * row is visible, a drag changes the header's visible height at a reduced rate. Releasing past the
 * header's content height starts a refresh, and a Scroller then animates the header back to its
 * content height or to zero through computeScroll. The footer is added on the first setAdapter,
 * and two loading flags keep onRefresh and onLoadMore from overlapping. The caller ends each one
 * with stopRefresh or stopLoadMore.
 */
package com.evrovex.we_linked.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.evrovex.we_linked.R;

/**
 * ListView with pull down to refresh that asks for more rows by itself when the user scrolls to
 * its end (or taps the footer). The refresh header is always list position 0.
 */
public class AutoLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Milliseconds the header takes to animate back.
	 */
	private static final int SCROLL_DURATION = 400;
	/**
	 * Drag divisor: a 90 px finger move changes the header height by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no previous Y is known, so the next event records a fresh starting point.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private IXListViewListener mListViewListener;
	private int mScrollState = SCROLL_STATE_IDLE;

	private XListViewHeader mHeaderView;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from a release past the threshold until stopRefresh. While true, load more is blocked
	 * and the header settles at its content height instead of zero.
	 */
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgressBar;
	private View mFooterHintView;
	private boolean mEnablePullLoad;
	/**
	 * True from startLoadMore until stopLoadMore or until load is enabled again; further load
	 * requests are ignored meanwhile.
	 */
	private boolean mPullLoading;
	/**
	 * Guards against adding the footer again when a later adapter is set.
	 */
	private boolean mIsFooterReady = false;

	public AutoLoadMoreListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public AutoLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public AutoLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// The list listens to its own scrolling, which drives the automatic load in onScroll.
		super.setOnScrollListener(this);
		mHeaderView = new XListViewHeader(context);
		// Added as not selectable, so taps on the header never produce an item click.
		addHeaderView(mHeaderView, null, false);

		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Load more starts off: the footer content is hidden and does not react to clicks until
		// the caller enables it.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added before super.setAdapter, so the footer is in place when ListView wraps the
			// adapter.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.setContentVisible(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling clears any unfinished load, so the footer shows its hint instead of the
			// progress bar.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterLoading(false);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// With mPullRefreshing now false, the header animates from its current height down to
			// zero.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterLoading(false);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setFooterLoading(boolean loading) {
		mFooterProgressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		mFooterHintView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
	}

	private void startLoadMore() {
		if (mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		setFooterLoading(true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		// During a refresh the header keeps its refreshing state while it is dragged. Otherwise a
		// height past the content height means ready, so releasing now would refresh.
		if (!mPullRefreshing) {
			mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list at its top, so the growing header pushes rows down instead of the list
		// scrolling.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		// Nothing to animate when the header is hidden. While refreshing, a header at or below its
		// content height is left alone; with content height 60 and visible height 40 it stays at
		// 40.
		if (height == 0 || (mPullRefreshing && height <= mHeaderView.getContentHeight())) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderView.getContentHeight() : 0;
		if (!mPullRefreshing) {
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
		}
		// dy is the signed distance; going from 150 to 60 gives -90 over 400 ms, and computeScroll
		// applies each step.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a move that arrives without a recorded down, so its first delta is zero.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulls only at the top of the list, and only when the header is already open or the
			// finger moves down. An upward drag therefore shrinks an open header before the list
			// scrolls.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Up, cancel and every other action end the gesture and clear the last Y.
			mLastY = -1;
			// If the first row has scrolled away, the header is left as it is.
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// While the animation runs, each frame sets the header height and requests another frame.
		if (mScroller.computeScrollOffset()) {
			mHeaderView.setVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	/**
	 * Loads more once the footer comes into view while the user scrolls, if the list has rows.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads only during a drag or fling, with the last row visible and more rows than header
		// plus footer. With header plus footer at 2 and totalItemCount at 2, an empty adapter
		// never triggers a load.
		if (mEnablePullLoad && mScrollState != SCROLL_STATE_IDLE
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
	}
}
