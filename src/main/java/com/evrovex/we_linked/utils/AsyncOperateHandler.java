/*
 * Passes the ContentResolver to AsyncQueryHandler and adds no behaviour of its own; subclasses
 * start queries and override the completion callbacks to get results.
 */
package com.evrovex.we_linked.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

/**
 * Base of the asynchronous content-provider handlers (ContactManager's contact query). The
 * queries run on AsyncQueryHandler's worker thread and the on...Complete callbacks come back on
 * the thread that made the handler.
 */
public class AsyncOperateHandler extends AsyncQueryHandler {

	public AsyncOperateHandler(ContentResolver cr) {
		super(cr);
	}
}
