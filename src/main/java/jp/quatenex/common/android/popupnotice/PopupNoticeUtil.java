package jp.quatenex.common.android.popupnotice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date and version helpers for popup notices, and the record of when each notice was last shown
 * (database notice_pref.db, which survives logout).
 */
public class PopupNoticeUtil {

	/** Date format of the notice list's open and close elements, in the device's time zone. */
	private static final String API_DATE_FORMAT = "yyyyMMddHHmmss";

	private static final String DB_NAME = "notice_pref.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "shown_notice";

	private PopupNoticeUtil() {
	}

	/**
	 * Converts a list date such as "20120401093000" to milliseconds. An empty or malformed date
	 * gives 0, which the manager treats as "no limit".
	 */
	public static long convertAPIDateToTimeMilli(String date) {
		if (date == null || date.length() == 0) {
			return 0;
		}
		try {
			return new SimpleDateFormat(API_DATE_FORMAT, Locale.US).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * Compares dotted version strings part by part as numbers ("1.10" is above "1.9"). A part
	 * that is not a number counts as 0, and a missing part as 0, so "2" equals "2.0".
	 */
	static int compareVersion(String a, String b) {
		String[] partsA = a.split("\\.");
		String[] partsB = b.split("\\.");
		int length = Math.max(partsA.length, partsB.length);
		for (int i = 0; i < length; i++) {
			int numberA = i < partsA.length ? parseVersionPart(partsA[i]) : 0;
			int numberB = i < partsB.length ? parseVersionPart(partsB[i]) : 0;
			if (numberA != numberB) {
				return numberA < numberB ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parseVersionPart(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * When the notice seq of the service was last shown, or 0 if never.
	 */
	static synchronized long getLastShownTime(Context context, String serviceId, String seq) {
		SQLiteDatabase db = new NoticePrefHelper(context).getReadableDatabase();
		try {
			Cursor cursor = db.query(TABLE, new String[] { "shown_time" }, "service_id = ? AND seq = ?",
					new String[] { serviceId, seq }, null, null, null);
			try {
				return cursor.moveToFirst() ? cursor.getLong(0) : 0;
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
	}

	static synchronized void setLastShownTime(Context context, String serviceId, String seq, long time) {
		SQLiteDatabase db = new NoticePrefHelper(context).getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("service_id", serviceId);
			values.put("seq", seq);
			values.put("shown_time", time);
			db.replace(TABLE, null, values);
		} finally {
			db.close();
		}
	}

	private static class NoticePrefHelper extends SQLiteOpenHelper {

		NoticePrefHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE
					+ " (service_id TEXT NOT NULL, seq TEXT NOT NULL, shown_time INTEGER NOT NULL,"
					+ " PRIMARY KEY (service_id, seq))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
