/*
 * Shared log tag for the HandyAsyncTask and ProgressAsyncTask loggers.
 */
package jp.quatenex.android.common.helper;

public abstract class Const {
    public static final String TAG = "common";
}
