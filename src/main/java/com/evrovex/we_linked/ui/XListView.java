/*
 * Extends ListView with a header that grows as the user drags down at the top, and a footer whose
 * bottom margin grows as the user drags up at the end. onTouchEvent turns each move into a height
 * change scaled by OFFSET_RADIO. On release it decides whether to start a refresh or a load, then
 * animates the header or footer back. One Scroller serves both animations, and mScrollBack says
 * which one computeScroll feeds. The listener's onRefresh and onLoadMore start the work, and the
 * caller must end it with stopRefresh or stopLoadMore, or no further refresh or load can start.
 */
package com.evrovex.we_linked.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.evrovex.we_linked.R;

/**
 * ListView with pull down to refresh and pull up to load more. The refresh header is always
 * list position 0. stopLoadMore takes the footer state to show; its callers pass 0, normal.
 */
public class XListView extends ListView {

	/**
	 * Callbacks fired from touch handling: onRefresh when a pull past the header content is
	 * released, onLoadMore from a pull-up release or a footer click, and onHideSoftKeyboard on
	 * every ACTION_DOWN.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		void onHideSoftKeyboard();
	}

	/**
	 * Footer states for setFooterState; only FOOTER_READY and FOOTER_LOADING change what is shown,
	 * and any other value gives the normal hint.
	 */
	private static final int FOOTER_NORMAL = 0;
	private static final int FOOTER_READY = 3;
	private static final int FOOTER_LOADING = 4;

	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/**
	 * Footer bottom margin, in pixels, beyond which a pull-up counts as a request to load more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger movement is divided by this before it changes the header height or footer margin, so
	 * a 90 px drag adds 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Raw Y of the previous touch event, or -1 when no gesture is being tracked.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Which of header (SCROLLBACK_HEADER) or footer (SCROLLBACK_FOOTER) the running mScroller
	 * animation drives.
	 */
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from the release that calls onRefresh until stopRefresh; while true the header is kept
	 * at least at its content height.
	 */
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private View mFooterProgressBar;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad;
	/**
	 * True from startLoadMore until stopLoadMore or setPullLoadEnable(true); it blocks a second
	 * onLoadMore.
	 */
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mHeaderView = new XListViewHeader(context);
		// Added here, before any header from the caller, so the refresh header stays at position
		// 0; it is not selectable.
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Pull-up loading starts disabled with the footer content hidden, while pull-down refresh
		// starts enabled.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes last, after any header the caller added.
		if (!mIsFooterReady) {
			// setAdapter may be called more than once, and the flag keeps the footer from being
			// added twice.
			mIsFooterReady = true;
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
			// Only the content is hidden; the footer view stays in the list and still counts in
			// getCount.
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Re-enabling clears any unfinished load so the next pull can start one.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(FOOTER_NORMAL);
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
			// With the flag cleared first, resetHeaderHeight targets height 0 and sets the normal
			// state.
			mPullRefreshing = false;
			resetHeaderHeight();
		}
	}

	public void stopLoadMore(int state) {
		mPullLoading = false;
		// state is passed to setFooterState unchanged, so 0 shows the normal hint; the footer
		// margin is not touched here.
		setFooterState(state);
	}

	public void setRefreshTime(String time) {
		mHeaderView.setTime(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setFooterState(int state) {
		mFooterProgressBar.setVisibility(state == FOOTER_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHintView.setVisibility(state == FOOTER_LOADING ? View.INVISIBLE : View.VISIBLE);
		switch (state) {
		case FOOTER_READY:
			mFooterHintView.setText(R.string.xlistview_footer_hint_ready);
			break;
		default:
			mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
			break;
		}
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		// Negative margins are clamped to 0, so dragging back past the rest position cannot shrink
		// the footer further.
		lp.bottomMargin = margin < 0 ? 0 : margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// delta may be negative; setVisibleHeight clamps the result at 0.
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		// While a refresh runs the header keeps its refreshing look; otherwise it shows ready once
		// it is taller than its content.
		if (!mPullRefreshing) {
			mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list at its top so the growing header stays in view.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		// There is nothing to animate when the header is closed, or when a refresh runs and the
		// header is no taller than its content, which leaves it where the user pushed it.
		if (height == 0 || (mPullRefreshing && height <= mHeaderView.getContentHeight())) {
			return;
		}
		// A running refresh parks the header at its content height, otherwise it closes. For
		// example, with visible height 200 and content 120 while refreshing, it scrolls from 200
		// by -80 to 120.
		int finalHeight = mPullRefreshing ? mHeaderView.getContentHeight() : 0;
		if (!mPullRefreshing) {
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
		}
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = getFooterBottomMargin() + (int) delta;
		// Unless a load is running, the hint follows the threshold: a margin of 40 plus a delta of
		// 20 gives 60, which is over 50, so the ready hint shows.
		if (!mPullLoading) {
			setFooterState(height > PULL_LOAD_MORE_DELTA ? FOOTER_READY : FOOTER_NORMAL);
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			// Animates the margin from its current value down to 0 through computeScroll.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(FOOTER_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture whose ACTION_DOWN did not reach this method still gets a start point from its
		// first event.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			if (mListViewListener != null) {
				mListViewListener.onHideSoftKeyboard();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header branch wins when both ends are in view. It runs while the first row shows
			// and the user either pulls down or pushes an open header back.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// Pulling up makes deltaY negative, so its negation grows the bottom margin.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Every action other than down and move ends the gesture here, including ACTION_UP and
			// ACTION_CANCEL.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs after the refresh decision, so a refresh that has just started animates to
				// content height rather than to 0.
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				// Runs after startLoadMore; the margin always animates back to 0, and the load
				// shows through the footer's progress bar.
				resetFooterHeight();
			}
			break;
		}
		// The list also handles the event, so it scrolls normally when neither end is being
		// pulled.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// The single Scroller's current Y is either a header height or a footer margin, chosen
			// by the mScrollBack value set when the scroll started.
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			// Asks for another frame, which calls computeScroll again until the scroller finishes.
			postInvalidate();
		}
		super.computeScroll();
	}
}
