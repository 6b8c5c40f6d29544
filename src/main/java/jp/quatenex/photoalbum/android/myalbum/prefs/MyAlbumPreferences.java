/*
 * Reads and writes two values in the private shared-preferences file named by PREF_MYALBUM: the
 * album-list update time string, and a flag for whether the album order-change guide has been
 * seen. Each setter goes through getEditor and commits at once, and each getter goes through
 * getSp, so all calls use the same file. Each access is logged under TAG.
 */
package jp.quatenex.photoalbum.android.myalbum.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quatenex.photoalbum.android.common.log.Logger;

public class MyAlbumPreferences {
    private static final String TAG = MyAlbumPreferences.class.getSimpleName();
    
    /** 마이앨범 전용 프리 */
    public static final String PREF_MYALBUM = "pref_myalbum";
    
    /** 
     * 마이앨범 목록 업데이트 시각.
     */
    public static final String KEY_ALBUMLIST_UPDATE_DTTM = "key_albumlist_update_dttm";
    /**
     * Stores dttm as given, with no format check. commit writes synchronously, so a getter called
     * afterwards sees the new value.
     */
    public static void setAlbumListUpdateDttm(Context context, String dttm) {
        Logger.d(TAG, "setAlbumListUpdateDttm : " + dttm);
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_ALBUMLIST_UPDATE_DTTM, dttm);
        editor.commit();
    }
    public static String getAlbumListUpdateDttm(Context context) {
        SharedPreferences sp = getSp(context);
        // Returns null when the key has never been written and an empty string after
        // resetAlbumListUpdateDttm. Callers that test for "no recorded time" need to check both.
        String str = sp.getString(KEY_ALBUMLIST_UPDATE_DTTM, null);
        Logger.d(TAG, "getAlbumListUpdateDttm : " + str);
        return str;
    }
    public static void resetAlbumListUpdateDttm(Context context) {
        Logger.d(TAG, "resetAlbumListUpdateDttm : ");
        SharedPreferences.Editor editor = getEditor(context);
        // Writes an empty string rather than removing the key, so the getter's null default no
        // longer applies after a reset.
        editor.putString(KEY_ALBUMLIST_UPDATE_DTTM, "");
        editor.commit();
    }
    
    /** 
     * 앨범 순서변경 가이드 메시지를 본 적이 있는지 여부
     */
    public static final String KEY_HAS_SEEN_ORDER_CHANGE_GUIDE = "key_has_seen_order_change_guide";
    public static void setOrderChangGuideSeen(Context context, boolean seen) {
        Logger.d(TAG, "setOrderChangGuideSeen : " + seen);
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(KEY_HAS_SEEN_ORDER_CHANGE_GUIDE, seen);
        editor.commit();
    }
    public static boolean hasSeenOrderChangGuide(Context context) {
        SharedPreferences sp = getSp(context);
        // Defaults to false, so a key that was never written reports the guide as not seen.
        boolean b = sp.getBoolean(KEY_HAS_SEEN_ORDER_CHANGE_GUIDE, false);
        Logger.d(TAG, "hasSeenOrderChangGuide : " + b);
        return b;
    }
    
    private static SharedPreferences.Editor getEditor(Context context) {
        return getSp(context).edit();
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app. The class holds no reference between
     * calls, so each call looks the file up again by name.
     */
    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(PREF_MYALBUM, Context.MODE_PRIVATE);
    }
    
}
