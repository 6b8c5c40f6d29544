package jp.quatenex.android.common.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Service Alarm Util
 *
 */
public class ServiceAlarmUtil {

	/**
	 * Start Service Alarm
	 * @param context Context
	 * @param interval Interval
	 * @param startTime (cf.time zero means first start)
	 */
	public static void startAlarm(Context context, long interval, long startTime) {
		Intent alramIntent = ServiceConfiguration.getPollingServiceIntent();
		startAlarm(context, alramIntent, interval, startTime);
	}
	
	/**
	 * Start Alarm
	 * @param context Context
	 * @param intent Intent
	 * @param interval Interval
	 * @param startTime (cf.time zero means first start)
	 */
	public static void startAlarm(Context context, Intent intent, long interval, long startTime) {
		// A startTime of 0 means "now", e.g. 0 becomes the current elapsedRealtime(). Any other
		// value is taken as an elapsed-realtime timestamp, not wall-clock time.
		long time = startTime == 0 ? SystemClock.elapsedRealtime() : startTime;
		
		// An equal intent with request code 0 yields the same PendingIntent, so a new setRepeating
		// replaces the earlier alarm instead of adding one. cancelAlarm matches the alarm the same
		// way.
		PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);
		AlarmManager am = (AlarmManager)context.getSystemService(android.content.Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP wakes the device, and the interval is in milliseconds.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, interval, pi);
	}
	
	/**
	 * Cancel Alarm
	 * @param context Context
	 * @param intent Intent
	 */
	public static void cancelAlarm(Context context, Intent intent) {
		PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);
		AlarmManager am = (AlarmManager)context.getSystemService(android.content.Context.ALARM_SERVICE);
		am.cancel(pi);
	}

}
