/*
 * Keeps one process-wide instance that filters repeated push messages and matches a push's device
 * token against the stored one. check lets a message through unless it equals the last accepted
 * one within a ten-second window. Each new distinct message restarts the window, and the handler
 * calls release when it expires to clear the state.
 */
package jp.quatenex.photoalbum.android.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;

public class PushDuplicateChecker {
    
    private static final long CHECKING_TIME_IN_MILLIS = 1000 * 10;
    
    private static PushDuplicateChecker instance;
    private String prevMsg = "";
    private boolean isAvailable = true;
    
    public static PushDuplicateChecker getInstance() {
        if (instance == null) {
            instance = new PushDuplicateChecker();
        }
        return instance;
    }
    
    private PushDuplicateChecker() {
    }
    
    /**
     * Example: check(a) returns true and starts the timer; check(a) again within ten seconds
     * returns false without restarting it; check(b) returns true and restarts it.
     */
    public synchronized boolean check(String msg) {
        boolean isNew = true;
        if (isAvailable) {
            restartTimer();
            prevMsg = msg;
            isAvailable = false;
        } else {
            if (!prevMsg.equals(msg)) {
                restartTimer();
                prevMsg = msg;
            } else {
                isNew = false;
            }
        }
        return isNew;
    }
    
    public boolean checkByDeviceToken(Context context, String deviceTokenFromPush) {
        boolean isMine = false;
        String storedDeviceToken = ConfigUtil.getDeviceToken(context);

        if (!TextUtils.isEmpty(storedDeviceToken) && !TextUtils.isEmpty(deviceTokenFromPush)) {
            isMine = storedDeviceToken.equals(deviceTokenFromPush);
        }
        
        return isMine;
    }
    
    public synchronized void release() {
        this.isAvailable = true;
        this.prevMsg = "";
    }
    
    private void restartTimer() {
        timeChecker.removeMessages(MSG_TIMER_EXPIRED);
        timeChecker.sendEmptyMessageDelayed(MSG_TIMER_EXPIRED, CHECKING_TIME_IN_MILLIS);
    }
    
    private static final int MSG_TIMER_EXPIRED = 0;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * first calls getInstance.
     */
    Handler timeChecker = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            release();
        }
    };
}
