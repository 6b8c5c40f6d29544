/*
 * Handles each queued intent on the IntentService worker thread by checking connectivity and then
 * making sure a login exists. It reuses the logged-in LoginInfo from the shared bean container or
 * logs in with the saved account. It asks for C2DM registration when no device token is stored,
 * then fetches the latest push notification from the server. The response is parsed by
 * PushNotificationParser, and a notification newer than the stored latest createDttm is saved to
 * PushPreferences, broadcast and shown. A LoginInfo registered in the container after login is
 * reused by later intents.
 */
package jp.quatenex.photoalbum.android.push.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.manager.LoginHelper;
import jp.quatenex.android.common.login.manager.LoginHelperImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.PersistentLoginAccount;
import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiAsyncClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.model.PushNotification;
import jp.quatenex.photoalbum.android.network.util.NetworkInfoUtils;
import jp.quatenex.photoalbum.android.network.util.StringUtils;
import jp.quatenex.photoalbum.android.push.PushNotifier;
import jp.quatenex.photoalbum.android.push.PushUtils;
import jp.quatenex.photoalbum.android.push.parser.PushNotificationParser;
import jp.quatenex.photoalbum.android.push.prefs.PushPreferences;
import jp.quatenex.photoalbum.android.push.request.PushNotificationRequest;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;

public class PollingServiceAsync extends IntentService {
	
	private static final String TAG = PollingServiceAsync.class.getSimpleName();
	
	/**
	 * A shared singleton container; doLogin registers LoginInfo here so that later runs can skip
	 * logging in.
	 */
	BeanContainer container = BeanContainerImpl.instance();

	public PollingServiceAsync() {
		super("PollingServiceAsync");
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.d(TAG, "onHandleIntent : start");
		if (isNetworkAvailable(this) == false) {
			Logger.w(TAG, "onHandleIntent : Network unavailable. stop service");
			return;
		}

		LoginInfo loginInfo = container.getNullableBean(LoginInfo.class);
		// Because of the short-circuit, doLogin runs only when the container holds no logged-in
		// LoginInfo.
		if ((loginInfo != null && loginInfo.isLogined()) || doLogin()) {
			if (TextUtils.isEmpty(ConfigUtil.getDeviceToken(this))) {
				Logger.w(TAG, "onHandleIntent : registrationID is empty. register to C2DM.");
				// refreshNotification runs next whatever this registration request leads to.
				PushUtils.register(this);
			}

			Logger.w(TAG, "onHandleIntent : refreshNotification");
			refreshNotification();
		} else {
			Logger.w(TAG, "onHandleIntent : login failed. stop service");
			// stopSelf() without a start id stops the service as a whole rather than only the
			// current request.
			stopService();
			return;
		}
	}

	private void stopService() {
		stopSelf();
	}


	/**
	 * Passes every transaction to Binder's default handling, so bound clients get no custom calls.
	 */
	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};

	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	
	private void refreshNotification() {
		String deviceToken = ConfigUtil.getDeviceToken(this);
		Logger.d(TAG, "refreshNotification : deviceToken=" + deviceToken);
		
		PushNotificationRequest pushNotificationApiRequest = new PushNotificationRequest(deviceToken);
		PushNotificationParser jsonParser = new PushNotificationParser();

		PhotoAlbumApiPayload payload = new PhotoAlbumApiPayload(pushNotificationApiRequest);

        PhotoAlbumApiAsyncClient pickApiAysncClient = new PhotoAlbumApiAsyncClient(this);
        pickApiAysncClient.setUrlRequest(payload.getUrlRequest());
        // The code below reads the payload right after execute, so it depends on execute having
        // filled in the response or error by the time it returns.
        pickApiAysncClient.execute(payload);

        // Convert the raw response into the parsed result here
        if (StringUtils.isNotNull(payload.getResponse())) {
            jsonParser.parseJsonData(payload.getResponse());
            payload.setParsedResultData(jsonParser.getResultData());
            payload.setErrorMessage(jsonParser.getErrorMessage());
        } else {
            // A missing response with no error set by the client is mapped to the generic network
            // error string, so the success branch below is reached only after a parse has run.
            if (payload.getErrorMessage() == null) {
                Logger.i("PhotoAlbumApiClient", "Unexpected network error occured at: PickApiClient.onPostExecute()");
                payload.setErrorMessage(new ErrorMessage(PhotoAlbumApplication.getContext().getResources().getString(R.string.npa_network_error)));
            }
        }

        if (payload.getErrorMessage() == null) {
            Logger.d(TAG, "onRequestComplete : refreshNotification");
			// The parser returns its object even when parsing fails, but its error message is then
			// non-null, so reaching this line means the parse succeeded.
			PushNotification pushObj = (PushNotification) payload.getParsedResultData();
			if (pushObj != null) {
				try {
					// Exceptions thrown while handling the notification are logged and swallowed,
					// so the intent still finishes normally.
					handlePushMessage(pushObj);
				} catch (Exception e) {
					Logger.d(TAG, "onRequestComplete: exception while handling PushNotification");
					e.printStackTrace();
				}
			} else {
				Logger.e(TAG, "refreshNotification : pushObj is null");
			}
        } else {
        	Logger.d(TAG, "onRequestFailed : refreshNotification. errorMsg=" + payload.getErrorMessage().getMessage());
        }
	}

	private void handlePushMessage(PushNotification pushMsg) {
		// The new createDttm is saved before the broadcast and the notification, so a later poll
		// that returns the same notification is ignored.
		if (PushUtils.isNewMessage(this, pushMsg)) {
			PushPreferences.setLatestCreateDttm(this, pushMsg.getCreateDttm());
			PushUtils.sendPushReceiveCompleteBroadcast(this);
			PushNotifier.showNotification(this, pushMsg);
		} else {
			Logger.w(TAG, "handlePushMessage : noti's old. ignore");
		}
	}
	
	/**
	 * Check for Network connection
	 * 
	 * @return is network available
	 */
	private boolean isNetworkAvailable(Context context) {
		return NetworkInfoUtils.isNetworkAvaliable();
	}

	/**
	 * Logs in with the saved account and registers the login info
	 * 
	 * @return is login Success
	 */
	private boolean doLogin() {
		boolean isLogin = false;

		PersistentLoginAccount persistentLoginAccount = new PersistentLoginAccount(this);
		persistentLoginAccount.load();

		// A saved account that is not valid leads to no login attempt, and false is returned.
		if (persistentLoginAccount.isValid()) {
			LoginHelper mLoginHelper = new LoginHelperImpl();
			LoginInfo loginInfo = mLoginHelper.doFastLogin(this, persistentLoginAccount.email, persistentLoginAccount.password);
			if (loginInfo != null) {
				// Registered so that the next onHandleIntent finds a logged-in LoginInfo and skips
				// this login.
				container.registerBean(LoginInfo.class, loginInfo);
				isLogin = true;
			}
		}
		return isLogin;
	}
}
