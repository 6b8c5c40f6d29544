/*
 * Reads and writes the app's settings and profile values in Android SharedPreferences, with one
 * static getter and one static setter per key. Most values live in the NPA_PREFERENCES file.
 * Theme, main tab and image quality live in NPA_KEEPING_PREFERENCES, and nickname and email are
 * read and decrypted from a separate "myAccount" file. Each getter opens its file in MODE_PRIVATE
 * and returns a fixed default when the key is absent. Each setter writes one key and returns
 * commit(), which writes synchronously and reports whether the write succeeded. The class holds no
 * state, so calls can come in any order.
 */
package jp.quatenex.photoalbum.android.settings.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

import jp.quatenex.android.common.login.util.SimpleCrypto;
import jp.quatenex.photoalbum.android.settings.theme.NpaTheme;

/**
 * Implements PreferenceConstants only so the file and key names can be used without qualification;
 * every method is static.
 */
public class ConfigUtil implements PreferenceConstants {

    /**
     * Returns the stored token. When the token is missing or empty, it returns a fresh random UUID
     * string that is not written back, so until setDeviceToken is called each call returns a
     * different value and a caller that needs it stable must store it.
     */
    public static String getDeviceTokenAnyway(Context context) {
        String deviceToken = getDeviceToken(context);
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = UUID.randomUUID().toString();
        }
        return deviceToken;
    }

    /**
     * Returns an empty string, not null, when no token is stored; getDeviceTokenAnyway relies on
     * this through TextUtils.isEmpty.
     */
    public static String getDeviceToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString(NPA_KEY_USER_LOGIN, "");
    }

    /**
     * Overwrites any previous token; false means commit() could not write the file.
     */
    public static boolean setDeviceToken(Context context, String token) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NPA_KEY_USER_LOGIN, token);
        return editor.commit();
    }

    /**
     * Deletes the key instead of storing an empty string; afterwards getDeviceToken returns "" and
     * getDeviceTokenAnyway falls back to a new UUID.
     */
    public static boolean removeDeviceToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(NPA_KEY_USER_LOGIN);
        return editor.commit();
    }

    /**
     * Returns 0 until setEndPageLike has stored a value under NPA_KEY_LIKE.
     */
    public static int getEndPageLike(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getInt(NPA_KEY_LIKE, 0);
    }

    /**
     * The int is stored as given, with no range check.
     */
    public static boolean setEndPageLike(Context context, int albumId) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(NPA_KEY_LIKE, albumId);
        return editor.commit();
    }

    /**
     * The theme is kept as the ordinal of an NpaTheme constant, with RED's ordinal as the default.
     * Reordering NpaTheme therefore changes which constant an already stored number matches.
     */
    public static int getSettingsTheme(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_KEEPING_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getInt(NPA_KEY_SETTINGS_THEME, NpaTheme.RED.ordinal());
    }

    /**
     * Clamps before storing: values from 0 to values().length - 1 are kept, and anything else is
     * replaced by RED's ordinal, so both -1 and values().length store RED. The return value
     * reports only the commit, not whether clamping took place.
     */
    public static boolean setSettingsTheme(Context context, int settingsTheme) {
        int result = settingsTheme;
        if (settingsTheme >= NpaTheme.values().length || settingsTheme < 0) {
            result = NpaTheme.RED.ordinal();
        }

        SharedPreferences prefs = context.getSharedPreferences(NPA_KEEPING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(NPA_KEY_SETTINGS_THEME, result);
        return editor.commit();
    }

    /**
     * Stored as an int with default 0, while the recommend flag that follows is a boolean. Each
     * key must keep the same type in getter and setter, since SharedPreferences throws
     * ClassCastException when a key is read with another type than it was written with.
     */
    public static int getSettingsEnableFindUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getInt(NPA_KEY_SETTINGS_ENABLE_FIND_USER, 0);
    }

    /**
     * Writes the int as given; any value, not only 0 or 1, is accepted.
     */
    public static boolean setSettingsEnableFindUser(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(NPA_KEY_SETTINGS_ENABLE_FIND_USER, value);
        return editor.commit();
    }

    /**
     * Boolean with default false; the friended, shared, visited, photo commented, liked, added,
     * track commented and invited-user-join flags below follow the same pattern.
     */
    public static boolean getSettingsEnableRecomemed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(NPA_KEY_SETTINGS_ENABLE_RECOMENED, false);
    }

    /**
     * The stored boolean is what getSettingsEnableRecomemed returns afterwards, as long as
     * commit() returned true.
     */
    public static boolean setSettingsEnableRecomemed(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NPA_KEY_SETTINGS_ENABLE_RECOMENED, value);
        return editor.commit();
    }

    /**
     * False until setSettingsUserFriended stores true.
     */
    public static boolean getSettingsUserFriended(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(NPA_KEY_SETTINGS_USER_FRIENDED, false);
    }

    public static boolean setSettingsUserFriended(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NPA_KEY_SETTINGS_USER_FRIENDED, value);
        return editor.commit();
    }

    /**
     * False until setSettingsAlbumShared stores true.
     */
    public static boolean getSettingsAlbumShared(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(NPA_KEY_SETTINGS_ALBUM_SHARED, false);
    }

    public static boolean setSettingsAlbumShared(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NPA_KEY_SETTINGS_ALBUM_SHARED, value);
        return editor.commit();
    }

    /**
     * False until setSettingsAlbumVisited stores true.
     */
    public static boolean getSettingsAlbumVisited(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(NPA_KEY_SETTINGS_ALBUM_VISITED, false);
    }

    public static boolean setSettingsAlbumVisited(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NPA_KEY_SETTINGS_ALBUM_VISITED, value);
        return editor.commit();
    }

    /**
     * An int with default 0, unlike the boolean flags around it, so callers pass and receive
     * numbers.
     */
    public static int getSettingsAlbumRecomented(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getInt(NPA_KEY_SETTINGS_ALBUM_RECOMENTED, 0);
    }

    public static boolean setSettingsAlbumRecomented(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(NPA_KEY_SETTINGS_ALBUM_RECOMENTED, value);
        return editor.commit();
    }

    /**
     * Also an int with default 0; the setter stores any number as given.
     */
    public static int getSettingsAlbumPhotoVisited(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getInt(NPA_KEY_SETTINGS_ALBUM_PHOTO_VISITED, 0);
    }

    public static boolean setSettingsAlbumPhotoVisited(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(NPA_KEY_SETTINGS_ALBUM_PHOTO_VISITED, value);
        return editor.commit();
    }

    /**
     * Boolean with default false, written by setSettingsAlbumPhotoComented.
     */
    public static boolean getSettingsAlbumPhotoComented(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(NPA_KEY_SETTINGS_ALBUM_PHOTO_COMMENTED, false);
    }

    public static boolean setSettingsAlbumPhotoComented(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NPA_KEY_SETTINGS_ALBUM_PHOTO_COMMENTED, value);
        return editor.commit();
    }

    /**
     * Boolean with default false, written by setSettingsAlbumPhotoLiked.
     */
    public static boolean getSettingsAlbumPhotoLiked(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(NPA_KEY_SETTINGS_ALBUM_PHOTO_LIKED, false);
    }

    public static boolean setSettingsAlbumPhotoLiked(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NPA_KEY_SETTINGS_ALBUM_PHOTO_LIKED, value);
        return editor.commit();
    }

    /**
     * Boolean with default false, written by setSettingsAlbumPhotoAdded.
     */
    public static boolean getSettingsAlbumPhotoAdded(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(NPA_KEY_SETTINGS_ALBUM_PHOTO_ADDED, false);
    }

    public static boolean setSettingsAlbumPhotoAdded(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NPA_KEY_SETTINGS_ALBUM_PHOTO_ADDED, value);
        return editor.commit();
    }

    /**
     * Boolean with default false, written by setSettingsAlbumTrackCommented.
     */
    public static boolean getSettingsAlbumTrackCommented(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(NPA_KEY_SETTINGS_ALBUM_TRACK_COMMENTED, false);
    }

    public static boolean setSettingsAlbumTrackCommented(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NPA_KEY_SETTINGS_ALBUM_TRACK_COMMENTED, value);
        return editor.commit();
    }

    /**
     * Boolean with default false, stored in NPA_PREFERENCES.
     */
    public static boolean getSettingsAlbumInvitedUserJoin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(NPA_KEY_SETTINGS_ALBUM_INVITED_USER_JOIN, false);
    }

    public static boolean setSettingsAlbumInvitedUserJoin(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NPA_KEY_SETTINGS_ALBUM_INVITED_USER_JOIN, value);
        return editor.commit();
    }

    /**
     * Reads an int from NPA_KEEPING_PREFERENCES and returns 0 when nothing is stored there.
     */
    public static int getSettingsMainTab(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_KEEPING_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getInt(NPA_KEY_SETTINGS_ALBUM_INVITED_USER_JOIN, 0);
    }

    /**
     * Writes to the keeping file that getSettingsMainTab reads from, not to NPA_PREFERENCES.
     */
    public static boolean setSettingsMainTab(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_KEEPING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(NPA_KEY_SETTINGS_ALBUM_INVITED_USER_JOIN, value);
        return editor.commit();
    }

    /**
     * Reads the "userNick" string from the "myAccount" file, or null when the key is absent, and
     * passes it through SimpleCrypto.decrypt with a fixed seed; the result is whatever decrypt
     * returns.
     */
    public static String getNickName(Context context) {
        SharedPreferences pref = context.getSharedPreferences("myAccount", Context.MODE_PRIVATE);
        String name = SimpleCrypto.decrypt("crypto-seed-placeholder", pref.getString("userNick", null));
        return name;
    }

    /**
     * Works like getNickName but for the "email" key of the "myAccount" file.
     */
    public static String getEmail(Context context) {
        SharedPreferences pref = context.getSharedPreferences("myAccount", Context.MODE_PRIVATE);
        String email = SimpleCrypto.decrypt("crypto-seed-placeholder", pref.getString("email", null));
        return email;
    }

    /**
     * Stores the nickname in plain form in NPA_PREFERENCES; this is a separate entry from the
     * encrypted "userNick", so writing here does not change what getNickName returns.
     */
    public static boolean setProfileName(Context context, String nickName) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NPA_KEY_SETTINGS_NICK_NAME, nickName);
        return editor.commit();
    }

    /**
     * Returns "" rather than null when setProfileName has not stored a name.
     */
    public static String getProfileName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString(NPA_KEY_SETTINGS_NICK_NAME, "");
    }

    /**
     * Kept in NPA_KEEPING_PREFERENCES and defaults to 1 when unset.
     */
    public static int getSettingsImageQuality(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_KEEPING_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getInt(NPA_KEY_SETTINGS_IMAGE_QUALITY, 1);
    }

    /**
     * No range check; the int is stored as given.
     */
    public static boolean setSettingsImageQuality(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_KEEPING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(NPA_KEY_SETTINGS_IMAGE_QUALITY, value);
        return editor.commit();
    }

    public static int getSettingsCommentAfterMe(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getInt(NPA_KEY_SETTINGS_COMMENT_AFTER_ME, 1); // 로컬 설정값 없을 시 초기 디폴트는 1
    }

    /**
     * Any int is stored; when nothing is stored the getter falls back to 1.
     */
    public static boolean setSettingsCommentAfterMe(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(NPA_KEY_SETTINGS_COMMENT_AFTER_ME, value);
        return editor.commit();
    }

    /**
     * Also defaults to 1 when unset, in NPA_PREFERENCES.
     */
    public static int getSettingshareAlbum(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getInt(NPA_KEY_SETTINGS_SHARE_ALBUM, 1);
    }

    public static boolean setSettingshareAlbum(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(NPA_KEY_SETTINGS_SHARE_ALBUM, value);
        return editor.commit();
    }

    /**
     * Returns "" rather than null when no status message has been saved.
     */
    public static String getProfileMessage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString(NPA_KEY_SETTINGS_PROFILE_ADD_STATUS_MESSAGE, "");
    }

    public static boolean setProfileMessage(Context context, String statusMessage) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NPA_KEY_SETTINGS_PROFILE_ADD_STATUS_MESSAGE, statusMessage);
        return editor.commit();
    }

    /**
     * Returns "" when unset; setProfileUri writes this key, and isInitPreference tests whether it
     * exists.
     */
    public static String getProfileImageUri(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString(NPA_KEY_SETTINGS_PROFILE_IMAGE_URL, "");
    }

    /**
     * Storing any string here, even "", makes isInitPreference return true from then on.
     */
    public static boolean setProfileUri(Context context, String imageUrl) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NPA_KEY_SETTINGS_PROFILE_IMAGE_URL, imageUrl);
        return editor.commit();
    }

    /**
     * The proxy and original server image URLs use two separate keys, apart from the profile image
     * URI, and each defaults to "".
     */
    public static String getProfileServerProxyImageUri(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString(NPA_KEY_SETTINGS_PROFILE_SERVER_PROXY_IMAGE_URL, "");
    }

    public static boolean setProfileServerProxyImageUri(Context context, String imageUrl) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NPA_KEY_SETTINGS_PROFILE_SERVER_PROXY_IMAGE_URL, imageUrl);
        return editor.commit();
    }

    /**
     * Returns "" until setProfileServerOriginalImageUri stores a value.
     */
    public static String getProfileServerOriginalImageUri(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString(NPA_KEY_SETTINGS_PROFILE_SERVER_ORIGINAL_IMAGE_URL, "");
    }

    public static boolean setProfileServerOriginalImageUri(Context context, String imageUrl) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NPA_KEY_SETTINGS_PROFILE_SERVER_ORIGINAL_IMAGE_URL, imageUrl);
        return editor.commit();
    }

    /**
     * Returns true once NPA_KEY_SETTINGS_PROFILE_IMAGE_URL exists in NPA_PREFERENCES, whatever its
     * value. setProfileUri(context, "") already makes it true, while a file with no entry for that
     * key gives false.
     */
    public static boolean isInitPreference(Context context) {
        boolean result = false;
        SharedPreferences settingPref = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        result = settingPref.contains(NPA_KEY_SETTINGS_PROFILE_IMAGE_URL);
        return result;
    }

    /**
     * Boolean with default false; setPCInformationChecked writes the same key.
     */
    public static boolean isCheckedPCInfomation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(NPA_KEY_SETTINGS_PC_INFORMATION, false);
    }

    public static boolean setPCInformationChecked(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(NPA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NPA_KEY_SETTINGS_PC_INFORMATION, value);
        return editor.commit();
    }
}
