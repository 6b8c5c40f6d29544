/*
 * Turns a parsed push into a status-bar notification. showNotification wakes the screen and builds
 * the launch intent from the push type. If the type is recognized, it posts a notification whose
 * sound, vibration and lights follow the user's push preferences. Each post uses id 0, so a new
 * push replaces the previous notification instead of adding another.
 */
package jp.quatenex.photoalbum.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.endpage2.activity.EndPageActivity;
import jp.quatenex.photoalbum.android.friends.activity.UserPageActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.PhotoListActivity;
import jp.quatenex.photoalbum.android.network.model.PushNotification;
import jp.quatenex.photoalbum.android.settings.preference.PersistentNotificationInfo;

public class PushNotifier {
    private static final String TAG = "PushNotifier";
    private static PowerManager.WakeLock wl;
    public static void showNotification(Context context, PushNotification pushMsg) {
        Logger.d(TAG, "showNotification. type=" + pushMsg.getType() + ", msg=" + pushMsg.getMessage());
        wakeDevice(context);
        
        Intent launcherIntent = createLauncherIntent(context, pushMsg);
        if (null == launcherIntent) {
            Logger.w(TAG, "showNotification : launcherIntent is null. do NOT show notification.");
        } else {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so the notification opens the target of the latest push.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            NotificationManager notimanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence contentTitle = context.getString(R.string.npa_push_app_name); // 상태바 드래그시 보이는 타이틀
            String msgText = pushMsg.getMessage(); // 상태바 드래그시 보이는 메세지
    
            long when = System.currentTimeMillis(); // 알림 발생 시간
            Notification notification = new Notification(getIconResource(context), null, when);
    
            notification.setLatestEventInfo(context, contentTitle, msgText, contentIntent);
            notification.tickerText = contentTitle + "\n" + msgText;
    
            notification.icon = getIconResource(context);
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;   

            notification.defaults = createPushDefaults(notification);
            
            notimanager.notify(0, notification);
        }
    }

    private static int getIconResource(Context context) {
        // SDK level 9 and above gets the v9 icon; Build.VERSION.SDK holds the level as a string.
        return Integer.parseInt(Build.VERSION.SDK) >= 9 ? R.drawable.npa_status_icon_v9 : R.drawable.npa_status_icon_v8;
    }
    
    private static int createPushDefaults(final Notification notification) {
        // Starts from the defaults already on the notification, which are zero for a freshly built
        // one, and sets or clears each bit so the result matches the three preferences.
        int defaultnoti = notification.defaults;

        boolean isVibEnabled = PersistentNotificationInfo.getInstance().isPushVibrateEnabled();
        boolean isLightEnabled = PersistentNotificationInfo.getInstance().isPushLightEnabled();
        boolean isSoundEnabled = PersistentNotificationInfo.getInstance().isPushSoundEnabled();

        if (isVibEnabled) {
            defaultnoti |= Notification.DEFAULT_VIBRATE;
        } else {
            defaultnoti &= ~Notification.DEFAULT_VIBRATE;
        }

        if (isLightEnabled) {
            defaultnoti |= Notification.DEFAULT_LIGHTS;
            // When lights are enabled, the LED is set to opaque green, 300 ms on and 1000 ms off.
            notification.ledARGB = 0xff00ff00;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
        } else {
            defaultnoti &= ~Notification.DEFAULT_LIGHTS;
        }

        if (isSoundEnabled) {
            defaultnoti |= Notification.DEFAULT_SOUND;
        } else {
            defaultnoti &= ~Notification.DEFAULT_SOUND;
        }

        return defaultnoti;
    }
    
    public static Intent createLauncherIntent(Context context, PushNotification pushMsg) {
        Class<?> activityClass;
        int type = pushMsg.getType();
        Intent intent = new Intent();
        
        // Type 0 needs the user id, 1 the album id, and 2 both the album and photo ids; any other
        // type, such as the -1 of an unresolved push, returns null and nothing is posted.
        switch (type) {
            case 0 :
                activityClass = UserPageActivity.class;
                intent.putExtra("userHash", pushMsg.getuId());
                break;
            case 1 :
                activityClass = PhotoListActivity.class;
                // The long ids are narrowed to int; an absent id stays -1.
                intent.putExtra("ex_album_id", (int)pushMsg.getaId());
                break;
            case 2 :
                activityClass = EndPageActivity.class;
                intent.putExtra("albumId", (int)pushMsg.getaId());
                intent.putExtra("photoId", (int)pushMsg.getpId());
                break;
            default :
                Logger.w(TAG, "createLauncherIntent : invalid type - " + type);
                return null;
        }
        
        // isFromPushNotification in PushUtils reads this flag to tell a launch from a
        // notification.
        intent.putExtra("ex_from_notification", true);

        // If the target activity is already in the task, the activities above it are cleared, and
        // the existing instance on top receives the intent instead of a new one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(context, activityClass);
        
        return intent;
    }
    
    public static void wakeDevice(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "PHOTOALBUM_WAKEUP");           
            // The delayed release uses this captured copy, so a later lock stored in the static
            // field cannot keep an earlier one from being released.
            final PowerManager.WakeLock lock = wl;
            wl.acquire();
            
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // Errors on release are ignored, for example when the lock is no longer
                        // held.
                        lock.release();
                    } catch (Exception e) {}
                }
            }.sendEmptyMessageDelayed(0, 10000); //이 10000의 의미는 10초 Timeout을 주겠다는것임.
        }
        
    }
}
