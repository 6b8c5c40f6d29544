/*
 * Static logging front end that forwards each call to a LoggerStrategyLog strategy, but only while
 * AppConfig reports debug mode; otherwise every message is dropped.
 */
package jp.quatenex.photoalbum.android.common.log;

import jp.quatenex.android.commons.AppConfig;

public class Logger {

    private static ILoggerStrategy logger = new LoggerStrategyLog();

    public static void i(String TAG, String msg) {
        if(AppConfig.isDebug()) {
            logger.i(TAG, msg);
        }
    }

    public static void w(String TAG, String msg) {
        if(AppConfig.isDebug()) {
            logger.w(TAG, msg);
        }
    }

    public static void d(String TAG, String msg) {
        if(AppConfig.isDebug()) {
            logger.d(TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
     if(AppConfig.isDebug()) {
         logger.e(TAG, msg);
     }
  }

    public static void v(String TAG, String msg) {
        if(AppConfig.isDebug()) {
            logger.v(TAG, msg);
        }
     }

    public static void write(int level, String TAG, String msg) {
        if(AppConfig.isDebug()) {
            logger.write(level, TAG, msg);
        }
    }

    /**
     * Logs the exception's toString, then one error line per stack frame. It goes through e(), so
     * it is also silent outside debug mode, and a null exception logs nothing.
     */
    public static void write(Exception e) {
        if(e != null) {
            e("Exception", e.toString());
            StackTraceElement[] elem = e.getStackTrace();
            for(int i = 0; i < elem.length; i++) {
                e("Exception", elem[i].toString());
            }
        }
    }

}
