package jp.quatenex.android.commons.lang;

import android.util.Log;

import jp.quatenex.android.commons.AppConfig;

/**
 * <p>
 * Project 설정과 무관하게 사용할 수 있는 공통 메소드를 제공한다.</p>
 * android.util.Log 대신에 jp.quatenex.android.commons.lang.LogObject 를 사용하도록 한다.
 * 
 */
public class BaseObject {

	/**
	 * Text logged in place of a null message.
	 */
	@Deprecated
	protected static final String NULL = "null";

	/** Default log tag. */
	@Deprecated
	public static final String DEFAULT_LOG_TAG = "n";


	/**
	 * <p>debug.</p>
	 *
	 * @param message Message object
	 */
	@Deprecated
	protected void debug(Object message) {
		// Debug output depends only on AppConfig.isDebug. The other levels check Log.isLoggable
		// for the tag instead, so they print even when debug is off.
		if (AppConfig.isDebug()) {
			Log.d(logTag(), message == null ? NULL : message.toString());
		}
	}

	/**
	 * <p>debug message, exception을 함께 로깅한다.</p>
	 *
	 * @param message Message object
	 * @param t Throwable object
	 */
	@Deprecated
	protected void debug(Object message, Throwable t) {
		if (AppConfig.isDebug()) {
			Log.d(logTag(), message == null ? NULL : message.toString(), t);
		}
	}

	/**
	 * <p>info.</p>
	 *
	 * @param message Message object
	 */
	@Deprecated
	protected void info(Object message) {
		final String logTag = logTag();
		// Log.isLoggable uses the tag's configured level, which defaults to INFO, so info, warn
		// and error print by default.
		if (Log.isLoggable(logTag, Log.INFO)) {
			Log.i(logTag, message == null ? NULL : message.toString());
		}
	}

	/**
	 * <p>info message, exception을 함께 출력한다.</p>
	 *
	 * @param message Message object
	 * @param t Throwable object
	 */
	@Deprecated
	protected void info(Object message, Throwable t) {
		final String logTag = logTag();
		if (Log.isLoggable(logTag, Log.INFO)) {
			Log.i(logTag, message == null ? NULL : message.toString(), t);
		}
	}

	/**
	 * <p>warn.</p>
	 *
	 * @param message Message object
	 */
	@Deprecated
	protected void warn(Object message) {
		final String logTag = logTag();
		if (Log.isLoggable(logTag, Log.WARN)) {
			Log.w(logTag, message == null ? NULL : message.toString());
		}
	}

	/**
	 * <p>warn message, exception을 함께 로깅한다.</p>
	 *
	 * @param message Message object
	 * @param t Throwable object
	 */
	@Deprecated
	protected void warn(Object message, Throwable t) {
		final String logTag = logTag();
		if (Log.isLoggable(logTag, Log.WARN)) {
			Log.w(logTag, message == null ? NULL : message.toString(), t);
		}
	}

	/**
	 * <p>error.</p>
	 *
	 * @param message Message object
	 */
	@Deprecated
	protected void error(Object message) {
		final String logTag = logTag();
		if (Log.isLoggable(logTag, Log.ERROR)) {
			Log.e(logTag, message == null ? NULL : message.toString());
		}
	}

	/**
	 * <p>error message, exception을 함께 로깅한다.</p>
	 *
	 * @param message Message object
	 * @param t Throwable object
	 */
	@Deprecated
	protected void error(Object message, Throwable t) {
		if (Log.isLoggable(logTag(), Log.ERROR)) {
			Log.e(logTag(), message == null ? NULL : message.toString(), t);
		}
	}

	/**
	 * <p>로깅에 사용할 tag를 정의한다.</p>
	 * @return default log tag
	 */
	@Deprecated
	protected String logTag() {
		// Subclasses override this to change the tag. The default "n" equals
		// LogObject.DEFAULT_LOG_TAG.
		return DEFAULT_LOG_TAG;
	}

}
