/*
 * Derives the service state from stored settings and shows it as a status-bar notification
 * whenever it changes. currentStatus checks activation before the enabled flag, so an inactive
 * account reports ERROR_NOT_ACTIVATED even when disabled. checkStatus compares against the static
 * status. That value starts at -1, so the first call in a process always posts. One notification
 * id is reused, so each post replaces the last.
 */
package com.velrerel.callingcardplus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ServiceStatus {
	public static final int OK = 0;
	public static final int ERROR_NOT_ACTIVATED = 1;
	public static final int ERROR_DISABLED  = 2;
	public static final int ERROR_LAST  = 2;
	static int status = -1;

	public static String getReason(int code) {
		String [] msg = {
			"Enjoy your international calls!",
			"Account is not activated. Tap here.",
			"Service disabled by user. Tap here."
		};
		// Codes outside 0 to ERROR_LAST get a text naming the code; ERROR_LAST must match the last
		// array index.
		if (code >= 0 && code <= ERROR_LAST)
			return msg[code];
		return "Invalid error code " + code;
	}

	public static int currentStatus(Context context) {
		if (!Settings.getActivated(context))
			return ERROR_NOT_ACTIVATED;

		if (!Settings.getEnabled(context))
			return ERROR_DISABLED;

		return OK;
	}

	public static void checkStatus(Context context) {
		int newStatus = currentStatus(context);
		if (status != newStatus) {
			Log.i("velrerel", "ServiceStatus::checkServiceStatus() : status is changed from " + status + " to " + newStatus + "(" + getReason(newStatus) + ");");
			status = newStatus;
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
			// Only OK gets the on icon and enabled ticker; both error states share the off
			// versions.
			int icon = (status == OK) ? R.drawable.ccpal_on : R.drawable.ccpal_off;
			CharSequence tickerText = (status == OK) ? "VelreRel is enabled!" : "VelreRel is disabled!";
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);
			CharSequence contentText = getReason(status);
			Intent notificationIntent = new Intent(context, Ccpal.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			notification.setLatestEventInfo(context, tickerText, contentText, contentIntent);
			int SERVICE_STATUS_NOTIFICATION = 1;
			mNotificationManager.notify(SERVICE_STATUS_NOTIFICATION, notification);
		}
	}
}
