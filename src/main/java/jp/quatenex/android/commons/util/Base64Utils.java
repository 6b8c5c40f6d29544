package jp.quatenex.android.commons.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Utils {

	private Base64Utils() {
	}

	/**
	 * Standard Base64 of the UTF-8 bytes of text, on one line with no line breaks.
	 */
	public static String encode(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
