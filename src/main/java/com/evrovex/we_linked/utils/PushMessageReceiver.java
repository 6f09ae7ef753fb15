/*
 * Forwards each pushed message text to NotificationEngine, which shows it; the custom content
 * string is not used.
 */
package com.evrovex.we_linked.utils;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

/**
 * Receives the messages the push service delivers and shows each as a notification.
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver {

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		NotificationEngine.getInstance(context).notifiy(message);
	}
}
