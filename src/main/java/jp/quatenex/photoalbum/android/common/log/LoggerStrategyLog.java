/*
 * Implements ILoggerStrategy by passing each call straight to the android.util.Log method of the
 * same level, with tag and message unchanged.
 */
package jp.quatenex.photoalbum.android.common.log;

import android.util.Log;

/**
 * Writes to logcat through android.util.Log.
 */
public class LoggerStrategyLog implements ILoggerStrategy {

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * level is a priority of android.util.Log, such as Log.DEBUG.
     */
    @Override
    public void write(int level, String tag, String msg) {
        // Log.println takes the priority at run time, so this one method covers every level the
        // fixed-level methods do.
        Log.println(level, tag, msg);
    }
}
