/*
 * Runs logins through LoginAPIImpl and writes the results into the SharedPreferences-backed
 * models. doFastLogin returns the stored session untouched while its auth cookie is far from
 * expiry. Otherwise it tries to refresh the cookie and, if that fails, logs in again with the
 * given credentials. doApiLoginAndSaveLogin performs a credential login; on success it stores
 * profile, session and credentials together, and on failure it wipes session and profile and drops
 * the stored password. init sets the debug flag and calls HandyHttpClientImpl.init with the
 * context.
 */
package jp.quatenex.android.common.login.manager;

import android.content.Context;

import jp.quatenex.android.common.http.HandyHttpClientImpl;
import jp.quatenex.android.common.login.api.LoginAPI;
import jp.quatenex.android.common.login.api.LoginAPIImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.LoginResultInfo;
import jp.quatenex.android.common.login.model.MyInfo;
import jp.quatenex.android.common.login.model.PersistentLoginAccount;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.android.common.login.model.PersistentMyAccountInfo;
import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;

import org.apache.http.client.CookieStore;

public class LoginHelperImpl implements LoginHelper {
	
	public static void init(Context context, boolean debug) {
		AppConfig.setDebug(debug);
		HandyHttpClientImpl.init(context);
	}
	
	public LoginInfo doFastLogin(Context context, String defaultEmail, String defaultPassword) {
		PersistentLoginInfo loginInfo = new PersistentLoginInfo(context);
		loginInfo.load();
		
		// No request is sent while isTimeToUpdateAuthCookie is false, that is, while the auth
		// cookie expires more than 15 days from now.
		if (!loginInfo.isTimeToUpdateAuthCookie()) {
			return loginInfo;
		}

		LoginAPI loginAPI = new LoginAPIImpl();

		if (loginInfo.isLogined()) {
			CookieStore checkedCookieStore = loginAPI.checkLoginStatusAndGetNewCookie(loginInfo.authCookie);
			if (checkedCookieStore != null) {
				loginInfo.authCookie = checkedCookieStore;
				loginInfo.save();
				return loginInfo;
			}
		}
		
		// Reached both when no session was stored and when the server rejected the old cookie.
		// Clearing first means a failed login returns an empty session rather than a stale one.
		loginInfo.clear();
		LoginResultInfo loginResultInfo = loginAPI.doApiLoginEx(defaultEmail, defaultPassword);
		// On failure the cleared loginInfo is still returned, so the caller sees isLogined as
		// false.
		if (loginResultInfo.succeeded()) {
			loginInfo.authCookie = loginResultInfo.authCookie;
			loginInfo.userHash = loginResultInfo.userHash;
			loginInfo.save();
		}
		
		return loginInfo;
	}

	public LoginResultInfo doApiLoginAndSaveLogin(Context context, String email, String password) {
		LoginAPI loginAPI = new LoginAPIImpl();
		LoginResultInfo loginResultInfo = loginAPI.doApiLoginEx(email, password);
		
		PersistentLoginInfo loginInfo = new PersistentLoginInfo(context);
		PersistentLoginAccount loginAccount = new PersistentLoginAccount(context);
		PersistentMyAccountInfo myAccountInfo = new PersistentMyAccountInfo(context);
		if (!loginResultInfo.succeeded()) {
			loginInfo.clear();
			myAccountInfo.clear();
			// Only the password is dropped: clearPassword reloads the account and rewrites the
			// stored email unchanged.
			loginAccount.clearPassword();
		} else {
			// update my profile
			MyInfo myInfo = loginAPI.getMyInfo(loginResultInfo.authCookie);
			myAccountInfo.email = myInfo.email;
			myAccountInfo.nickname = myInfo.nickname;
			myAccountInfo.save();
			
			loginInfo.authCookie = loginResultInfo.authCookie;
			loginInfo.userHash = loginResultInfo.userHash;
			loginInfo.save();

			loginAccount.email = email;
			loginAccount.password = password;
			loginAccount.save();
			
			ConfigUtil.setProfileName(context, loginAccount.email);
		}
		
		return loginResultInfo;
	}
}
