/*
 * Account settings screen: it shows the stored nickname and offers two actions, editing the
 * account in a cookie web view and logging out. Logging out runs as a chain of steps. The button
 * opens a confirm dialog, and its positive choice sends an asynchronous "userlogout" request. On
 * success, the local login, password and device token are cleared, the login screen is posted to
 * open after a delay, and the app initializer is told to reinitialize. The login screen's OK
 * result is saved back into the persistent login info in onActivityResult.
 */
package jp.quatenex.photoalbum.android.settings.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.android.common.login.LoginActivity;
import jp.quatenex.android.common.login.WebViewCookieActivity;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.PersistentLoginAccount;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.android.common.login.util.LanguageUtil;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.PhotoAlbumApplicationInitializer;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParserImpl;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.util.NetworkInfoUtils;
import jp.quatenex.photoalbum.android.network.util.StringUtils;
import jp.quatenex.photoalbum.android.settings.request.UserLogoutRequest;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;

public class SettingsAccountActivity extends BaseActivity implements View.OnClickListener, AsyncTaskRequestListener {
	
	private static final String TAG = SettingsAccountActivity.class.getSimpleName();
	
	/**
	 * Public map that nothing in this class reads or writes.
	 */
	public ConcurrentHashMap<String, String> resultParams;

	/**
	 * Request code used when the delayed runnable starts LoginActivity; onActivityResult matches
	 * on it.
	 */
	static final int LOGIN_REQUEST = 1;
	Handler mLuncherHandler=null;
	Button loginOutButton = null;
	Button loginEditButton= null;
	/**
	 * Holds the postDelayed result from doLogout, which is true when the login-screen runnable was
	 * queued.
	 */
	boolean isRunning = false;
	ImageView accountImageView = null;
	TextView accountNameTextView = null;
	/**
	 * The one in-flight logout request; reused or replaced in doAsyncUserLogOutTask and cancelled
	 * on failure.
	 */
	private PhotoAlbumApiClient userLogOutTask;
	
	private static final int DIALOG_YES_NO_MESSAGE = 1;
	/**
	 * Opened by the edit-account button in a WebViewCookieActivity.
	 */
	private static final String WEB_ACCOUNT_FORGOT_PASSWORD_URL = "https://account.example/m/account";
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npa_settings_account_activity);
		// A missing network only raises a toast; the screen is still built.
		if (!NetworkInfoUtils.isNetworkAvaliable()) {
			Toast.makeText(SettingsAccountActivity.this, R.string.npa_network_error,  Toast.LENGTH_SHORT).show();
		}
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads the persisted login on every resume so that the logged status reflects changes
		// made by other screens.
		LoginInfo loginInfo = container.getBean(LoginInfo.class);
		if (loginInfo instanceof PersistentLoginInfo) {
			PersistentLoginInfo persistentLoginInfo = (PersistentLoginInfo)loginInfo;
			persistentLoginInfo.load();
		}
		
		Logger.d(TAG, "loginInfo.isLogined()=" + loginInfo.isLogined());
	}

	
	public void initUI(){
		setTitleText(R.string.npa_settings_main_account);
		this.accountNameTextView =  (TextView) findViewById(R.id.npa_settings_main_account_name);
		this.accountNameTextView.setText(ConfigUtil.getNickName(this));
		this.loginOutButton = (Button)findViewById(R.id.npa_settings_main_log_out);
		this.loginEditButton = (Button)findViewById(R.id.npa_settings_main_edit_account);
		this.loginOutButton.setOnClickListener(this);
		this.loginEditButton.setOnClickListener(this);
	}



	/**
	 * Edit-account logs a click event and opens the web page at once; logout only shows the
	 * confirm dialog, and the request starts from its positive button.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.npa_settings_main_edit_account:
			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "editaccount"));
			WebViewCookieActivity.startActivity(SettingsAccountActivity.this, WEB_ACCOUNT_FORGOT_PASSWORD_URL,
					LanguageUtil.login_account_modification, false);
			break;

		case R.id.npa_settings_main_log_out:
			showDialog(DIALOG_YES_NO_MESSAGE);
			break;

		default:
			break;
		}
	}

	/**
	 * Reloads persisted login state first, then clears the local login only if the user is still
	 * logged in, so a stale in-memory state cannot skip or force the local logout.
	 */
	private void starLoginActivity(boolean cookieLogined) {
		LoginInfo loginInfo = container.getBean(LoginInfo.class);
		
		if (loginInfo instanceof PersistentLoginInfo) {
			PersistentLoginInfo persistentLoginInfo = (PersistentLoginInfo)loginInfo;
			persistentLoginInfo.load();
		}
		
		Logger.i(TAG, "starLoginActivity==>Login status - " + loginInfo.isLogined());
		
		if (loginInfo != null && loginInfo.isLogined()) {
			doLogout();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only LOGIN_REQUEST with RESULT_OK is handled, by persisting the new login; cancelled or
		// other results save nothing.
		switch (requestCode) {
		case LOGIN_REQUEST: {
			if (resultCode == RESULT_OK) {
				LoginInfo loginInfo = container.getBean(LoginInfo.class);
				if (loginInfo instanceof PersistentLoginInfo) {
					PersistentLoginInfo persistentLoginInfo = (PersistentLoginInfo)loginInfo;
					persistentLoginInfo.save();
				}
			}
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Local logout clears the in-memory login, the stored password and the device token, in that
	 * order. The login screen opens after 2000 ms with request code LOGIN_REQUEST,
	 * so its result is saved in onActivityResult.
	 */
	private void doLogout() {
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "logout"));		
		LoginInfo loginInfo = container.getBean(LoginInfo.class);
		loginInfo.clear();
		PersistentLoginAccount persistentLoginAccount = new PersistentLoginAccount(this);
		persistentLoginAccount.clearPassword();
		
		ConfigUtil.removeDeviceToken(this);
		
		// Reopen the login screen shortly after logging out
		mLuncherHandler = new Handler();
    	mLuncherRunnable = new Runnable(){
			public void run() {
				Intent intent = new Intent(SettingsAccountActivity.this, LoginActivity.class);
				startActivityForResult(intent, LOGIN_REQUEST);
				
			}
    	};
    	// The login screen is launched 2000 ms after the clear, not immediately.
    	isRunning = mLuncherHandler.postDelayed(mLuncherRunnable, 2000);
		
	}
	private Runnable mLuncherRunnable;

	
	/**
	 * Results are filtered by task type; for "userlogout" the local logout runs before the app
	 * initializer is asked to reinitialize and close this activity.
	 */
	public void onRequestComplete(PhotoAlbumApiPayload payload) {
		if ("userlogout".equals(payload.getTaskType())) {
			LoginInfo loginInfo = container.getBean(LoginInfo.class);
			starLoginActivity(loginInfo.isLogined());
			PhotoAlbumApplicationInitializer.getInstance().initilizeAndKillMe(SettingsAccountActivity.this);
		}

	}

	public void onRequestFailed(PhotoAlbumApiPayload payload) {
		if ("userlogout".equals(payload.getTaskType())) {
			// The task is cancelled on failure so the next confirm can create a fresh one.
			if (userLogOutTask != null)
				userLogOutTask.cancel(true);

			ErrorMessage error = payload.getErrorMessage();
			// A toast is shown only when an error exists and its message passes
			// StringUtils.isNotNull; otherwise the failure is silent.
			if (error != null && StringUtils.isNotNull(error.getMessage()))
				Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Synchronized so that two calls cannot both build a task. A new request starts only when
	 * there is no previous task or the previous one has reached FINISHED.
	 */
	private synchronized void doAsyncUserLogOutTask(String deviceToken, String deviceType) {
		if (userLogOutTask != null)
			userLogOutTask.cancel(true);

		if (userLogOutTask == null || userLogOutTask.getStatus() == AsyncTask.Status.FINISHED) {
			userLogOutTask = new PhotoAlbumApiClient(this);
			userLogOutTask.setJsonParser(new CommonParserImpl());
			// Payload type "userlogout" is the key that onRequestComplete and onRequestFailed
			// match on.
			userLogOutTask.execute(new PhotoAlbumApiPayload("userlogout", new UserLogoutRequest(this, deviceType, deviceToken)));
		}

	}
	@Override
	protected Dialog onCreateDialog(int id) {

		AlertDialog alert = null;
		// Only DIALOG_YES_NO_MESSAGE builds a dialog; any other id returns null.
		switch (id) {
		case 	DIALOG_YES_NO_MESSAGE:
			alert = new AlertDialog.Builder(this).setIcon(null) .setMessage(R.string.npa_settings_logout)
					.setPositiveButton(R.string.npa_ok_en, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							// The device type is always the literal "Android"; the token is the
							// one stored by ConfigUtil, sent so the server can drop it.
							String deviceType = "Android";
							String deviceToken = ConfigUtil.getDeviceToken(SettingsAccountActivity.this);

							doAsyncUserLogOutTask(deviceToken, deviceType);

						}
					}).setNegativeButton(R.string.npa_cancel_en, new DialogInterface.OnClickListener() {
						// Cancel does nothing beyond the dialog's own dismissal.
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create();
			break;
		}
		return alert;
	}
	
}
