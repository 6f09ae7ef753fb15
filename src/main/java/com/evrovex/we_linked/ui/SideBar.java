/*
 * Splits its height inside the padding into equal slots, one per character of LETTERS, in drawing
 * and touch alike, so a touched slot is always the drawn letter. A touch on a new slot highlights
 * it, calls showLetter and moves the set ListView to the indexer section with the same text. Up or
 * cancel clears the highlight and calls hideLetter. Without both setListView and setIndexter,
 * touches only highlight.
 */
package com.evrovex.we_linked.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.evrovex.we_linked.R;

/**
 * The "#" and A to Z index beside a contact list. Touching a letter jumps the list to that
 * letter's section and shows the letter through HandleLetter until the finger leaves.
 */
public class SideBar extends View {

	public interface HandleLetter {
		void showLetter(String letter);

		void hideLetter();
	}

	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private ListView mListView;
	private SectionIndexer mSectionIndexter;
	private HandleLetter mHandleLetter;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Index into LETTERS of the highlighted letter, or -1 for none. It also stops repeated jumps
	 * while the finger stays within one slot.
	 */
	private int mChoose = -1;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_evrovex_ui_SideBar);
		float textSize = a.getDimension(R.styleable.com_evrovex_ui_SideBar_textsize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		a.recycle();
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	public void setIndexter(SectionIndexer indexer) {
		mSectionIndexter = indexer;
	}

	public void setHandleLetter(HandleLetter handleLetter) {
		mHandleLetter = handleLetter;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With a 540 px inner height and 27 letters, each slot is 20 px.
		float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / LETTERS.length();
		float x = getWidth() / 2f;
		// Centres each glyph in its slot; ascent is negative, so subtracting it moves the baseline
		// down.
		float baseline = (itemHeight - mPaint.ascent() - mPaint.descent()) / 2;
		for (int i = 0; i < LETTERS.length(); i++) {
			mPaint.setColor(i == mChoose ? getResources().getColor(R.color.sidebar_sel_color) : Color.GRAY);
			canvas.drawText(LETTERS.substring(i, i + 1), x, getPaddingTop() + i * itemHeight + baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setPressed(false);
			mChoose = -1;
			invalidate();
			if (mHandleLetter != null) {
				mHandleLetter.hideLetter();
			}
			return true;
		}
		setPressed(true);
		float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / LETTERS.length();
		// With top padding 5 and 20 px slots, Y 105 gives index 5, which is E.
		int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
		// Clamped so a drag above or below the bar still picks the first or last letter.
		index = Math.max(0, Math.min(LETTERS.length() - 1, index));
		if (index != mChoose) {
			mChoose = index;
			invalidate();
			String letter = LETTERS.substring(index, index + 1);
			if (mHandleLetter != null) {
				mHandleLetter.showLetter(letter);
			}
			jumpTo(letter);
		}
		return true;
	}

	private void jumpTo(String letter) {
		if (mListView == null || mSectionIndexter == null) {
			return;
		}
		Object[] sections = mSectionIndexter.getSections();
		for (int i = 0; i < sections.length; i++) {
			// Sections are matched with equals against a one-character String, so an indexer whose
			// sections are another type, such as Character, never matches.
			if (letter.equals(sections[i])) {
				int position = mSectionIndexter.getPositionForSection(i);
				if (position != -1) {
					// Header views are added because the indexer's positions are taken as adapter
					// positions. A result of -1 leaves the list where it is.
					mListView.setSelection(position + mListView.getHeaderViewsCount());
				}
				return;
			}
		}
	}
}
