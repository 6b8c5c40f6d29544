/*
 * Keeps push state in a private SharedPreferences file: whether C2DM registration was done and the
 * creation timestamp of the latest notification handled, each saved with a synchronous commit. It
 * also holds a static in-memory flag that marks the feed as needing a refresh after a push, plus
 * the intent actions and notification ids that the push code shares. The preference values survive
 * restarts, but the flag is false again in every new process.
 */
package jp.quatenex.photoalbum.android.push.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quatenex.photoalbum.android.common.log.Logger;

public class PushPreferences {
	private static final String TAG = PushPreferences.class.getSimpleName();

	public static final String PREF_PUSH = "pref_push";
	public static final String KEY_REGISTERED_TO_C2DM = "key_registered_to_c2dm";
	public static final String KEY_LATEST_CREATE_DTTM = "key_latest_create_dttm";
	public static final String KEY_DEVICE_TOKEN = "key_device_token";

	public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	public static final String ACTION_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
	
	public static final String EX_FROM_NOTIFICATION = "ex_from_notification";
	public static final int NOTIFICATION_ID = 0;
	public static final int PENDING_INTENT_REQUEST_CODE = 0;
	
	/**
	 * Lives only in memory, not in the preferences file, and is read and reset through
	 * isFeedUpdateNeeded and feedUpdateComplete.
	 */
	public static boolean feedUpdateFlagFromPush = false;

	public static boolean hasRegisteredToC2DM(Context context) {
		boolean result = getSp(context).getBoolean(KEY_REGISTERED_TO_C2DM, false);
		Logger.d(TAG, "hasRegisteredToC2DM : " + result);
		return result;
	}

	public static void setRegisteredToC2DM(Context context, boolean isRegistered) {
		Logger.d(TAG, "setRegisteredToC2DM : " + isRegistered);
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(KEY_REGISTERED_TO_C2DM, isRegistered);
		// commit writes synchronously, so the value is stored by the time this method returns.
		editor.commit();
	}

	public static void setLatestCreateDttm(Context context, String createDttm) {
		Logger.d(TAG, "setLatestCreateDttm : " + createDttm);
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString(KEY_LATEST_CREATE_DTTM, createDttm);
		editor.commit();
	}
	
	public static String getLatestCreateDttm(Context context) {
		// Returns null until setLatestCreateDttm has stored a value.
		String createDttm = getSp(context).getString(KEY_LATEST_CREATE_DTTM, null);
		Logger.d(TAG, "getLatestCreateDttm : " + createDttm);
		return createDttm;
	}
	
	private static SharedPreferences.Editor getEditor(Context context) {
		return getSp(context).edit();
	}
	
	private static SharedPreferences getSp(Context context) {
		// Every accessor opens the same private file by name, so reads and writes from anywhere in
		// the app see the same values.
		return context.getSharedPreferences(PREF_PUSH, Context.MODE_PRIVATE);
	}

	public static boolean isFeedUpdateNeeded() {
		return feedUpdateFlagFromPush;
	}

	public static void feedUpdateComplete() {
		// Has the same effect as setFeedUpdateNeeded(false).
		feedUpdateFlagFromPush = false;
	}
	
	public static void setFeedUpdateNeeded(boolean needed) {
		feedUpdateFlagFromPush = needed;
	}
}
