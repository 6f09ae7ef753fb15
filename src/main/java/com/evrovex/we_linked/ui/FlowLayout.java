/*
 * The measure pass does all placement. It walks the visible children, wraps rows when needed and
 * stores each child's x and y in that child's FlowLayout.LayoutParams. onLayout only adds padding
 * to those stored offsets. The generateLayoutParams overrides give every child these params, so
 * the casts hold.
 */
package com.evrovex.we_linked.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evrovex.we_linked.R;

/**
 * Lays its children out one after another in rows and starts a new row when the next child does
 * not fit. The layout's spacing is the gap after each child.
 */
public class FlowLayout extends ViewGroup {

	private int mHorizontalSpacing = 0;
	private int mVerticalSpacing = 0;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		mHorizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0);
		mVerticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Usable row width inside the padding.
		int size = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int mode = MeasureSpec.getMode(widthMeasureSpec);

		int lineWidth = 0;
		int lineHeight = 0;
		int lineTop = 0;
		int maxWidth = 0;
		int maxHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			// Wraps only when the width is bounded and the row already holds a child, so an
			// oversized child gets its own row instead of leaving an empty row above it. With size
			// 300, spacing 10 and children 120 wide, the third child starts at 260; 260 + 120 >
			// 300, so it wraps to x 0.
			if (mode != MeasureSpec.UNSPECIFIED && lineWidth > 0 && lineWidth + childWidth > size) {
				lineTop += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lp.x = lineWidth;
			lp.y = lineTop;
			// Extents leave out the trailing gaps: width uses lineWidth before spacing is added,
			// and height uses the child height without vertical spacing.
			maxWidth = Math.max(maxWidth, lineWidth + childWidth);
			maxHeight = Math.max(maxHeight, lineTop + childHeight);
			lineWidth += childWidth + mHorizontalSpacing;
			// Row height includes the vertical gap, so the next row starts that far below the
			// tallest child.
			lineHeight = Math.max(lineHeight, childHeight + mVerticalSpacing);
		}
		int width = maxWidth + getPaddingLeft() + getPaddingRight();
		int height = maxHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the wanted size within an AT_MOST limit and takes the given size under
		// EXACTLY.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int left = getPaddingLeft() + lp.x;
			int top = getPaddingTop() + lp.y;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Rejecting other types makes ViewGroup convert them through generateLayoutParams when a
		// child is added.
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * Offset from the padded top-left corner, written by onMeasure and read by onLayout, so it
		 * is valid only after a measure pass.
		 */
		int x;
		int y;

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams p) {
			super(p);
		}
	}
}
