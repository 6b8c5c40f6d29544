/*
 * Collects the helpers around C2DM push registration and login. The usual path is
 * isRegisterNeeded, then register, whose result reaches the receiver's registration handling, then
 * requestUserLogin. Its asynchronous result goes to handleUserLoginResult, which stores the new
 * device token and broadcasts login completion or failure. The class also parses and compares
 * timestamps, reads the notification flag from launch intents, sends app broadcasts and picks a
 * notification type for a parsed push.
 */
package jp.quatenex.photoalbum.android.push;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.MainTabActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.ActivityUtils;
import jp.quatenex.photoalbum.android.feed.util.FeedConstFields;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.model.PushNotification;
import jp.quatenex.photoalbum.android.network.util.StringUtils;
import jp.quatenex.photoalbum.android.push.prefs.PushPreferences;
import jp.quatenex.photoalbum.android.settings.parser.UserLogInParser;
import jp.quatenex.photoalbum.android.settings.request.UserLoginRequest;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;

public class PushUtils {
    private static final String FORMAT_DTTM = "yyyy-MM-dd HH:mm:ss";
    private static final String TAG = "PushUtils";
    
    /**
     * SimpleDateFormat cannot be shared safely across threads, so each thread gets its own
     * instance, built with the default locale and time zone.
     */
    private static ThreadLocal<SimpleDateFormat> threadLocalSimpleDateFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(FORMAT_DTTM);
        }
    };
    
    private static SimpleDateFormat getDttmFormatter() {
        return threadLocalSimpleDateFormat.get();
    }
    
    public static Date parseDttm(String dttm) throws ParseException {
        return getDttmFormatter().parse(dttm);
    }
    
    public static boolean isRegisterNeeded(Context context) {
        // Registration is needed on a capable device when it has never registered or has no stored
        // device token.
        return PushUtils.isC2DMAvailable(context) && (!PushPreferences.hasRegisteredToC2DM(context) || TextUtils.isEmpty(ConfigUtil.getDeviceToken(context)));
    }
    
    public static void register(Context context) {
        Logger.d(TAG, "register to C2DM...");
        
        Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
        registrationIntent.setPackage("com.google.android.gsf");
        // The app extra is a PendingIntent that identifies this application to the C2DM service,
        // and the sender comes from a string resource. The new id comes back later as a
        // REGISTRATION broadcast.
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        registrationIntent.putExtra("sender", context.getResources().getString(R.string.C2DM_SENDER));
        context.startService(registrationIntent);
    }
    
    public static void unregister(Context context) {
        Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        // The C2DM service belongs to the Google services package; an implicit service intent is refused from
        // targetSdkVersion 21 on, so register (splash, polling) and unregister (logout) both name it.
        unregIntent.setPackage("com.google.android.gsf");
        // The outcome of unregistering also arrives as a REGISTRATION broadcast, and
        // handleRegistration does nothing for one that carries an unregistered extra.
        unregIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        context.startService(unregIntent);
    }
    
    /**
     * A push counts as new only when its creation time is strictly later than the last stored one.
     */
    public static boolean isNewMessage(Context context, PushNotification pushMsg) {
        String last = PushPreferences.getLatestCreateDttm(context);
        String cur = pushMsg.getCreateDttm();
        
        return PushUtils.isNewerDttm(cur, last);
    }
    
    private static boolean isNewerDttm(String currentDttm, String targetDttm) {
        // A null or unparseable current time gives false. A valid current time with a null or
        // unparseable stored time gives true, so the first message with a valid time is new. Equal
        // times give false.
        boolean newMsg = false;
        
        try {
            long cur = parseDttm(currentDttm).getTime();
            try {
                long target = parseDttm(targetDttm).getTime();
                newMsg = (cur > target);
            } catch (Exception e) {
                newMsg = true;
            }
        } catch (Exception e) {
            newMsg = false;
        }
        
        return newMsg;
    }
    
    public static boolean isFromPushNotification(Intent intent) {
        return intent != null ? intent.getBooleanExtra("ex_from_notification", false) : false;
    }
    
    public static boolean isC2DMAvailable(Context context) {
        // hasGoogleAccount counts accounts of every type, so any account on the device passes this
        // check; SDK levels below 8 never pass.
        return Integer.parseInt(Build.VERSION.SDK) >= 8 && hasGoogleAccount(context);
    }
    
    public static boolean hasGoogleAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccounts();
        return accounts != null && accounts.length > 0;
    }
    
    public static void requestUserLogin(final Context context, String oldDeviceToken, final String newDeviceToken) {
        PhotoAlbumApiClient userLoginTask = new PhotoAlbumApiClient(new AsyncTaskRequestListener() {
            @Override
            public void onRequestFailed(PhotoAlbumApiPayload payload) {
                ErrorMessage error = payload.getErrorMessage();
                // A toast is shown only for an error that has a message and is not the
                // unexpected-response error; the failure path then passes a null token on.
                if (error != null && StringUtils.isNotNull(error.getMessage())
                        && error.getMessageID() != R.string.err_msg_unexpected_response_from_server) {
                    Toast.makeText(context, context.getResources().getText(error.getMessageID()), Toast.LENGTH_SHORT).show();
                }
                handleUserLoginResult(context, null, payload, false);
            }

            @Override
            public void onRequestComplete(PhotoAlbumApiPayload payload) {
                handleUserLoginResult(context, newDeviceToken, payload, true);
            }
        }, context);

        userLoginTask.setJsonParser(new UserLogInParser());
        // The same Android string fills two of the request's arguments.
        String deviceType = "Android";
        userLoginTask.execute(new PhotoAlbumApiPayload(new UserLoginRequest(context, deviceType, newDeviceToken, deviceType, oldDeviceToken)));
    }
    
    public static void handleUserLoginResult(Context context, String newDeviceToken, PhotoAlbumApiPayload payload, boolean isSucceed) {
        ConcurrentHashMap<String, String> resultParams = payload.getParsedResultParams();

        // Success needs both a completed request and parsed result parameters; otherwise only the
        // failure broadcast is sent and the stored token is left unchanged.
        if (resultParams != null && isSucceed) {
            int invitedCount = 0;
            try {
                // A missing or non-numeric invitedCount leaves the count at 0, so no invite screen
                // is opened.
                invitedCount = Integer.valueOf(resultParams.get("invitedCount"));
            } catch (Exception e) {
                Logger.d(TAG, "exception parsing \"invitedCount\"");
            }

            Logger.d(TAG, "handleUserLoginResult : invitedCount = " + invitedCount);
            if (invitedCount > 0) {
                ActivityUtils.launchMainTabActivityWithInviteFlag(context, true);
            }
            // The token is stored before the broadcast, so receivers that read ConfigUtil already
            // see the new value.
            ConfigUtil.setDeviceToken(context, newDeviceToken);
            sendFeedUpdateBroadcast(context, newDeviceToken);
        } else {
            sendFeedUpdateFailureBroadcast(context);
        }
    }
    
    public static void sendPushReceiveCompleteBroadcast(final Context context) {
        Intent intent = new Intent("jp.quatenex.photoalbum.android.action.push_receive");
        context.sendBroadcast(intent);
    }
    
    public static void sendFeedUpdateBroadcast(final Context context, String newDeviceToken) {
        Intent intent = new Intent("jp.quatenex.photoalbum.android.action.login_complete");
        // The broadcast is limited to this application's package and carries the new token for its
        // receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra("param_device_token", newDeviceToken);
        context.sendBroadcast(intent);
    }
    
    public static void sendFeedUpdateFailureBroadcast(final Context context) {
        Intent intent = new Intent(FeedConstFields.ACTION_LOGIN_FAIL);
        context.sendBroadcast(intent);
    }
    
    public static void launchFeedActivityWithUpdate(Context context) {
        // The update flag is set before the launch, so it is already in place when the feed tab
        // opens.
        PushPreferences.setFeedUpdateNeeded(true);
        // tab id 1 is the feed tab
        ActivityUtils.launchMainTabActivityWithTabId(context, MainTabActivity.MENUID_FEED);
    }
    
    public static int resolveNotificationType(PushNotification pushObj) {
        // The checks run in the order user, photo, album: a push with both a user id and a photo
        // id becomes type 0, and album id 12 with photo id -1 becomes type 1.
        int type = -1;
        
        // 0: user page, 1: photo list, 2: photo view
        if (!TextUtils.isEmpty(pushObj.getuId())) {
            type = 0;
        } else if (pushObj.getpId() >= 0) {
            type = 2;
        } else if (pushObj.getaId() >= 0) {
            type = 1;
        }
        
        return type;
    }
}
