/*
 * Stores and reads back one string value for the friend list's latest update time, using a private
 * SharedPreferences file. A single lazily created instance holds the application context taken
 * from PhotoAlbumApplication.
 */
package jp.quatenex.photoalbum.android.friends.data;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;

public class PersistentFriendInfo {
    
    private static final String PREFS_FRIEND_UPDATE_INFO = "pref_friend";
    
    private static final String FREF_FRIENDED_LIST_LATEST_UPDATE_DTTM = "friended_list_latest_updateDttm";
    
    private static PersistentFriendInfo instance = null;
    
    /**
     * Read once, when the single instance is first built.
     */
    private Context context = PhotoAlbumApplication.getContext();
    
    private PersistentFriendInfo() {
       
    }
    
    public static PersistentFriendInfo getInstance() {
        // The instance is created on the first call and reused after that.
        if (instance == null) {
            instance = new PersistentFriendInfo();
        }
        
        return instance;
    }
    
    
    public void setFriendedListLatestUpdateInfo(String updateDttm) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_FRIEND_UPDATE_INFO, Context.MODE_PRIVATE).edit();
        prefs.putString(FREF_FRIENDED_LIST_LATEST_UPDATE_DTTM, updateDttm);
        // commit writes the value synchronously before returning.
        prefs.commit();
    }

    public String  getFriendedListLatestUpdateInfo() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FRIEND_UPDATE_INFO, Context.MODE_PRIVATE);
        // Returns an empty string when nothing has been stored yet.
        return prefs.getString(FREF_FRIENDED_LIST_LATEST_UPDATE_DTTM, "");
    }

}
