/*
 * Compares the new height with the old one in onSizeChanged and reports which way it changed to
 * the single listener set by setListener.
 */
package com.evrovex.we_linked.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that tells its listener when the window resizes it, as the soft keyboard does:
 * true when it shrank (keyboard shown), false when it grew back.
 */
public class ResizeLayout extends LinearLayout {

	public interface LayoutChangedListener {
		void onSizeChanged(boolean shrunk);
	}

	private LayoutChangedListener mListener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(LayoutChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh 0 is the first layout, not a resize, so it is skipped, and width-only changes are
		// ignored. A change from 1800 to 1000 reports true.
		if (mListener != null && oldh != 0 && h != oldh) {
			mListener.onSizeChanged(h < oldh);
		}
	}
}
