/*
 * Draws the values around mCurrent as rows mItemHeight apart, shifted by mOffset, which holds the
 * part of a drag smaller than one row. Touch goes to a GestureDetector. Drags, and the Scroller
 * driven by a fling or a settle, all feed doScroll, which turns whole rows of offset into a change
 * of mCurrent, wraps or clamps it, and tells the listener. Once the finger is up and no fling
 * runs, settle animates the leftover offset to the nearest row. setRange and setCurrent stop any
 * motion and reset the offset.
 */
package com.evrovex.we_linked.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Vertical wheel over the values start..end, each shown as its entry in displayed. Dragging and
 * flinging turn it, and it settles on the nearest value. The change listener hears only about
 * turns made by the user, never about setCurrent or setRange.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int SETTLE_DURATION = 200;

	private String[] mDisplayed;
	/**
	 * A start of 1 above an end of 0 is an empty range; getText then returns null, so nothing is
	 * drawn until setRange.
	 */
	private int mStart = 1;
	private int mEnd = 0;
	private int mCurrent = 1;
	private boolean mCyclic;
	private String mLabel;
	private boolean mLabelHidden;
	private int mMaxTextLength;
	private Drawable mRightDivider;
	private OnWheelChangedListener mChangeListener;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Row pitch, 2.2 times the text size, set once at construction.
	 */
	private final int mItemHeight;
	/** How far, in pixels, the items are moved down from where the current value is centred. */
	private int mOffset;
	private final Scroller mScroller;
	/**
	 * Scroller Y already passed to doScroll; fling and settle both start from 0, so this is reset
	 * whenever either starts.
	 */
	private int mLastScrollY;
	/**
	 * False after ACTION_UP or ACTION_CANCEL, which lets computeScroll settle once a fling ends.
	 */
	private boolean mTouching;
	private final GestureDetector mGestureDetector;

	public WheelView(Context context) {
		super(context);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mItemHeight = (int) (textSize * 2.2f);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling or settle so the finger takes over.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, so it is negated: moving down
				// raises mOffset and shows smaller values.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastScrollY = 0;
				// Starts at 0 with no bound in Y; computeScroll feeds the change in Y to doScroll
				// each frame.
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				invalidate();
				return true;
			}
		});
	}

	/**
	 * The label is drawn after the centred value unless hidden is true.
	 */
	public void setLabel(String label, boolean hidden) {
		mLabel = label;
		mLabelHidden = hidden;
		requestLayout();
		invalidate();
	}

	/**
	 * The number of characters the wheel's wanted width allows for.
	 */
	public void setMaxTextLength(int length) {
		mMaxTextLength = length;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setChangeListener(OnWheelChangedListener listener) {
		mChangeListener = listener;
	}

	public void setRange(int start, int end, String[] displayed) {
		mStart = start;
		mEnd = end;
		mDisplayed = displayed;
		mScroller.forceFinished(true);
		mOffset = 0;
		// The current value is kept if still in range, otherwise clamped to the nearest end; the
		// listener is not told.
		mCurrent = Math.max(start, Math.min(end, mCurrent));
		invalidate();
	}

	public void setCurrent(int value) {
		mScroller.forceFinished(true);
		mOffset = 0;
		mCurrent = Math.max(mStart, Math.min(mEnd, value));
		invalidate();
	}

	public void setRightDivider(Drawable divider) {
		mRightDivider = divider;
		invalidate();
	}

	private void doScroll(int delta) {
		mOffset += delta;
		// Integer division truncates toward zero. With 40 px rows, an offset of 30 plus 25 is one
		// row, so the value drops by 1 and 15 px remain; -55 raises the value by 1 and leaves -15.
		int count = mOffset / mItemHeight;
		int value = mCurrent - count;
		mOffset -= count * mItemHeight;
		if (mCyclic) {
			int size = mEnd - mStart + 1;
			// Wraps into start..end: with 1..12, a value of 0 gives (-1 % 12 + 12) % 12 = 11, so
			// 12.
			value = mStart + ((value - mStart) % size + size) % size;
		} else if (value <= mStart) {
			if (value < mStart || mOffset > 0) {
				mOffset = 0;
			}
			value = mStart;
		} else if (value >= mEnd) {
			if (value > mEnd || mOffset < 0) {
				mOffset = 0;
			}
			value = mEnd;
		}
		// Only a real change is reported, with the old and new values.
		if (value != mCurrent) {
			int old = mCurrent;
			mCurrent = value;
			if (mChangeListener != null) {
				mChangeListener.onChanged(this, old, value);
			}
		}
		invalidate();
	}

	private void settle() {
		if (mOffset == 0) {
			return;
		}
		int delta = -mOffset;
		// Up to half a row snaps back; more rolls on to the next row. With 40 px rows, an offset
		// of 15 gives a delta of -15, while 25 gives 15, reaching 40, which doScroll turns into
		// the next value.
		if (Math.abs(mOffset) > mItemHeight / 2) {
			delta = mOffset > 0 ? mItemHeight - mOffset : -mItemHeight - mOffset;
		}
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, delta, SETTLE_DURATION);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Set before the detector runs, so that onFling on ACTION_UP starts the scroller first.
		// isFinished is then false below, which leaves settle to computeScroll.
		mTouching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		mGestureDetector.onTouchEvent(event);
		if (!mTouching && mScroller.isFinished()) {
			settle();
		}
		// Always consumes the event so the detector sees the whole gesture.
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			doScroll(y - mLastScrollY);
			mLastScrollY = y;
		} else if (!mTouching) {
			settle();
		}
	}

	private String getText(int value) {
		if (mDisplayed == null || mEnd < mStart) {
			return null;
		}
		if (mCyclic) {
			int size = mEnd - mStart + 1;
			// Uses the same wrap as doScroll, so rows beyond either end show values from the other
			// end.
			value = mStart + ((value - mStart) % size + size) % size;
		} else if (value < mStart || value > mEnd) {
			return null;
		}
		return mDisplayed[value - mStart];
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is one wide character times mMaxTextLength + 2; height fits VISIBLE_ITEMS rows.
		int width = (int) (mPaint.measureText("中") * (mMaxTextLength + 2));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int centerY = height / 2;
		canvas.drawColor(Color.WHITE);

		mPaint.setColor(0xFFCCCCCC);
		// Two lines one row apart mark the centre row.
		canvas.drawLine(0, centerY - mItemHeight / 2, width, centerY - mItemHeight / 2, mPaint);
		canvas.drawLine(0, centerY + mItemHeight / 2, width, centerY + mItemHeight / 2, mPaint);

		// Shifts the baseline so the text is centred vertically on y.
		float textOffset = -(mPaint.ascent() + mPaint.descent()) / 2;
		// half is 3, so seven rows are drawn: the five visible ones plus one beyond each edge that
		// shows while scrolling.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getText(mCurrent + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * mItemHeight + mOffset;
			// The row within half a row of the centre is drawn black and gets the label.
			boolean centred = Math.abs(y - centerY) < mItemHeight / 2;
			mPaint.setColor(centred ? Color.BLACK : 0xFF999999);
			canvas.drawText(text, width / 2f, y + textOffset, mPaint);
			if (centred && mLabel != null && !mLabelHidden) {
				mPaint.setTextAlign(Paint.Align.LEFT);
				// The label starts 4 px past the right edge of the centred text; alignment is
				// restored for the following rows.
				canvas.drawText(mLabel, width / 2f + mPaint.measureText(text) / 2 + 4, y + textOffset, mPaint);
				mPaint.setTextAlign(Paint.Align.CENTER);
			}
		}

		if (mRightDivider != null) {
			// At least 1 px wide, since a drawable with no intrinsic width reports -1.
			int dividerWidth = Math.max(1, mRightDivider.getIntrinsicWidth());
			mRightDivider.setBounds(width - dividerWidth, 0, width, height);
			mRightDivider.draw(canvas);
		}
	}
}
