/*
 * Posts status-bar notifications built from a JSON message. The engine is a lazily created
 * singleton that holds one context, the system NotificationManager and a single Notification
 * object. notifiy parses the payload and builds an intent that opens LauncherActivity. It passes
 * that intent to setPendingIntent and then calls sendNotification, which fills the shared
 * Notification and posts it. sendNotification reads the pending intent stored by the last
 * setPendingIntent call, so that call has to come first.
 */
package com.evrovex.we_linked.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.LauncherActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationEngine {

	public static final int NOTIFICATION_ID = 1357;
	private JSONObject jobject;

	private static NotificationEngine instance;
	private NotificationManager m_NotificationManager;
	private Notification m_Notification;
	private Context m_Context;
	private PendingIntent m_PendingItent;
	private Intent m_Intent;

	// returns the shared engine, creating it on first use
	public static NotificationEngine getInstance(Context context) {
		// The check is not synchronized. The context from the first call is kept for the life of
		// the instance, and later context arguments are ignored.
		if (instance == null) {
			instance = new NotificationEngine(context);
		}
		return instance;
	}

	private NotificationEngine(Context context) {
		m_Context = context;
		m_NotificationManager = (NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE);
		// This one Notification is reused by every post, so each call overwrites the fields set by
		// the previous one.
		m_Notification = new Notification();
	}

	public void setPendingIntent(Intent mIntent) {
		m_Intent = mIntent;
		// setFlags replaces any flags already on the intent rather than adding to them.
		m_Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent slot and refreshes
		// its extras, so every posted notification points at the most recent intent.
		m_PendingItent = PendingIntent.getActivity(m_Context, 0, m_Intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public void notifiy(String jsonMsg){
		LogUtil.printOutInfo("Json -- " + jsonMsg);
		
		try {
			jobject = new JSONObject(jsonMsg);
			// getString throws JSONException if a key is missing, and then nothing is posted. For
			// example, {"title":"T","msg":"M","name":"N"} gives the title "N,T", with "M" as both
			// the ticker and the body.
			String title = jobject.getString("title");
			String msg = jobject.getString("msg");
			String name = jobject.getString("name");

			Intent i = new Intent();
			i.setClass(m_Context, LauncherActivity.class);
			setPendingIntent(i);
			
			sendNotification(R.drawable.icon_app, msg, name + ","
					+ title, msg, NOTIFICATION_ID);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void sendNotification(int drawableId, String tickerText,
			String title, String message, int notificationId) {
		// Passing 0 keeps whatever icon the shared Notification already had.
		if (drawableId != 0) {
			m_Notification.icon = drawableId;
		}
		
		m_Notification.tickerText = tickerText;
		m_Notification.defaults = Notification.DEFAULT_SOUND;
		m_Notification.defaults |= Notification.DEFAULT_LIGHTS;
		// Plain assignment drops any flags from earlier posts, and auto-cancel removes the
		// notification when the user taps it.
		m_Notification.flags = Notification.FLAG_AUTO_CANCEL;
		m_Notification.setLatestEventInfo(m_Context, title, message,
				m_PendingItent);

		// Posting again with the same id replaces the notification already shown under that id.
		m_NotificationManager.notify(notificationId, m_Notification);
	}

	public void cleanNotification(int notificationId) {
		m_NotificationManager.cancel(notificationId);
	}

	public void ckeanAllNotification() {
		m_NotificationManager.cancelAll();
	}
}
