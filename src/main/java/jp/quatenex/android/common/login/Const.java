/*
 * Holds the log tag string used by the login package.
 */
package jp.quatenex.android.common.login;

public abstract class Const {
	
	public static final String TAG = "login";
}
