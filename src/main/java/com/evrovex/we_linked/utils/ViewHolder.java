/*
 * Caches child views per parent view so that repeated lookups of the same id skip findViewById
 * after the first.
 */
package com.evrovex.we_linked.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The cache lives in the parent's tag, so that tag must hold nothing else or this cast
		// fails.
		SparseArray<View> holdView = (SparseArray<View>) view.getTag();
		if (holdView == null) {
			holdView = new SparseArray<View>();
			view.setTag(holdView);
		}
		View childView = holdView.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			holdView.put(id, childView);
		}
		return (T) childView;
	}
}
