/*
 * Lets PinnedHeaderListView ask an adapter for header state per position and fill header.
 */
package com.evrovex.we_linked.ui;

import android.view.View;

public interface PinnedHeaderAdapter {

	int PINNED_HEADER_GONE = 0;
	int PINNED_HEADER_VISIBLE = 1;
	int PINNED_HEADER_PUSHED_UP = 2;

	
	
	int getPinnedHeaderState(int position);
	
	void configurePinnedHeader(View v, int position);
}
