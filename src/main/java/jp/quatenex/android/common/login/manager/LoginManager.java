/*
 * Callback-based login entry point: register a listener, then call execute, which reports success
 * or an exception through that listener.
 */
package jp.quatenex.android.common.login.manager;

import jp.quatenex.android.common.login.model.LoginInfo;

public interface LoginManager {
	void setLoginEventListener(LoginEventListener loginListener);
	void execute();

	public static interface LoginEventListener {
		void onSucceeded(LoginInfo loginInfo);
		void onException(Exception e, String errorMessage);
	}
}
