package jp.quatenex.android.commons.lang;

import android.util.Log;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.annotation.ThreadSafe;

/**
 * <p>
 * LogObject. </p>
 * <br/><br/>
 * android.util.Log 대신 jp.quatenex.android.commons.lang.LogObject를 사용함으로서, 중앙처리하기 어려운 (성가신) android.util.Log를 대체한다.<br/>
 * jp.quatenex.android.commons.lang.LogObject 는 AppConfig 에서 지정된 debug 모드에 따라 debug, verbose 로깅을 처리한다.
 * 
 */
@ThreadSafe
public class LogObject {

	/**
	 * Text logged in place of a null message.
	 */
	protected static final String NULL = "null";

	/** Default log tag. */
	public static final String DEFAULT_LOG_TAG = "n";

	/**
	 * Shared instance using the default tag "n".
	 */
	public static final LogObject DEFAULT_LOG_OBJECT = new LogObject(DEFAULT_LOG_TAG);

	/** Common Core에서 사용하는 log object */
	public static final LogObject COMMONS_CORE_LOG_OBJECT = new LogObject("c-core");

	protected final String tag;

	/**
	 * <p>Constructor for LogObject.</p>
	 * @param tag 로깅에 사용할 tag
	 */
	public LogObject(String tag) {
		// The tag is kept as given. On API 25 and earlier, Log.isLoggable throws
		// IllegalArgumentException for tags longer than 23 characters, which affects info, warn,
		// error and fatal.
		this.tag = tag;
	}

	/**
	 * <p>디버깅 목적의 message를 찍을 때 사용한다.</p>
	 *
	 * @param message 디버깅 목적의 message
	 */
	public void debug(Object message) {
		// Debug and verbose depend only on AppConfig.isDebug. The other levels depend on
		// Log.isLoggable, whose default level INFO lets them print with debug off.
		if (AppConfig.isDebug()) {
			if (message == null) {
				Log.d(tag, NULL);
			} else if (message instanceof Throwable) {
				final Throwable t = (Throwable) message;
				Log.d(tag, t.getMessage(), t);
			} else {
				Log.d(tag, message.toString());
			}
		}
	}

	/**
	 * <p>디버깅 목적의 message, exception을 함께 출력한다.</p>
	 *
	 * @param message 디버깅 목적의 message
	 * @param t Throwable object
	 */
	public void debug(Object message, Throwable t) {
		if (AppConfig.isDebug()) {
			// A null message is logged as "null", and t is passed through as given.
			Log.d(tag, message == null ? NULL : message.toString(), t);
		}
	}

	/**
	 * <p>error message를 출력한다.</p>
	 *
	 * @param message Error message log
	 */
	public void error(Object message) {
		if (Log.isLoggable(tag, Log.ERROR)) {
			if (message == null) {
				Log.e(tag, NULL);
			} else if (message instanceof Throwable) {
				final Throwable t = (Throwable) message;
				Log.e(tag, t.getMessage(), t);
			} else {
				Log.e(tag, message.toString());
			}
		}
	}

	/**
	 * <p>error message, exception을 함께 로깅한다.</p>
	 *
	 * @param message Error message log
	 * @param t Throwable object
	 */
	public void error(Object message, Throwable t) {
		if (Log.isLoggable(tag, Log.ERROR)) {
			Log.e(tag, message == null ? NULL : message.toString(), t);
		}
	}

	/**
	 * <p>fatal error message를 출력한다.</p>
	 *
	 * @param message Fatal error message log
	 */
	public void fatal(Object message) {
		// Fatal writes at ERROR level like error. Keeping it separate lets ReportLogObject add
		// sending to fatal alone.
		if (Log.isLoggable(tag, Log.ERROR)) {
			if (message == null) {
				Log.e(tag, NULL);
			} else if (message instanceof Throwable) {
				final Throwable t = (Throwable) message;
				Log.e(tag, t.getMessage(), t);
			} else {
				Log.e(tag, message.toString());
			}
		}
	}

	/**
	 * <p>fatal error message, exception을 함께 로깅한다.</p>
	 *
	 * @param message Fatal error message
	 * @param t Throwable object
	 */
	public void fatal(Object message, Throwable t) {
		if (Log.isLoggable(tag, Log.ERROR)) {
			Log.e(tag, message == null ? NULL : message.toString(), t);
		}
	}

	/**
	 * <p>info message를 출력한다.</p>
	 *
	 * @param message 정보 성격의 message
	 */
	public void info(Object message) {
		if (Log.isLoggable(tag, Log.INFO)) {
			if (message == null) {
				Log.i(tag, NULL);
			} else if (message instanceof Throwable) {
				final Throwable t = (Throwable) message;
				Log.i(tag, t.getMessage(), t);
			} else {
				Log.i(tag, message.toString());
			}
		}
	}

	/**
	 * <p>info message, exception을 함께 로깅한다.</p>
	 *
	 * @param message 정보 성격의 message
	 * @param t Throwable object
	 */
	public void info(Object message, Throwable t) {
		if (Log.isLoggable(tag, Log.INFO)) {
			Log.i(tag, message == null ? NULL : message.toString(), t);
		}
	}

	/**
	 * <p>verbose 디버깅 목적의 message를 출력한다.</p>
	 *
	 * @param message 디버깅 목적의 message
	 */
	public void verbose(Object message) {
		if (AppConfig.isDebug()) {
			if (message == null) {
				Log.v(tag, NULL);
			} else if (message instanceof Throwable) {
				final Throwable t = (Throwable) message;
				Log.v(tag, t.getMessage(), t);
			} else {
				Log.v(tag, message.toString());
			}
		}
	}

	/**
	 * <p>verbose 디버깅 목적의 message, exception을 함께 출력한다.</p>
	 *
	 * @param message 디버깅 목적의 message
	 * @param t Throwable object
	 */
	public void verbose(Object message, Throwable t) {
		if (AppConfig.isDebug()) {
			Log.v(tag, message == null ? NULL : message.toString(), t);
		}
	}

	/**
	 * <p>warn message를 출력한다.</p>
	 * @param message Waning message log
	 */
	public void warn(Object message) {
		if (Log.isLoggable(tag, Log.WARN)) {
			if (message == null) {
				Log.w(tag, NULL);
			} else if (message instanceof Throwable) {
				final Throwable t = (Throwable) message;
				Log.w(tag, t.getMessage(), t);
			} else {
				Log.w(tag, message.toString());
			}
		}
	}

	/**
	 * <p>warn message, exception을 함께 로깅한다.</p>
	 *
	 * @param message Warning message log
	 * @param t Throwable object
	 */
	public void warn(Object message, Throwable t) {
		if (Log.isLoggable(tag, Log.WARN)) {
			Log.w(tag, message == null ? NULL : message.toString(), t);
		}
	}
}
