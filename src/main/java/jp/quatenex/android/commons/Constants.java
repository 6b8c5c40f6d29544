package jp.quatenex.android.commons;

/**
 * <p>Constants.</p>
 *
 */
public final class Constants {
	
	/** Common character set - UTF-8. */
	public static final String CHARSET_UTF8 = "UTF-8";
	
	/** Android. */
	public static final String ANDROID = "Android";

	/**
	 * Never instantiated; holds constants only.
	 */
	private Constants() {
	}

}
