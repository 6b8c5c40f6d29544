/*
 * Holds settings constants: SettingType gives each setting a fixed numeric idx, PushPauseDttmType
 * lists three push-pause modes, and two strings name profile-fetch tasks.
 */
package jp.quatenex.photoalbum.android.settings.util;

public class SettingsConstFields {
    // settings constants
    public static enum SettingType {
        useTheme(20), enableFindUser(100), enableRecommend(101), pushEnable(102), pushPauseDttm(103);

        public int idx;

        private SettingType(int _idx) {
            this.idx = _idx;
        }
    }

    public static enum PushPauseDttmType {
        resume, setDttmDuring, setDttmUntil;
    }

    public static final String TASK_GET_USER_PROFILE = "getUserProfile";
    public static final String TASK_GET_USER_PROFILE_AFTER_UPLOAD = "getUploadedUserProfile";
}
