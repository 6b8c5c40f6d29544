/*
 * Handles the two C2DM broadcasts the app receives: a registration result and an incoming push. A
 * registration that has a registration_id and no error records that the device is registered. It
 * then sends a login request carrying the stored token as the old device token and the new id as
 * the new one. A push is acted on only when its deviceToken extra equals the stored token: it then
 * sends a receive-complete broadcast, parses the extras into a PushNotification and shows it.
 * Every push intent, accepted or not, ends by setting the C2DM status preference to ON.
 */
package jp.quatenex.photoalbum.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Iterator;
import java.util.StringTokenizer;

import jp.quatenex.android.common.service.ServiceConfiguration;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.model.PushNotification;
import jp.quatenex.photoalbum.android.push.prefs.PushPreferences;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;

public class C2DMReceiver extends BroadcastReceiver {

    private final static String TAG = C2DMReceiver.class.getSimpleName();
    private static final String C2DM_MESSAGE_EXTRA = "content";
    
    /**
     * These are the extra names read from a push intent; the link extra holds the album, photo and
     * user ids in a key=value form that parseMessage splits apart.
     */
    private static final String PARAM_CONTENT = "content";
    private static final String PARAM_LINK = "link";
    private static final String PARAM_BADGE = "badge";
    private static final String PARAM_DEVICE_TOKEN = "deviceToken";

    
    public C2DMReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "C2DMReceiver.onReceive(): intent=" + intent);
        
        if (intent != null && intent.getAction() != null) {
        	
            if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            	handleRegistration(context, intent);
            }
            else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            	handleMessage(context, intent);
            }
        }
    }
    
    private void handleMessage(Context context, Intent intent) {
    	Logger.d(TAG, "Push from C2DM => " + intent.toString());
    	
        String msg = intent.getStringExtra(PARAM_CONTENT);

        // 푸시 메시지 Validation
        if (msg != null && !"".equals(msg)) {
            try {
                Iterator<String> iter =intent.getExtras().keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    Logger.d(TAG,  "key/value = " + key + "/" + intent.getExtras().get(key));
                }
                
                String deviceTokenFromIntent = parseDeviceToken(intent);
                
                // Only the token match decides here; a push without a token, or a device with no
                // stored token, counts as not for this device.
                boolean isForThisDevice = PushDuplicateChecker.getInstance().checkByDeviceToken(context, deviceTokenFromIntent);
                
                if (isForThisDevice) {
                    // The receive-complete broadcast goes out before parsing, so it is sent even
                    // when the message later fails to parse.
                    PushUtils.sendPushReceiveCompleteBroadcast(context);
                    
                    PushNotification pushObj = parseMessage(intent);
                    if (pushObj != null) {
                        PushNotifier.showNotification(context, pushObj);
                    }
                }
            }
            catch (Exception e) {
                Logger.d(TAG, "Push message invalid");
            }
        }
        
        ServiceConfiguration.setC2DMStatusPref("ON");
    }
    
    private void handleRegistration(Context context, Intent intent) {
        String registration = intent.getStringExtra("registration_id");
        
        Logger.d(TAG, "C2DM Registration id : " + registration);
        
        // An error or unregistered extra means there is no new id to report, so nothing is stored
        // and no login request is sent.
        if (intent.getStringExtra("error") == null && intent.getStringExtra("unregistered") == null
                && registration != null) {
            try {
                PushPreferences.setRegisteredToC2DM(context, true);
                String oldDeviceToken = ConfigUtil.getDeviceToken(context);

                // The stored token is read before a successful login result overwrites it, so the
                // request carries both the previous and the new id.
                PushUtils.requestUserLogin(context, oldDeviceToken, registration);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(TAG, "Push setting fail");
            }
        }   
    }
    
    private String parseDeviceToken(Intent intent) {
        String deviceToken = null;
        
        try {
            deviceToken = intent.getStringExtra(PARAM_DEVICE_TOKEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return deviceToken;
    }
    
    private PushNotification parseMessage(Intent intent) {
        PushNotification pushObj = new PushNotification();
        
        try {
            Bundle extras = intent.getExtras();
            String content = extras.getString(PARAM_CONTENT);
            String link = extras.getString(PARAM_LINK);
            // A missing or non-numeric badge throws here, which makes the whole parse return null,
            // so no notification is shown.
            int badge = Integer.valueOf(extras.getString(PARAM_BADGE));
            
            long aid = -1;
            long pid = -1;
            String uid = null;
            
            // Braces and spaces are stripped first, then tokens are split on commas: a link of
            // {aId=12, pId=34} becomes aId=12,pId=34 and yields aid 12 and pid 34.
            StringTokenizer tokenizer = new StringTokenizer(link.replaceAll("[{} ]", ""));
            while (tokenizer.hasMoreTokens()) {
                // Passing the comma here switches the tokenizer away from its default whitespace
                // delimiters; a token that does not split into exactly two parts on '=' is only
                // logged and skipped.
                String[] pair = tokenizer.nextToken(",").split("=");
                if (pair != null && pair.length == 2) {
                    if ("pId".equals(pair[0])) {
                        pid = Long.valueOf(pair[1]);
                    } else if ("aId".equals(pair[0])) {
                        aid = Long.valueOf(pair[1]);
                    } else if ("uId".equals(pair[0])) {
                        uid = pair[1];
                    }
                } else {
                    Logger.w(TAG, "error parsing C2DM message(link)");
                }
            }
            
            pushObj.setMessage(content);
            pushObj.setBadge(badge);
            pushObj.setaId(aid);
            pushObj.setpId(pid);
            pushObj.setuId(uid);
            
            int type = PushUtils.resolveNotificationType(pushObj);
            // With no user id and both ids left at -1, as from an empty link, the type is -1 and
            // the parsed object is discarded.
            if (type < 0) {
                throw new Exception("invalid response");
            } else {
                pushObj.setType(type);
            }
            
            Logger.d(TAG, "pushObj=" + pushObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
            pushObj = null;
        }
        return pushObj;
    }
}
