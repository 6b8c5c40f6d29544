/*
 * Names the two SharedPreferences files and the keys that ConfigUtil reads and writes; ConfigUtil
 * implements this interface so it can use them unqualified. The string values are what is stored
 * on the device. Changing one leaves values saved under the old string unreachable, while renaming
 * only the Java constant is harmless.
 */
package jp.quatenex.photoalbum.android.settings.util;

public interface PreferenceConstants {
    String NPA_KEEPING_PREFERENCES = "npa_keeping_preferences"; // 항상 값을 유지해야하는 그룹

    /**
     * The default file for the device token, the like value and most settings and profile values.
     * In ConfigUtil only theme, main tab and image quality go to NPA_KEEPING_PREFERENCES.
     */
    String NPA_PREFERENCES = "npa_preferences";
    /**
     * Holds the device token read by ConfigUtil.getDeviceToken.
     */
    String NPA_KEY_USER_LOGIN = "npa_key_userlogin";
    String NPA_KEY_LIKE = "npa_key_like" ;

    String NPA_KEY_SETTINGS_THEME = "npa_key_settings_theme";
    String NPA_KEY_SETTINGS_MAIN_PAGE = "npa_key_settings_main_page";

    String NPA_KEY_SETTINGS_PC_INFORMATION = "npa_key_settings_pc_information";
    String NPA_KEY_SETTINGS_ENABLE_FIND_USER = "npa_key_settings_enable_find_user";
    String NPA_KEY_SETTINGS_ENABLE_RECOMENED = "npa_key_settings_endable_recomened";
    String NPA_KEY_SETTINGS_USER_FRIENDED = "npa_key_settings_user_friended";
    String NPA_KEY_SETTINGS_ALBUM_SHARED = "npa_key_settings_album_shared";
    String NPA_KEY_SETTINGS_ALBUM_VISITED = "npa_key_settings_album_visited";
    String NPA_KEY_SETTINGS_ALBUM_RECOMENTED = "npa_key_settings_album_commented";
    String NPA_KEY_SETTINGS_ALBUM_PHOTO_VISITED = "npa_key_settings_photo_visited";
    String NPA_KEY_SETTINGS_ALBUM_PHOTO_COMMENTED = "npa_key_settings_photo_commented";
    String NPA_KEY_SETTINGS_ALBUM_PHOTO_LIKED = "npa_key_settings_photo_like";
    String NPA_KEY_SETTINGS_ALBUM_PHOTO_ADDED = "npa_key_settings_photo_added";
    String NPA_KEY_SETTINGS_ALBUM_TRACK_COMMENTED = "npa_key_settings_track_commented";
    String NPA_KEY_SETTINGS_ALBUM_INVITED_USER_JOIN = "npa_key_settings_invited_user_join";

    String NPA_KEY_SETTINGS_NICK_NAME = "npa_key_settings_profile_nick_name";
    String NPA_KEY_SETTINGS_PROFILE_ADD_STATUS_MESSAGE = "npa_key_settings_add_status_message";
    /**
     * ConfigUtil.isInitPreference also tests the presence of this key.
     */
    String NPA_KEY_SETTINGS_PROFILE_IMAGE_URL = "npa_key_settings_profile_image_url";
    String NPA_KEY_SETTINGS_PROFILE_SERVER_ORIGINAL_IMAGE_URL = "npa_key_settings_profile_server_original_image_url";
    String NPA_KEY_SETTINGS_PROFILE_SERVER_PROXY_IMAGE_URL = "npa_key_settings_profile_server_proxy_image_url";

    String NPA_KEY_SETTINGS_IMAGE_QUALITY = "npa_key_settings_image_quality";
    String NPA_KEY_SETTINGS_COMMENT_AFTER_ME = "npa_key_settings_comment_after_me";
    String NPA_KEY_SETTINGS_SHARE_ALBUM = "npa_key_settings_share_album";

}
