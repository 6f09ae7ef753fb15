/*
 * On each scroll, finds the nearest pinned-type row at or above the first visible position. It
 * builds a detached copy of that row from the adapter and draws the copy over the list's top edge
 * in dispatchDraw. When the next pinned row reaches the copy's bottom, mTranslateY shifts the copy
 * up by the overlap. Any data change drops the copy, which is rebuilt on the next scroll.
 * dispatchTouchEvent holds back touches that start on the copy until they become a drag.
 */
package com.evrovex.we_linked.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * AutoLoadMoreListView whose section rows (the view types the adapter calls pinned) stick to the
 * top while their section scrolls by; the next section pushes the pinned one up.
 */
public class PinnedSectionListView extends AutoLoadMoreListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private PinnedSectionListAdapter mPinnedAdapter;
	private View mPinnedView;
	/**
	 * List position of the drawn section, counting header views. -1 means nothing is pinned, and
	 * drawing and touch handling skip the copy.
	 */
	private int mPinnedPosition = -1;
	/**
	 * Zero, or the negative number of pixels the copy is pushed up.
	 */
	private int mTranslateY;

	private final int mTouchSlop;
	/**
	 * Held copy of a down event on the pinned copy, replayed to the list if the touch becomes a
	 * drag; clearDownEvent recycles it.
	 */
	private MotionEvent mDownEvent;

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			destroyPinned();
		}

		@Override
		public void onInvalidated() {
			destroyPinned();
		}
	};

	public PinnedSectionListView(Context context) {
		this(context, null);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The pinned section is drawn without a shadow; its one caller turns the shadow off.
	 */
	public void setShadowVisible(boolean visible) {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mPinnedAdapter != null) {
			mPinnedAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		// The cast requires any non-null adapter set here to implement PinnedSectionListAdapter.
		mPinnedAdapter = (PinnedSectionListAdapter) adapter;
		if (mPinnedAdapter != null) {
			mPinnedAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// Any copy belongs to the previous adapter's data, so it is dropped.
		destroyPinned();
		super.setAdapter(adapter);
	}

	private void destroyPinned() {
		// mPinnedView is kept so createPinned can hand it to getView as the view to reuse.
		mPinnedPosition = -1;
		invalidate();
	}

	private boolean isPinned(int listPosition) {
		// Adapter positions exclude the list's header views, so the refresh header and positions
		// past the adapter's count are never pinned.
		int position = listPosition - getHeaderViewsCount();
		if (position < 0 || position >= mPinnedAdapter.getCount()) {
			return false;
		}
		return mPinnedAdapter.isItemViewTypePinned(mPinnedAdapter.getItemViewType(position));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (mPinnedAdapter == null || visibleItemCount == 0) {
			return;
		}
		int section = -1;
		// Walks back from the first visible row to the section row above it; the cost grows with
		// the distance to that row.
		for (int i = firstVisibleItem; i >= 0; i--) {
			if (isPinned(i)) {
				section = i;
				break;
			}
		}
		// With no section above, or with the section row sitting exactly at the top, the real row
		// shows and no copy is drawn.
		if (section == -1 || (section == firstVisibleItem && getChildAt(0).getTop() == getPaddingTop())) {
			destroyPinned();
			return;
		}
		if (section != mPinnedPosition) {
			createPinned(section);
		}
		mTranslateY = 0;
		int pinnedBottom = getPaddingTop() + mPinnedView.getHeight();
		// Only the first pinned row below the first visible row counts. If the copy's bottom is at
		// 80 and that row's top is at 50, mTranslateY is -30 and the copy is pushed partly off.
		for (int i = firstVisibleItem + 1; i < firstVisibleItem + visibleItemCount; i++) {
			if (isPinned(i)) {
				int nextTop = getChildAt(i - firstVisibleItem).getTop();
				if (nextTop < pinnedBottom) {
					mTranslateY = nextTop - pinnedBottom;
				}
				break;
			}
		}
		invalidate();
	}

	private void createPinned(int listPosition) {
		View view = mPinnedAdapter.getView(listPosition - getHeaderViewsCount(), mPinnedView, this);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Uses a fixed height from the row's params when it is positive, else the row's natural
		// height.
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		// Laid out at the origin; dispatchDraw moves the canvas to place it.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		mPinnedView = view;
		mPinnedPosition = listPosition;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedPosition == -1) {
			return;
		}
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int height = mPinnedView.getHeight();
		canvas.save();
		// Clipped to the copy's unshifted area, so the part pushed up is not drawn into the top
		// padding.
		canvas.clipRect(left, top, left + mPinnedView.getWidth(), top + height);
		canvas.translate(left, top + mTranslateY);
		drawChild(canvas, mPinnedView, getDrawingTime());
		canvas.restore();
	}

	/**
	 * A tap on the pinned section is swallowed, so the row drawn under it is not clicked; a drag
	 * that starts there scrolls the list as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN && mPinnedPosition != -1
				&& ev.getY() < getPaddingTop() + mPinnedView.getHeight() + mTranslateY) {
			mDownEvent = MotionEvent.obtain(ev);
			return true;
		}
		if (mDownEvent != null) {
			if (action == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mDownEvent.getY()) > mTouchSlop) {
				// Replays the saved down first, so the list sees a whole gesture before this move.
				super.dispatchTouchEvent(mDownEvent);
				clearDownEvent();
				return super.dispatchTouchEvent(ev);
			}
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				clearDownEvent();
			}
			// All other events of a held touch are consumed, including the up, so no click reaches
			// the row beneath.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void clearDownEvent() {
		mDownEvent.recycle();
		mDownEvent = null;
	}
}
