package jp.quatenex.android.commons.lang;

/**
 * Null-safe checks on text, with the same meaning as in commons-lang: "empty" is null or of
 * length 0, "blank" is empty or whitespace only.
 */
public class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence cs) {
		return !isEmpty(cs);
	}

	public static boolean isBlank(CharSequence cs) {
		if (isEmpty(cs)) {
			return true;
		}
		for (int i = 0; i < cs.length(); i++) {
			if (!Character.isWhitespace(cs.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(CharSequence cs) {
		return !isBlank(cs);
	}
}
