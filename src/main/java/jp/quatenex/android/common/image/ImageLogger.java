/*
 * Forwards log calls to one shared LogObject tagged "ImageDownloader" only when the call's
 * java.util.logging level is at least a static threshold. The default threshold of WARNING passes
 * only warnings. Debug output at FINE needs setLevel(FINE) or lower. The threshold is static, so
 * one setLevel call affects every class in the package.
 */
package jp.quatenex.android.common.image;

import static java.util.logging.Level.FINE;
import static java.util.logging.Level.INFO;
import static java.util.logging.Level.WARNING;

import java.util.logging.Level;

import jp.quatenex.android.commons.lang.LogObject;

public abstract class ImageLogger {
    
    private static final String LOG_TAG = "ImageDownloader";
    
    static final LogObject LOG = new LogObject(LOG_TAG);
    
    static Level level = WARNING;
    
    static boolean isDebugMode() {
        return isLoggable(FINE);
    }

    public static void setLevel(Level level) {
        ImageLogger.level = level;
    }
    
    public static void debug(Object msg) {
        if (isLoggable(FINE)) {
            LOG.debug(msg);
        }
    }
    
    /**
     * Compares the standard level values: INFO (800) against the default WARNING (900) fails, so
     * info calls are skipped.
     */
    static boolean isLoggable(Level level){
        return level.intValue() >= ImageLogger.level.intValue();
    }

    public static void info(Object msg) {
        if (isLoggable(INFO)) {
            LOG.info(msg);
        }
    }
    
    public static void warn(Object msg) {
        if (isLoggable(WARNING)) {
            LOG.warn(msg);
        }
    }
    
    public static void warn(Object msg, Throwable t) {
        if (isLoggable(WARNING)) {
            LOG.warn(msg, t);
        }
    }
}
