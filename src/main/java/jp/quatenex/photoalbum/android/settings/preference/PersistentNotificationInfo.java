/*
 * Singleton that stores push-notification settings in SharedPreferences and rebuilds them as
 * Setting and Push objects. setSettingInfo writes the push enable flag and ten per-event flags to
 * the "notificationInfo" file, and getNotificationInfo reads them back with 0 for missing keys.
 * Separate getters and setters touch single keys. The vibrate, light and sound switches are
 * booleans kept in the "npa_keeping_preferences" file and default to true. Every write uses
 * commit, which stores the value before returning.
 */
package jp.quatenex.photoalbum.android.settings.preference;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.network.model.Push;
import jp.quatenex.photoalbum.android.network.model.Setting;

/**
 * 노티피케이션에 대한 설정 저장
 */
public class PersistentNotificationInfo {
    /**
     * Obtained once from PhotoAlbumApplication at construction and reused for every preferences
     * lookup.
     */
    private Context context;
    /**
     * File for the enable flag, the per-event flags and the pause time; the vibrate, light and
     * sound switches live in a different file.
     */
    private static final String PREFS_FILE_NAME = "notificationInfo";

    private static final String PREFS_USER_FRIENDED = "userFriended";
    private static final String PREFS_ALBUM_SHARED = "albumShared";
    private static final String PREFS_ALBUM_VISITED = "albumVisited";
    private static final String PREFS_ALBUM_COMMENTED = "albumCommented";
    private static final String PREFS_PHOTO_VISITED = "photoVisited";
    private static final String PREFS_PHOTO_COMMENTED = "photoCommented";
    private static final String PREFS_PHOTO_LIKED = "photoLiked";
    private static final String PREFS_TRACK_COMMENTED = "trackCommented";
    private static final String PREFS_INVITED_USER_JOIN = "invitedUserJoin";
    private static final String PREFS_PHOTO_ADDED = "photoAdded";
    private static final String PREFS_PUSH_ENABLE = "pushEnable";
    /**
     * The only long-valued key. setSettingInfo does not write it and getNotificationInfo does not
     * read it; only its own setter and getter use it.
     */
    private static final String PREFS_PUSH_PAUSE_TIME_LONG = "pushPauseTimeLong";

    /**
     * These three keys are stored as booleans in "npa_keeping_preferences", not in
     * PREFS_FILE_NAME.
     */
    private static final String PREFS_PUSH_VIBRATE = "prefs_push_vib_on";
    private static final String PREFS_PUSH_LIGHT = "pref_push_light";
    private static final String PREFS_PUSH_SOUND = "pref_push_sound";

    /**
     * Created lazily by getInstance and then kept for the life of the process, together with the
     * context captured at that moment.
     */
    private static PersistentNotificationInfo instance;

    private PersistentNotificationInfo() {
        context = PhotoAlbumApplication.getContext();
    }

    public static PersistentNotificationInfo getInstance() {
        if (instance == null) {
            instance = new PersistentNotificationInfo();
        }

        return instance;
    }

    /**
     * Treats the userFriended key as a marker that a Push has been stored. Only setSettingInfo
     * with a non-null Push, or setUserFriended, writes that key, so storing a Setting without a
     * Push leaves this false even though pushEnable was saved.
     */
    public boolean isInitilized() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.contains(PREFS_USER_FRIENDED);
    }

    /**
     * Always writes pushEnable but writes the ten event flags only when a Push is present. With no
     * Push, previously stored flags are left as they were rather than cleared. All the writes go
     * through one editor and one commit.
     */
    public void setSettingInfo(Setting setting) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(PREFS_PUSH_ENABLE, setting.getPushEnable());

        if (setting.getPush() != null) {
            prefsEditor.putInt(PREFS_USER_FRIENDED, setting.getPush().getUserFriended());
            prefsEditor.putInt(PREFS_ALBUM_SHARED, setting.getPush().getAlbumShared());
            prefsEditor.putInt(PREFS_ALBUM_VISITED, setting.getPush().getAlbumVisited());
            prefsEditor.putInt(PREFS_ALBUM_COMMENTED, setting.getPush().getAlbumCommented());
            prefsEditor.putInt(PREFS_PHOTO_VISITED, setting.getPush().getPhotoVisited());
            prefsEditor.putInt(PREFS_PHOTO_COMMENTED, setting.getPush().getPhotoCommented());
            prefsEditor.putInt(PREFS_PHOTO_LIKED, setting.getPush().getPhotoLiked());
            prefsEditor.putInt(PREFS_PHOTO_ADDED, setting.getPush().getPhotoAdded());
            prefsEditor.putInt(PREFS_TRACK_COMMENTED, setting.getPush().getTrackCommented());
            prefsEditor.putInt(PREFS_INVITED_USER_JOIN, setting.getPush().getInvitedUserJoin());
        }

        prefsEditor.commit();
    }

    /**
     * Always returns a Setting with a non-null Push. Missing keys read as 0, so a store that was
     * never written looks like every flag is off; isInitilized tells the two cases apart. Only
     * pushEnable and push are filled in; the other Setting fields keep the constructor's values.
     */
    public Setting getNotificationInfo() {
        Setting setting = new Setting();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        setting.setPushEnable(prefs.getInt(PREFS_PUSH_ENABLE, 0));
        Push push = new Push();
        push.setUserFriended(prefs.getInt(PREFS_USER_FRIENDED, 0));
        push.setAlbumShared(prefs.getInt(PREFS_ALBUM_SHARED, 0));
        push.setAlbumVisited(prefs.getInt(PREFS_ALBUM_VISITED, 0));
        push.setAlbumCommented(prefs.getInt(PREFS_ALBUM_COMMENTED, 0));
        push.setPhotoVisited(prefs.getInt(PREFS_PHOTO_VISITED, 0));
        push.setPhotoCommented(prefs.getInt(PREFS_PHOTO_COMMENTED, 0));
        push.setPhotoLiked(prefs.getInt(PREFS_PHOTO_LIKED, 0));
        push.setPhotoAdded(prefs.getInt(PREFS_PHOTO_ADDED, 0));
        push.setTrackCommented(prefs.getInt(PREFS_TRACK_COMMENTED, 0));
        push.setInvitedUserJoin(prefs.getInt(PREFS_INVITED_USER_JOIN, 0));
        setting.setPush(push);
        return setting;
    }

    /**
     * Each single-key setter opens its own editor and commits, so changing several flags one by
     * one causes several synchronous writes; setSettingInfo writes them all in a single commit.
     */
    public void setUserFriended(int userFriended) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(PREFS_USER_FRIENDED, userFriended);
        prefsEditor.commit();
    }

    public void setAlbumShared(int albumShared) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(PREFS_ALBUM_SHARED, albumShared);
        prefsEditor.commit();
    }

    public void setAlbumVisited(int albumVisited) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(PREFS_ALBUM_VISITED, albumVisited);
        prefsEditor.commit();
    }

    public void setAlbumCommented(int albumCommented) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(PREFS_ALBUM_COMMENTED, albumCommented);
        prefsEditor.commit();
    }

    public void setPhotoVisited(int photoVisited) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(PREFS_PHOTO_VISITED, photoVisited);
        prefsEditor.commit();
    }

    public void setPhotoCommented(int photoCommented) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(PREFS_PHOTO_COMMENTED, photoCommented);
        prefsEditor.commit();
    }

    public void setPhotoLiked(int photoLiked) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(PREFS_PHOTO_LIKED, photoLiked);
        prefsEditor.commit();
    }

    public void setPhotoAdded(int photoAdded) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(PREFS_PHOTO_ADDED, photoAdded);
        prefsEditor.commit();
    }

    public void setTrackCommented(int TrackCommented) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(PREFS_TRACK_COMMENTED, TrackCommented);
        prefsEditor.commit();
    }

    public void setInvitedUserJoin(int invitedUserJoin) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(PREFS_INVITED_USER_JOIN, invitedUserJoin);
        prefsEditor.commit();
    }

    /**
     * Single-key getters use the same default of 0 as getNotificationInfo, so a missing key and a
     * stored 0 look the same.
     */
    public int getUserFriended() {
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getInt(PREFS_USER_FRIENDED, 0);
    }

    public int getAlbumShared() {
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getInt(PREFS_ALBUM_SHARED, 0);
    }

    public int getAlbumVisited() {
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getInt(PREFS_ALBUM_VISITED, 0);
    }

    public int getAlbumCommented() {
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getInt(PREFS_ALBUM_COMMENTED, 0);
    }

    public int getPhotoVisited() {
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getInt(PREFS_PHOTO_VISITED, 0);
    }

    public int getPhotoCommented() {
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getInt(PREFS_PHOTO_COMMENTED, 0);
    }

    public int getPhotoLiked() {
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getInt(PREFS_PHOTO_LIKED, 0);
    }

    public int getPhotoAdded() {
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getInt(PREFS_PHOTO_ADDED, 0);
    }

    public int getTrackCommented() {
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getInt(PREFS_TRACK_COMMENTED, 0);
    }

    public int getInvitedUserJoin() {
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getInt(PREFS_INVITED_USER_JOIN, 0);
    }

    /**
     * Uses the same pushEnable key as setSettingInfo, so whichever of the two runs last wins.
     */
    public void setPushEnabled(int pushEnabled) {
        SharedPreferences.Editor ed = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
        ed.putInt(PREFS_PUSH_ENABLE, pushEnabled);
        ed.commit();
    }

    public int getPushEnabled() {
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getInt(PREFS_PUSH_ENABLE, 0);
    }

    /**
     * Stores the value as given; the method applies no unit or range.
     */
    public void setPushPauseTimeLong(long pauseTimeLong) {
        SharedPreferences.Editor ed = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
        ed.putLong(PREFS_PUSH_PAUSE_TIME_LONG, pauseTimeLong);
        ed.commit();
    }

    /**
     * Returns 0 when no pause time has ever been stored.
     */
    public long getPushPauseTimeLong() {
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getLong(PREFS_PUSH_PAUSE_TIME_LONG,
                0);
    }

    /**
     * Writes to "npa_keeping_preferences", so setSettingInfo never touches this switch.
     */
    public void setPushVibrateEnabled(boolean on) {
        SharedPreferences.Editor ed = context.getSharedPreferences("npa_keeping_preferences",
                Context.MODE_PRIVATE).edit();
        ed.putBoolean(PREFS_PUSH_VIBRATE, on);
        ed.commit();
    }

    /**
     * Defaults to true, so vibration counts as on until it is explicitly set to false.
     */
    public boolean isPushVibrateEnabled() {
        return context.getSharedPreferences("npa_keeping_preferences",
                Context.MODE_PRIVATE).getBoolean(PREFS_PUSH_VIBRATE, true);
    }

    /**
     * Same pattern as the vibrate switch: a boolean in "npa_keeping_preferences", committed at
     * once.
     */
    public void setPushLightEnabled(boolean push) {
        SharedPreferences.Editor ed = context.getSharedPreferences("npa_keeping_preferences",
                Context.MODE_PRIVATE).edit();
        ed.putBoolean(PREFS_PUSH_LIGHT, push);
        ed.commit();
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public boolean isPushLightEnabled() {
        return context.getSharedPreferences("npa_keeping_preferences",
                Context.MODE_PRIVATE).getBoolean(PREFS_PUSH_LIGHT, true);
    }

    /**
     * Boolean in "npa_keeping_preferences", committed at once.
     */
    public void setPushSoundEnabled(boolean push) {
        SharedPreferences.Editor ed = context.getSharedPreferences("npa_keeping_preferences",
                Context.MODE_PRIVATE).edit();
        ed.putBoolean(PREFS_PUSH_SOUND, push);
        ed.commit();
    }

    /**
     * Defaults to true when the key has never been written, like the vibrate and light switches.
     */
    public boolean isPushSoundEnabled() {
        return context.getSharedPreferences("npa_keeping_preferences",
                Context.MODE_PRIVATE).getBoolean(PREFS_PUSH_SOUND, true);
    }

}
