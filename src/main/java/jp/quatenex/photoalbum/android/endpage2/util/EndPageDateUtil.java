/*
 * Converts dates between server text and display text through one lazily created shared instance.
 * That instance holds two SimpleDateFormat objects using the default locale and time zone. Every
 * static entry point goes through getInstance, and each instance method is synchronized because
 * SimpleDateFormat keeps mutable state and is not safe for concurrent use.
 */
package jp.quatenex.photoalbum.android.endpage2.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EndPageDateUtil {

	/**
	 * Two-digit month and day with 24-hour time and no year.
	 */
	private static final String DISPLAYA_DATE_FORMAT = "MM/dd HH:mm";
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZ";

	private SimpleDateFormat serverDateFormat = new SimpleDateFormat(SERVER_DATE_FORMAT);
	private SimpleDateFormat displayDateFormat = new SimpleDateFormat(DISPLAYA_DATE_FORMAT);

	private static EndPageDateUtil sInstance;

	// ---------- public interfaces -----------
	public static Date parseByServerConvention(String str) throws ParseException{
		return getInstance().internalParseByServer(str);
	}
	
	public static String formatByServerConvention(Date date){
		return getInstance().internalFormatByserver(date);
	}

	public static String formatByDisplayConvention(Date date){
		return getInstance().internalFormatByDisplay(date);
	}
	
	// ---------- implemetation -----------
	private EndPageDateUtil() {
	}

	private static EndPageDateUtil getInstance() {
		return sInstance != null ? sInstance : (sInstance = new EndPageDateUtil());
	}

	/**
	 * Throws ParseException when the beginning of str does not match the server pattern.
	 */
	private synchronized Date internalParseByServer(String str) throws ParseException {
		return serverDateFormat.parse(str);
	}

	private synchronized String internalFormatByserver(Date date) {
		return serverDateFormat.format(date);
	}

	private synchronized String internalFormatByDisplay(Date date) {
		return displayDateFormat.format(date);
	}

}
