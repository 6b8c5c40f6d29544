/*
 * Static holder for the polling settings, kept in the SERVICEPREF SharedPreferences file: a screen
 * flag, a C2DM flag and a first start time. setContext must run before any other method, because
 * every accessor goes through the static context. getPollingInterval picks one of four integer
 * resources from the two flags. getPollingServiceIntent targets PollingServiceAsync for the alarm.
 */
package jp.quatenex.android.common.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.push.service.PollingServiceAsync;

public class ServiceConfiguration {
	private static final String SERVICE_PREF = "SERVICEPREF";
	private static final String FIRST_START_TIME = "FIRSTSTARTTIME";
	private static final String SCREEN_STATUS = "SCREENSTATUS";
	private static final String C2DM_STATUS = "C2DMSTATUS";
	public static final String STATUS_ON = "ON";
	public static final String STATUS_OFF = "OFF";

	/**
	 * Set only by setContext and null until then, so any earlier call throws NullPointerException.
	 */
	private static Context context;
	
	public static void setContext(Context context) {
		ServiceConfiguration.context = context;
		// Setting a context also resets all three stored values.
		ServiceConfiguration.init();
	}
	
	/**
	 * Overwrites the persisted state with screen ON, C2DM OFF and start time 0. ServiceAlarmUtil
	 * reads a start time of 0 as "start now".
	 */
	public static void init() {
		setScreenStatusPref(STATUS_ON);
		setC2DMStatusPref(STATUS_OFF);
		setFirstStartTimePref(0);
	}
	
	public static Intent getPollingServiceIntent() {
		Intent intent = new Intent();
		intent.setClass(context, PollingServiceAsync.class);
		return intent;
	}
	
	public static String getPollingServiceAction() {
		return context.getResources().getString(R.string.POLLING_SERVICE);
	}
	
	/**
	 * For example, screen OFF with C2DM ON selects C2DMON_SCREENOFF. The values live in resources,
	 * so changing them needs no code change.
	 */
	public static int getPollingInterval() {
		if(STATUS_ON.equals(getScreenStatusPref())) {
			if(STATUS_ON.equals(getC2DMStatusPref())) {
				return context.getResources().getInteger(R.integer.C2DMON_SCREENON);
			} else {
				return context.getResources().getInteger(R.integer.C2DMOFF_SCREENON);
			}
		} else {
			if(STATUS_ON.equals(getC2DMStatusPref())) {
				return context.getResources().getInteger(R.integer.C2DMON_SCREENOFF);
			} else {
				return context.getResources().getInteger(R.integer.C2DMOFF_SCREENOFF);
			}
		}
	}
	
	// Setting to Service Preference (Common)
	public static void setFirstStartTimePref(long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SERVICE_PREF, 0).edit();
		editor.putLong(FIRST_START_TIME, time);
		// commit writes synchronously, so a read that follows immediately sees the new value.
		editor.commit();
	}
	// Getting from Service Preference (Common)
	public static long getFirstStartTimePref() {
		return context.getSharedPreferences(SERVICE_PREF, 0).getLong(FIRST_START_TIME, 0);
	}

	// Setting to Service Preference (Common)
	public static void setScreenStatusPref(String status) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SERVICE_PREF, 0).edit();
		editor.putString(SCREEN_STATUS, status);
		editor.commit();
	}
	// Getting from Service Preference (Common)
	public static String getScreenStatusPref() {
		return context.getSharedPreferences(SERVICE_PREF, 0).getString(SCREEN_STATUS, STATUS_ON);
	}
	
	// Setting to Service Preference (Common)
	public static void setC2DMStatusPref(String status) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SERVICE_PREF, 0).edit();
		editor.putString(C2DM_STATUS, status);
		editor.commit();
	}
	// Getting from Service Preference (Common)
	public static String getC2DMStatusPref() {
		// An unwritten value defaults to ON, unlike init's OFF, so if no value is stored the C2DM
		// flag counts as on.
		return context.getSharedPreferences(SERVICE_PREF, 0).getString(C2DM_STATUS, STATUS_ON);
	}

}
