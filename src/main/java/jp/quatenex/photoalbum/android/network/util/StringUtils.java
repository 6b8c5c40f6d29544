/*
 * String helpers for emptiness checks, lenient number parsing, character counting, detecting
 * private-use characters, reading a stream into text and making random tokens.
 */
package jp.quatenex.photoalbum.android.network.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public class StringUtils {

	/**
	 * The literal text "null" counts as empty, as do null and "".
	 */
	public static boolean isNotNull(final String arg) {
		return arg != null && arg.length() > 0 && !"null".equals(arg);
	}

	public static boolean isNull(final String arg) {
		return isNotNull(arg) ? false : true;
	}

	public static boolean isContainsEmojiCharacter(String text) {
		boolean ret = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Matches private-use characters U+E000 to U+EFFF and high surrogates U+DB80 to
			// U+DBFF, which begin supplementary private-use characters.
			if ((c >= '\uE000' && c <= '\uEFFF') || (c >= '\uDB80' && c <= '\uDBFF')) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public static synchronized String convertStreamToString(InputStream is)
			throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		// Each line gets "\n" appended, so CRLF input comes out as LF and the last line always
		// ends with a newline.
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		return sb.toString();
	}

	public static int parseInt(final String value) {
		// -1 is returned for empty, "null" or non-numeric input, so it cannot be told apart from a
		// real "-1".
		int ret = -1;
		try {
			if (StringUtils.isNotNull(value)) {
				ret = Integer.parseInt(value);
			}
		} catch (NumberFormatException e) {
		}
		return ret;
	}

	public static int getByteSize(String str, int nType) {
		int nCount = 0;

		// Counts the characters left after removing spaces and line feeds, so "a b\nc" gives 3.
		String temp = str.replaceAll(" ", ""); // 공백 제거
		String temp2 = temp.replaceAll("\n", ""); // 엔터 제거
		str = temp2.trim(); // 양쪽의 공백 제거

		for (int i = 0; i < str.length(); i++) {
			nCount++;
		}
		return nCount;
	}

	public static int getByteSizeEdit(String str) {
		int nCount = 0;
		int nStr = str.length();
		for (int i = 0; i < nStr; i++) {
			// Characters above 0x7F count as 2, so "ae" gives 2 while "aé" gives 3.
			if (str.charAt(i) > (char) 0x7f)
				nCount += 2;
			else
				nCount++;
		}
		return nCount;
	}

	public static long getLong(final String str) {
		// 0 is returned for null, empty or unparsable input.
		long result = 0;
		if (str != null && !"".equals(str)) {
			try {
				result = Long.parseLong(str);
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static String getRandomToken() {
		return UUID.randomUUID().toString();
	}

}
