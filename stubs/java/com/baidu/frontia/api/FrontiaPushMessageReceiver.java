/* Stand-in for the Baidu Frontia push SDK's message receiver (not served by any registry): the push service's
   message broadcast (com.baidu.android.pushservice.action.MESSAGE) hands its message to onMessage. */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		onMessage(context, intent.getStringExtra("message_string"), intent.getStringExtra("extra_extra_custom_content"));
	}

	public abstract void onMessage(Context context, String message, String customContentString);
}
