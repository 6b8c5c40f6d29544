/*
 * Drives an automatic login tied to an Activity. execute reads the stored account and session.
 * Without valid credentials it starts LoginActivity for a result. With a cookie not yet due for
 * refresh it calls the listener at once. Otherwise it runs AutoLoginAsyncCommand through a
 * ProgressAsyncTask that shows a login progress message. The command refreshes the cookie or logs
 * in again, then reports to the listener or reopens LoginActivity with the server's error message.
 * The listener must be set before execute, and the loginInfo field is shared by execute, the
 * command and the listener.
 */
package jp.quatenex.android.common.login.manager;

import android.app.Activity;
import android.content.Intent;

import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.android.common.helper.AsyncCommand;
import jp.quatenex.android.common.helper.ProgressAsyncTask;
import jp.quatenex.android.common.login.LoginActivity;
import jp.quatenex.android.common.login.api.LoginAPI;
import jp.quatenex.android.common.login.api.LoginAPIImpl;
import jp.quatenex.android.common.login.model.LoginResultInfo;
import jp.quatenex.android.common.login.model.PersistentLoginAccount;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.android.common.login.util.LanguageUtil;

import org.apache.http.client.CookieStore;

public class LoginManagerImpl implements LoginManager {
	private LoginEventListener loginEventListener;
	
	Activity owner;
	/**
	 * Request code passed to startActivityForResult each time LoginActivity is opened, so the
	 * owner can match the result.
	 */
	int loginRequestCode; 
	PersistentLoginAccount loginAccount; 
	PersistentLoginInfo loginInfo;
	
	public LoginManagerImpl(Activity owner, int loginRequestCode) {
		this.owner = owner;
		this.loginRequestCode = loginRequestCode;
		this.loginAccount = new PersistentLoginAccount(owner);
		this.loginInfo = new PersistentLoginInfo(owner);
	}
	
	public void execute() {
		AssertException.assertNotNull(loginEventListener);

		loginAccount.load();
		if (!loginAccount.isValid()) {
			// The listener gets no callback on this path; the outcome arrives through the owner's
			// activity result.
			owner.startActivityForResult(new Intent(owner, LoginActivity.class), loginRequestCode);
			return;
		}

		loginInfo.load();
		if (!loginInfo.isTimeToUpdateAuthCookie()) {
			// Called synchronously, before execute returns.
			loginEventListener.onSucceeded(loginInfo);
			return;
		}

		ProgressAsyncTask task = new ProgressAsyncTask(owner, new AutoLoginAsyncCommand());
		task.setProgressMessage(LanguageUtil.login_progress_request_login);
		task.execute();
	}

	class AutoLoginAsyncCommand implements AsyncCommand {
		LoginAPI loginAPI = new LoginAPIImpl();
		LoginResultInfo loginResult;

		@Override
		public boolean executeExceptionSafely() {
			AssertException.assertTrue(loginAccount.isValid());
			
			if (loginInfo.isLogined()) {
				CookieStore checkedCookieStore = loginAPI.checkLoginStatusAndGetNewCookie(loginInfo.authCookie);
				if (checkedCookieStore != null) {
					loginInfo.authCookie = checkedCookieStore;
					loginInfo.save();
					return true;
				}
				// A rejected cookie clears the stored session before the code falls back to a full
				// login.
				loginInfo.clear();
			}

			LoginHelper loginHelper = new LoginHelperImpl();
			loginResult = loginHelper.doApiLoginAndSaveLogin(owner, loginAccount.email, loginAccount.password);
			if (!loginResult.succeeded()) {
				return false;
			}

			// doApiLoginAndSaveLogin has already persisted the new session, so only the in-memory
			// copy passed to the listener is updated here.
			loginInfo.authCookie = loginResult.authCookie;
			loginInfo.userHash = loginResult.userHash;

			return true;
		}
		
		@Override
		public void onSucceeded() {
			AssertException.assertNotNull(loginEventListener);
			loginEventListener.onSucceeded(loginInfo);
		}

		@Override
		public void onFailed() {
			// loginResult is set whenever false is returned, because the only false return comes
			// after its assignment.
			AssertException.assertNotNull(loginResult);
			Intent loginActivityIntent = new Intent(LoginManagerImpl.this.owner, LoginActivity.class); 
			loginActivityIntent.putExtra("errorMessage", loginResult.getErrorMessage());
			LoginManagerImpl.this.owner.startActivityForResult(loginActivityIntent, loginRequestCode);
		}

		@Override
		public void onException(Exception e, String errorMessage) {
			AssertException.assertNotNull(loginEventListener);
			loginEventListener.onException(e, errorMessage);
		}
	}

	@Override
	public void setLoginEventListener(LoginEventListener loginEventListener) {
		this.loginEventListener = loginEventListener;
	}

}
