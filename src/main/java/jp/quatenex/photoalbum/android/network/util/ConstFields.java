/*
 * Holds the shared string constants of the network layer: user-facing error messages, fixed
 * request values and the JSON field names used in server requests and responses. Every member is a
 * public static final String compile-time constant, so the compiler copies its value into each
 * class that uses it, and changing a value means recompiling those classes too. Several
 * differently named keys hold the same text, for example the various "updateDttm", "end" and
 * "totalCount" keys. They stay separate constants, so editing one leaves the others as they are,
 * yet a JSON object or map sees them as one key.
 */
package jp.quatenex.photoalbum.android.network.util;

/**
 * Has only static fields, so all access goes through the class name.
 */
public class ConstFields {
    /**
     * Developer-facing text for a reply that does not have the expected shape; unlike the user
     * messages below, it is in English.
     */
    public static final String DEBUG_UNEXPECTED_RESPONSE = "Unexpected response from server.";

    public static final String PROTOCOL_VERSION = "1.1";

    /**
     * Japanese messages shown to the user: this one says the internet cannot be reached, and the
     * next one reports an unknown error from the server.
     */
    public static final String VALUE_MSG_CANNOT_CONNECT_NETWORK = "インターネットに接続できません";
    public static final String VALUE_MSG_UNEXPECTED_SERVER_ERROR = "サーバからの不明なエラー";
    /**
     * Japanese message saying this service cannot be used and sending the user to the service's
     * notices; the full-width quote marks are part of the text.
     */
    public static final String VALUE_MSG_SERVICE_RESTRICTED = "このサービスはご利用になれません。「NAVERからのお知らせ」をご確認ください。";
    /**
     * The embedded \n splits the login failure onto two lines: first that login failed, then that
     * the entered details contain a mistake.
     */
    public static final String VALUE_MSG_LOGIN_INCORRECT = "ログインに失敗しました。\n入力内容に誤りがあります。";

    /**
     * Scheme names alone, with no "://" suffix.
     */
    public static final String VALUE_STRING_HTTP = "http";
    public static final String VALUE_STRING_HTTPS = "https";

    public static final String VALUE_STRING_30 = "30";
    /**
     * A fixed User-Agent that always names Android 2.1 and en-us, because nothing here reads the
     * real device or locale.
     */
    public static final String VALUE_STRING_USER_AGENT = "photoalbum/1.0 (Linux; U; Android 2.1; en-us; rv:181311)";
    public static final String VALUE_STRING_400 = "400";
    public static final String VALUE_STRING_401 = "401";

    /**
     * Single-digit strings from "0" to "4". Compare them with equals, since strings built from a
     * response are separate objects from these literals.
     */
    public static final String VALUE_STRING_0 = "0";
    public static final String VALUE_STRING_1 = "1";
    public static final String VALUE_STRING_2 = "2";
    public static final String VALUE_STRING_3 = "3";
    public static final String VALUE_STRING_4 = "4";

    /**
     * Key of the standard Java security property that sets how many seconds successful DNS lookups
     * stay cached. This is the property name only and holds no value.
     */
    public static final String VALUE_STRING_NETWORKADDRESS_CACHE_TTL = "networkaddress.cache.ttl";

    /* KEY */
    public static final String KEY_VERSION = "version";

    public static final String KEY_START = "start";
    public static final String KEY_SIZE = "size";
    /**
     * Holds "end", the same text as KEY_COMMENT_END and KEY_UPLOAD_END.
     */
    public static final String KEY_END = "end";
    /**
     * "totalCount" is also the value of KEY_PHOTO_TOTAL_COUNT and KEY_FRIENDED_LIST_TOTLA_COUNT.
     */
    public static final String KEY_TOTAL_COUNT = "totalCount";
    public static final String KEY_COUNT = "count";

    public static final String KEY_HAS_NEXT = "hasNext";
    public static final String KEY_LOCALE = "locale";

    // Response
    public static final String KEY_ITEMS = "items";
    public static final String KEY_DATA = "data";
    public static final String KEY_ERROR = "error";

    // Response Code
    public static final String KEY_CODE = "code";
    public static final String KEY_MSG = "msg";

    // Response Info
    public static final String KEY_RESULT_CODE = "resultCode";
    public static final String KEY_RESULT_MESSAGE = "resultMessage";

    // Album
    public static final String KEY_ALBUM_ID = "albumId";
    public static final String KEY_ALBUM_USER_HASH = "albumUserHash";
    public static final String KEY_ALBUM_NAME = "albumName";
    /**
     * Unlike most album keys, this value has no album wording and is just "memo".
     */
    public static final String KEY_ALBUM_MEMO = "memo";
    /**
     * "updateDttm" and the "updateCount" on the next line are the same texts used by the friend,
     * generic and upload update keys.
     */
    public static final String KEY_ALBUM_UPDATE_DTTM = "updateDttm";
    public static final String KEY_ALBUM_UPDATE_COUNT = "updateCount";
    /**
     * The value is "shareUserList", without the "d" that the constant's name has; payloads must
     * match the value, not the name.
     */
    public static final String KEY_ALBUM_SHARED_USER_LIST = "shareUserList";
    public static final String KEY_ALBUM_SORT_NO = "sortNo";
    public static final String KEY_ALBUM_OPEN_TYPE = "openType";

    // Friend
    public static final String KEY_FRIEND_DELETE_FLAG = "deleteFlag";
    public static final String KEY_FRIEND_DESCRIPTION = "description";
    public static final String KEY_FRIEND_DEVICE_TYPE = "deviceType";
    public static final String KEY_FRIEND_EMAIL_ADDR = "emailAddr";
    public static final String KEY_FRIEND_UPDATE_DTTM = "updateDttm";
    public static final String KEY_FRIEND_USER_NICK = "userNick";
    /**
     * "imagePath" and "imagePathResize" are also the photo image keys further down.
     */
    public static final String KEY_FRIEND_IMAGE_PATH = "imagePath";
    public static final String KEY_FRIEND_IMAGE_PATH_RESIZE = "imagePathResize";
    public static final String KEY_FRIEND_IMAGE_PATH_SAVED = "imagePathSaved";
    public static final String KEY_FRIEND_USER_HASH = "userHash";
    public static final String KEY_FRIEND_CREATE_DTTM = "createDttm";

    public static final String KEY_FRIEND_BLOCK_STATUS = "blockStatus";
    public static final String KEY_FRIEND_KEYWORD = "keyword";
    public static final String KEY_FRIEND_RELATION_TYPE = "relationType";
    public static final String KEY_FRIEND_UPDATE_ROWS = "updateRows";
    public static final String KEY_FRIEND_ALBUM_COUNT = "albumCount";
    public static final String KEY_FRIEND_ALBUM_PHOTO_COUNT = "albumPhotoCount";
    public static final String KEY_FRIEND_RELATION_CREATE_DTTM = "relationCreateDttm";
    public static final String KEY_FRIEND_RELATION_UPDATE_DTTM = "relationUpdateDttm";
    public static final String KEY_FRIEND_USER_RECOMMEND_SEQ = "userRecommendSeq";
    public static final String KEY_FRIEND_USER_RECOMMEND_ID = "userRecommendId";
    public static final String KEY_FRIEND_INCLUDE_BOTH_FRIEND = "includeBothFriend";
    public static final String KEY_FRIEND_TARGET_USER_HASH = "targetUserHash";

    // Photo
    public static final String KEY_PHOTO_FEEDBACK_ID = "feedbackId";
    /**
     * Photo paging uses a separate id key and count key for each direction: next and previous.
     */
    public static final String KEY_PHOTO_NEXT_ID = "nextPhotoId";
    public static final String KEY_PHOTO_NEXT_COUNT = "nextPhotoCount";
    public static final String KEY_PHOTO_TOTAL_COUNT = "totalCount";
    public static final String KEY_PHOTO_PREV_ID = "previousPhotoId";
    public static final String KEY_PHOTO_PREV_COUNT = "previousPhotoCount";
    public static final String KEY_PHOTO_IMAGE_PATH = "imagePath";
    public static final String KEY_PHOTO_IMAGE_PATH_RESIZE = "imagePathResize";
    public static final String KEY_PHOTO_PHOTO_USER_HASH = "photoUserHash";
    public static final String KEY_PHOTO_COMMENT = "comment";
    /**
     * "photoId" is also the value of KEY_UPLOAD_PHOTO_ID and KEY_SOCIAL_PHOTO_ID.
     */
    public static final String KEY_PHOTO_PHOTO_ID = "photoId";
    public static final String KEY_PHOTO_PHOTO_NAME = "photoName";

    // Feedback
    public static final String KEY_FEEDBACK_ID = "feedbackId";
    /**
     * The feedback id key above holds "feedbackId", the same text as KEY_PHOTO_FEEDBACK_ID.
     */
    public static final String KEY_FEEDBACK_COUNT = "feedbackCount";
    public static final String KEY_COMMENT_END = "end";
    public static final String KEY_INVITED_COUNT = "invitedCount";

    public static final String KEY_UPDATE = "update";
    public static final String KEY_UPDATE_COUNT = "updateCount";
    public static final String KEY_UPDATE_DTTM = "updateDttm";

    public static final String KEY_CREATE_DTTM = "createDttm";

    public static final String KEY_DEVICE_TOKEN = "deviceToken";
    public static final String KEY_DEVICE_TYPE = "deviceType";
    /**
     * The old device token and type are separate keys from the current ones, so one object can
     * carry both pairs at once.
     */
    public static final String KEY_OLD_DEVICE_TOKEN = "oldDeviceToken";
    public static final String KEY_OLD_DEVICE_TYPE = "oldDeviceType";

    public static final String KEY_SETTINGS_FIND_USER = "enableFindUser";
    public static final String KEY_SETTINGS_RECOMMEND = "enableRecommend";
    public static final String KEY_PUSH_PAUSE_DURATION = "pushPauseDuration";
    /**
     * Unlike the two flag keys above, settingType and settingValue are generic names that pair a
     * setting's name with its value.
     */
    public static final String KEY_SETTING_TYPE = "settingType";
    public static final String KEY_SETTING_VALUE = "settingValue";

    // Upload
    public static final String KEY_UPLOAD_PHOTO_ID_S = "photoIds";
    /**
     * Holds "end", like KEY_END.
     */
    public static final String KEY_UPLOAD_END = "end";

    // Social
    public static final String KEY_SOCIAL_SERVICE_TYPE = "serviceType";
    /**
     * Holds "albumId", like KEY_ALBUM_ID.
     */
    public static final String KEY_SOCIAL_ALBUM_ID = "albumId";
    public static final String KEY_SOCIAL_PROVIDER_USER_ID = "providerUserId";
    public static final String KEY_SOCIAL_USER_ID = "userId";
    public static final String KEY_SOCIAL_USER_NAME = "userName";
    public static final String KEY_SOCIAL_SERVICE_ID = "serviceId";
    public static final String KEY_SOCIAL_RECEIVER = "receiver";
    /**
     * "message" is also the value of KEY_FEED_MESSAGE.
     */
    public static final String KEY_SOCIAL_MESSAGE = "message";
    public static final String KEY_SOCIAL_PHOTO_ID = "photoId";
    public static final String KEY_SOCIAL_CONNECTION_LIST = "connectionList";
    public static final String KEY_SOCIAL_FRIEND_LIST = "friendList";
    public static final String KEY_SOCIAL_STATUS = "status";
    public static final String KEY_SOCIAL_SUCCEED = "succeed";
    public static final String KEY_SOCIAL_IMAGE_PROXY_PATH = "imageProxyPath";

    // Upload
    public static final String KEY_UPLOAD_ERROR_MESSAGE = "errorMessage";
    public static final String KEY_UPLOAD_FILE_NAME = "fileName";
    public static final String KEY_UPLOAD_FILE_SIZE = "fileSize";
    public static final String KEY_UPLOAD_IMAGE_RESOLUTION = "imageResolution";
    public static final String KEY_UPLOAD_UPDATE_COUNT = "updateCount";
    public static final String KEY_UPLOAD_UPDATE_DTTM = "updateDttm";
    public static final String KEY_UPLOAD_URL = "url";
    /**
     * The value is spelled "thumbnailUrl" even though the constant's name is spelled differently;
     * the same holds for "thumbnailImagePath" two lines below.
     */
    public static final String KEY_UPLOAD_THUMNAIL_URL = "thumbnailUrl";
    public static final String KEY_UPLOAD_ORIGINAL_FILE_NAME = "originalFileName";
    public static final String KEY_UPLOAD_THUMNAIL_IMAG_PATH = "thumbnailImagePath";
    public static final String KEY_UPLOAD_PHOTO_ID = "photoId";

    // Feed
    public static final String KEY_FRIENDED_LIST_RESULT_LIST = "resultList";
    /**
     * The friended list keys repeat the generic texts "totalCount", "updateCount" and "hasNext",
     * so they match the same JSON fields as KEY_TOTAL_COUNT, KEY_UPDATE_COUNT and KEY_HAS_NEXT.
     */
    public static final String KEY_FRIENDED_LIST_TOTLA_COUNT = "totalCount";
    public static final String KEY_FRIENDED_LIST_UPDATE_COUNT = "updateCount";
    public static final String KEY_FRIENDED_LIST_HAS_NEXT = "hasNext";

    /**
     * Feed results come under "feedList", not "resultList", which the friended list uses.
     */
    public static final String KEY_FEED_RESULT_LIST = "feedList";
    public static final String KEY_FEED_LAST_USER_RECOMMEND_SEQ = "lastUserRecommendSeq";
    public static final String KEY_FEED_COUNT = "feedCount";
    public static final String KEY_FEED_LAST_USER_FEED_SEQ = "lastUserFeedSeq";
    public static final String KEY_FEED_ID = "feedId";
    public static final String KEY_FEED_SEQ = "feedSeq";
    public static final String KEY_FEED_ACTIVITY_TYPE = "activityType";
    /**
     * Holds "deleteFlag", like KEY_FRIEND_DELETE_FLAG.
     */
    public static final String KEY_FEED_DELETE_FLAG = "deleteFlag";
    public static final String KEY_FEED_DISPLAY_DTTM = "displayDttm";
    public static final String KEY_FEED_RECEIVE_USERHASH = "receiveUserHash";
    public static final String KEY_FEED_ALBUM_LIST = "albumList";
    public static final String KEY_FEED_PHOTO_LIST = "photoList";
    public static final String KEY_FEED_RECOMMEND_COUNT = "recommendCount";
    public static final String KEY_FEED_USER_SIZE = "userSize";
    public static final String KEY_FEED_PHOTO_SIZE = "photoSize";
    public static final String KEY_FEED_MESSAGE = "message";
    public static final String KEY_FEED_FEED_DATA = "feedData";
    public static final String KEY_FEED_USER_LIST = "userList";

    // Invite
    public static final String KEY_USER_INVITE_IDS = "inviteIds";
    public static final String KEY_USER_INVITE_EMAIL_ADDR = "inviteEmailAddr";
    /**
     * "title" and "body" hold the invite text, and the next three keys name invite channels by
     * their literal values.
     */
    public static final String KEY_USER_INVITE_TITLE = "title";
    public static final String KEY_USER_INVITE_BODY = "body";
    public static final String KEY_USER_INVITE_MMS = "mms";
    public static final String KEY_USER_INVITE_MAIL = "mail";
    public static final String KEY_USER_INVITE_TWITTERDM = "twitterdm";

    /**
     * The value is "alreadyLiked", spelled in full, even though the constant's name drops a
     * letter.
     */
    public static final String KEY_ALREAD_LIKED = "alreadyLiked";
}
