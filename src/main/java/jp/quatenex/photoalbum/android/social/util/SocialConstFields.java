/*
 * Shared string keys, request parameter names, server task names and integer codes used by the
 * social request helpers and activities. ServiceType gives each service an integer idx (facebook
 * 1, twitter 2), and callers compare plain ints against it; no constant uses 0, which the request
 * helpers treat as "all services". Several values repeat: KEY_SERVICE_TYPE and PARAM_SERVICE_TYPE
 * are the same string.
 */
package jp.quatenex.photoalbum.android.social.util;

/**
 * Social Parser, Request, APP - layers use these.
 */
public class SocialConstFields {
    public static final String KEY_ID = "id";
    public static final String KEY_SERVICE_TYPE = "serviceType";
    public static final String KEY_TWITTER_ID = "twitterId";
    public static final String KEY_SOCIAL_FRIEND_LIST = "socialFriendList";
    public static final String KEY_PHOTO_ID = "photoId";
    public static final String KEY_ALBUM_ID = "albumId";

    public static final String PARAM_NAVIGATE = "navigate";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_URL = "url";
    /**
     * Same string as KEY_SERVICE_TYPE, so an intent extra written under either name is read back
     * by the other.
     */
    public static final String PARAM_SERVICE_TYPE = "serviceType";
    public static final String PARAM_NEED_ALERT = "needAlert";

    public static final String TASK_GET_SOCIAL_CONNECTIONS = "getSocialConnections";
    public static final String TASK_GET_FACEBOOK_CONNECTIONS = "getFacebookConnections";
    public static final String TASK_GET_TWITTER_CONNECTIONS = "getTwitterConnections";
    public static final String TASK_DEL_TWITTER_CONNECTIONS = "delTwitterConnection";
    public static final String TASK_DEL_FACEBOOK_CONNECTIONS = "delFacebookConnection";
    public static final String TASK_GET_TWITTER_FRIEND_LIST = "getTwitterFriendList";
    public static final String TASK_GET_FACEBOOK_FRIEND_LIST = "getFacebookFriendList";
    public static final String TASK_SEND_TWITTER_DIRECT_MESSAGE = "sendSocialTwitterDirectMessage";
    public static final String TASK_POST_FACEBOOK_LINK = "postFacebookLink";
    public static final String TASK_POST_TWITTER_STATUS = "postTwitterStatus";

    /**
     * Request codes passed to startActivityForResult by the connect helpers, so the calling
     * activity can tell the twitter flow (201) from the facebook flow (202) in onActivityResult.
     */
    public static final int REQ_CODE_TIWTTER_AUTHORIZATION = 201;
    public static final int REQ_CODE_FABECOOK_AUTHORIZATION = 202;

    public static final int RES_CODE_AUTHORIZATION_DONE = 200;

    /**
     * social service type
     */
    public enum ServiceType {
        facebook(1), twitter(2);

        /**
         * The integer sent in requests and intent extras; code passes and compares this int rather
         * than the enum constant.
         */
        public int idx;

        private ServiceType(int idx) {
            this.idx = idx;
        }
    }

    /**
     * social friend type
     */
    public enum SocialFriendType {
        share, shared, invite
    }
}
