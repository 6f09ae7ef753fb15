package com.evrovex.we_linked.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evrovex.we_linked.R;

/**
 * Lays its children out one after another and starts a new line (a row, or a column when the
 * orientation is vertical) when the next child does not fit or asks for one with layout_newLine.
 * Each child's spacing is the gap after it; a child without its own takes the layout's.
 */
public class FlowLayout extends ViewGroup {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int mHorizontalSpacing = 0;
	private int mVerticalSpacing = 0;
	private int mOrientation = HORIZONTAL;
	private boolean mDebugDraw = false;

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
		mOrientation = a.getInteger(R.styleable.FlowLayout_orientation, HORIZONTAL);
		mDebugDraw = a.getBoolean(R.styleable.FlowLayout_debugDraw, false);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean horizontal = mOrientation == HORIZONTAL;
		int size = horizontal ? MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()
				: MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int mode = MeasureSpec.getMode(horizontal ? widthMeasureSpec : heightMeasureSpec);

		int lineLength = 0;
		int lineThickness = 0;
		int lineStart = 0;
		int maxLength = 0;
		int maxThickness = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int hSpacing = lp.horizontalSpacing >= 0 ? lp.horizontalSpacing : mHorizontalSpacing;
			int vSpacing = lp.verticalSpacing >= 0 ? lp.verticalSpacing : mVerticalSpacing;
			int childLength = horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight();
			int childThickness = horizontal ? child.getMeasuredHeight() : child.getMeasuredWidth();
			int spacingLength = horizontal ? hSpacing : vSpacing;
			int spacingThickness = horizontal ? vSpacing : hSpacing;

			if (lp.newLine || (mode != MeasureSpec.UNSPECIFIED && lineLength > 0 && lineLength + childLength > size)) {
				lineStart += lineThickness;
				lineLength = 0;
				lineThickness = 0;
			}
			lp.x = horizontal ? lineLength : lineStart;
			lp.y = horizontal ? lineStart : lineLength;
			maxLength = Math.max(maxLength, lineLength + childLength);
			maxThickness = Math.max(maxThickness, lineStart + childThickness);
			lineLength += childLength + spacingLength;
			lineThickness = Math.max(lineThickness, childThickness + spacingThickness);
		}
		int width = (horizontal ? maxLength : maxThickness) + getPaddingLeft() + getPaddingRight();
		int height = (horizontal ? maxThickness : maxLength) + getPaddingTop() + getPaddingBottom();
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
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!mDebugDraw) {
			return;
		}
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), paint);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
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
		int x;
		int y;
		public int horizontalSpacing = -1;
		public int verticalSpacing = -1;
		public boolean newLine = false;

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
			horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing, -1);
			verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_verticalSpacing, -1);
			newLine = a.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_newLine, false);
			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams p) {
			super(p);
		}
	}
}
