package jp.quatenex.photoalbum.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.util.Locale;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.LoginActivity;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.android.common.login.util.LanguageUtil;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.util.StringUtils;
import jp.quatenex.photoalbum.android.push.PushUtils;
import jp.quatenex.photoalbum.android.settings.parser.UserLogInParser;
import jp.quatenex.photoalbum.android.settings.request.UserLoginRequest;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;

/**
 * Initial splash & logo activity of Photo Album App.
 * 
 */
public class SplashScreenActivity extends Activity implements AsyncTaskRequestListener
{
	/**
	 * Startup delay timer mechanism: property key.
	 */
	public static final String EX_SPLASH_TIME_IN_MILLIS = "ex_splash_time_in_millis";
	
	/**
	 * If the startup delay timer was not set, use this value as default.
	 */
	private static final long DEFAULT_SPLASH_TIME = 2000L;
	
	/**
	 * How long the start-up logo is shown before the login activity is
	 * launched; 0 when coming from logout.
	 */
	private long splashTime;

	/**
	 * Request code for the login activity.
	 */
	private static final int LOGIN_REQUEST = 1;

	/**
	 * Logger tag.
	 */
	public static final String TAG = SplashScreenActivity.class.getSimpleName();

	/** dependency injector for registering IoC beans */
	protected BeanContainer container = BeanContainerImpl.instance();
	
	/** Handler for launching delayed. This is to show logo for 2 seconds or so */
	Handler mLuncherHandler = null;
	/** is logo display sequence running? */
	boolean isRunning = false;
	
	/** runnable which sends logo display sequence manually into next activity */
	private Runnable mLuncherRunnable;

	private PhotoAlbumApiClient userLoginTask;

	String deviceToken;

	/**
	 * Shows the splash screen and starts the login process, when started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initDataFromIntent(getIntent());

		// this Activity must be task root
		boolean isFromLogout = splashTime == 0;
		// A zero splash time marks a return from logout, and the splash is then shown even when it
		// is not task root. Otherwise the activity finishes itself when it is not the root of its
		// task.
		if (isFromLogout || isTaskRoot()) {
			setContentView(R.layout.intro_splash_page);
			EventCollector.appStart(this, NstatFactory.getSession(), NstatFactory.getEventFactory());
			startLogin();

		} else {
			// maybe we are re-launching this activity. TaskRoot failed.
			Logger.w(TAG,
					"!!! This activity is NOT launched from TaskRoot. self-finish to recover activity stack !!!");
			finish();
		}
	}

	private void initDataFromIntent(Intent data) {
		// When the extra is missing, the delay defaults to 2000 ms.
		splashTime = data.getLongExtra(EX_SPLASH_TIME_IN_MILLIS,
				DEFAULT_SPLASH_TIME);
	}

	/**
	 * Initializes the login status.
	 */
	private void startLogin() {
		// Only a Japanese system language selects ja_JP; every other language selects en_EN.
		Locale systemLocal = Locale.getDefault();
	    if(systemLocal.getLanguage().equals("ja")) {
	    	LanguageUtil.setLanguage(new Locale("ja", "JP"));
	    } else {
	    	LanguageUtil.setLanguage(new Locale("en", "EN"));
	    }

	    LoginInfo loginInfo = container.getBean(LoginInfo.class);
	    if(loginInfo instanceof PersistentLoginInfo) {
	    	((PersistentLoginInfo) loginInfo).load();
	    }
	    
	    if (loginInfo != null && loginInfo.isLogined()) {
			// If push registration is needed, it is started here. Otherwise the stored device
			// token is sent with a login request. In both cases the main tab opens at once without
			// waiting.
			if ( PushUtils.isRegisterNeeded(SplashScreenActivity.this)) {
				PushUtils.register(SplashScreenActivity.this);
			} else {
				deviceToken = ConfigUtil.getDeviceTokenAnyway(this);
				doAsyncTask("Android", deviceToken);
			}
			Intent intent = new Intent(SplashScreenActivity.this, MainTabActivity.class);
			startActivity(intent);
			finish();
		} else {
			// loginInfo is null when no bean is registered, so the null check is needed.
			if(loginInfo != null) {
				loginInfo.clear();
			}
		    
			// A positive splash time delays the login screen, and zero or less opens it
			// immediately.
			if (splashTime > 0L) {
				launchLoginActivityDelayed(splashTime);
			} else {
				launchLoginActivity();				
			}
		}
	}

	private void launchLoginActivityDelayed(long delay) {
		mLuncherHandler = new Handler();
		mLuncherRunnable = new Runnable() {
			
			@Override
			public void run() {
				launchLoginActivity();
			}
		};
		// isRunning records whether the runnable was queued, and onBackPressed removes it only in
		// that case.
		isRunning =  mLuncherHandler.postDelayed(mLuncherRunnable, delay);	
	}

	/**
	 * Shows the login activity.
	 */
	private void launchLoginActivity() {
		Intent login = new Intent(this, LoginActivity.class);
		this.startActivityForResult(login, LOGIN_REQUEST);
	}

	/**
	 * Handle post-login happenings.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// on login
		if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
			LoginInfo loginInfo = container.getBean(LoginInfo.class);
			// After a successful login, the state is persisted and startLogin runs again, this
			// time taking the logged-in branch. Any other result finishes the splash.
			if(loginInfo instanceof PersistentLoginInfo) {
				((PersistentLoginInfo) loginInfo).load();
		        ((PersistentLoginInfo) loginInfo).save();
		        startLogin();
			}
		} else {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onBackPressed() {

		if(mLuncherHandler != null) {
			if(isRunning) {
				// This cancels a pending delayed launch, so the login screen does not open after
				// the user has left.
				mLuncherHandler.removeCallbacks(mLuncherRunnable);
			}
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	

	/** 푸시 아이디 등록과 함께 push 수신 설정 동기화 */
	private void doAsyncTask(String deviceType, String deviceToken) {

		if (userLoginTask != null) {
			userLoginTask.cancel(true);
		}
		// A new request starts only when there was none, or the previous one has reached FINISHED.
		if (userLoginTask == null || userLoginTask.getStatus() == AsyncTask.Status.FINISHED) {
			userLoginTask = new PhotoAlbumApiClient(this);
			userLoginTask.setJsonParser(new UserLogInParser());
			userLoginTask.execute(new PhotoAlbumApiPayload(new UserLoginRequest(this, deviceType, deviceToken)));
		}
	}


	
	/** 푸시 등록 완료 */
	@Override
	public void onRequestComplete(PhotoAlbumApiPayload result) {
		PushUtils.handleUserLoginResult(this, deviceToken, result, true);
	}
	
	/** 푸시 등록 실패 */
	@Override
	public void onRequestFailed(PhotoAlbumApiPayload result) {
		if (userLoginTask != null) {
			userLoginTask.cancel(true);
		}
		ErrorMessage errorMsg = result.getErrorMessage();
		if (errorMsg != null && StringUtils.isNotNull(errorMsg.getMessage())) {
			// The unexpected-response error shows no toast. The push result is still handled, with
			// a null token.
			if (errorMsg.getMessageID() != R.string.err_msg_unexpected_response_from_server) {
				Toast.makeText(getApplicationContext(), getResources().getText(errorMsg.getMessageID()), Toast.LENGTH_SHORT).show();
			}
		}
		PushUtils.handleUserLoginResult(SplashScreenActivity.this, null, result, false);
	}
}
