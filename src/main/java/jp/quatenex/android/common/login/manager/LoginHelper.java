/*
 * Contract for two login paths: reuse or refresh a stored session with fallback credentials, or do
 * a full credential login and store its result.
 */
package jp.quatenex.android.common.login.manager;

import android.content.Context;

import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.LoginResultInfo;

public interface LoginHelper {
	LoginInfo doFastLogin(Context context, String defaultEmail, String defaultPassword);
	LoginResultInfo doApiLoginAndSaveLogin(Context context, String email, String password);
}
