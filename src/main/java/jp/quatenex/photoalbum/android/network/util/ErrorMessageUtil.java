/*
 * Translates numeric result codes from server JSON into Android string resource IDs, and builds
 * ErrorMessage objects for network, JSON and login failures. Codes are four-digit strings: the
 * 1000 series reports success, the 2000 series request or validation errors, and 3000 a server
 * error. throwErrorMessageIfNeeded treats a response as successful by the shape of its code and
 * throws a PhotoAlbumException carrying the server's resultMessage. findMessageID maps the same
 * codes to localized strings. The three factory methods differ only in error type, attached
 * exception and stored message.
 */
package jp.quatenex.photoalbum.android.network.util;

import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.exception.PhotoAlbumException;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorMessageUtil {
    private static final String TAG = "ErrorMessageUtil";

    // 通常処理.
    private static final int MSG_SUCCESS = 1000;
    private static final int MSG_CREATED = 1001;
    private static final int MSG_UPDATE = 1002;
    private static final int MSG_DELETE = 1003;

    // チェック用エラー
    private static final int ERR_MSG_USER_NOT_LOGGED_IN = 2000;
    private static final int ERR_MSG_VALIDATION_FAILED = 2001;
    private static final int ERR_MSG_USER_NOT_EXIST = 2002;
    private static final int ERR_MSG_PERMISSION_DENIED = 2003;
    private static final int ERR_MSG_ITEM_NOT_FOUND = 2004;
    private static final int ERR_MSG_UPLOAD_FILE_IS_NULL = 2005;
    private static final int ERR_MSG_KAZE_UPLOAD_ERROR = 2006;
    private static final int ERR_MSG_IMAGE_UPLOAD_ERROR = 2007;
    private static final int ERR_MSG_ITEM_CONFLICT_ERROR = 2008;
    private static final int ERR_MSG_ILLEGAL_JSON_FORMAT_ERROR = 2009;
    private static final int ERR_MSG_ILLEGAL_JSON_ARGUMENT_ERROR = 2010;
    private static final int ERR_MSG_NOT_UPDATE_ERROR = 2011;
    private static final int ERR_MSG_ITEM_ALREADY_EXISTS = 2012;
    private static final int ERR_MSG_INVALIED_PARAMETER = 2013;
    private static final int ERR_MSG_THE_USER_ARE_ALREADY_A_FRIEND = 2014;
    private static final int ERR_MSG_THE_USER_ARE_NOT_A_FRIEND = 2015;
    private static final int ERR_MSG_SAME_AS_THE_LOGIN_USER = 2016;
    /**
     * These four codes are public so other classes can compare a parsed result code against them
     * directly; the private ones are read only by the switch in findMessageID.
     */
    public static final int ERR_MSG_INVALID_ACCESS_TOKEN_ERROR = 2017;
    public static final int ERR_MSG_DUPLICATE_TWEET_ERROR = 2018;
    public static final int ERR_MSG_TWITTER_ERROR = 2019;
    public static final int ERR_MSG_FACEBOOK_ERROR = 2020;

    // サーバーエラー
    private static final int ERR_MSG_SYSTEM_ERROR = 3000;

    /**
     * Parses the code as a decimal int and switches on it, so "2004" yields
     * R.string.err_msg_item_not_found. Any code without a case, such as "1999" or "4000", falls to
     * the unexpected-response string, so the result is always a resource ID.
     */
    public static int findMessageID(String resultCodeString) {
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric input such
        // as "10a0", and it propagates to the caller; leading zeros are accepted, so "01000" maps
        // like "1000".
        int resultCode = Integer.parseInt(resultCodeString);

        int saveResult;
        switch (resultCode) {
        case MSG_SUCCESS:
            saveResult = R.string.success;
            break;
        case MSG_CREATED:
            saveResult = R.string.created;
            break;
        case MSG_UPDATE:
            saveResult = R.string.updated;
            break;
        case MSG_DELETE:
            saveResult = R.string.deleted;
            break;
        case ERR_MSG_USER_NOT_LOGGED_IN:
            saveResult = R.string.err_msg_user_not_logged_in;
            break;
        case ERR_MSG_VALIDATION_FAILED:
            saveResult = R.string.err_validation_failed;
            break;
        case ERR_MSG_USER_NOT_EXIST:
            saveResult = R.string.err_msg_user_not_exists;
            break;
        case ERR_MSG_PERMISSION_DENIED:
            saveResult = R.string.err_msg_permission_denied;
            break;
        case ERR_MSG_ITEM_NOT_FOUND:
            saveResult = R.string.err_msg_item_not_found;
            break;
        case ERR_MSG_UPLOAD_FILE_IS_NULL:
            saveResult = R.string.err_msg_upload_file_is_null;
            break;
        case ERR_MSG_KAZE_UPLOAD_ERROR:
            saveResult = R.string.err_msg_kaze_upload_error;
            break;
        case ERR_MSG_IMAGE_UPLOAD_ERROR:
            saveResult = R.string.err_msg_image_upload_error;
            break;
        case ERR_MSG_ITEM_CONFLICT_ERROR:
            saveResult = R.string.err_msg_item_conflict_error;
            break;
        case ERR_MSG_ILLEGAL_JSON_FORMAT_ERROR:
            saveResult = R.string.err_msg_illegal_json_format_error;
            break;
        case ERR_MSG_ILLEGAL_JSON_ARGUMENT_ERROR:
            saveResult = R.string.err_msg_illegal_json_argument_error;
            break;
        case ERR_MSG_NOT_UPDATE_ERROR:
            saveResult = R.string.err_msg_not_updated_error;
            break;
        case ERR_MSG_ITEM_ALREADY_EXISTS:
            saveResult = R.string.err_msg_item_already_exists;
            break;
        case ERR_MSG_INVALIED_PARAMETER:
            saveResult = R.string.err_msg_invalid_response_exception;
            break;
        case ERR_MSG_THE_USER_ARE_ALREADY_A_FRIEND:
            saveResult = R.string.err_msg_the_user_are_already_a_friend;
            break;
        case ERR_MSG_THE_USER_ARE_NOT_A_FRIEND:
            saveResult = R.string.err_msg_the_user_are_not_a_friend;
            break;
        case ERR_MSG_SAME_AS_THE_LOGIN_USER:
            saveResult = R.string.err_msg_in_penalty;
            break;
        case ERR_MSG_INVALID_ACCESS_TOKEN_ERROR:
            saveResult = R.string.err_msg_invalid_access_token_error;
            break;
        case ERR_MSG_DUPLICATE_TWEET_ERROR:
            saveResult = R.string.err_msg_duplicate_tweet_error;
            break;
        case ERR_MSG_TWITTER_ERROR:
            saveResult = R.string.err_msg_twitter_error;
            break;
        case ERR_MSG_FACEBOOK_ERROR:
            saveResult = R.string.err_msg_facebook_error;
            break;
        case ERR_MSG_SYSTEM_ERROR:
            saveResult = R.string.err_system_error;
            break;
        default:
            saveResult = R.string.err_msg_unexpected_response_from_server;
            break;
        }
        return saveResult;
    }

    /**
     * Builds the error for a failed connection: error type 40001, an empty error code, the given
     * exception attached, and the no-internet-connection string resource.
     */
    public static ErrorMessage getNetworkException(Exception e) {
        ErrorMessage error = new ErrorMessage();
        error.setErrorType(40001);
        error.setErrorCode("");
        error.setException(e);
        error.setMessage("インターネットに接続できません");
        error.setMessageID(R.string.err_msg_network_no_internet_connection);
        return error;
    }

    /**
     * Unlike the other two factories, this one attaches no exception and takes both the text and
     * the resource ID from the caller, storing them unchanged under error type 40003.
     */
    public static ErrorMessage getLoginException(String resultStr, int messageID) {
        ErrorMessage error = new ErrorMessage();
        error.setErrorType(40003);
        error.setErrorCode("");
        error.setException(null);
        error.setMessage(resultStr);
        error.setMessageID(messageID);
        return error;
    }

    /**
     * Error type 40002 with the given exception attached, reusing the unexpected-response resource
     * that findMessageID falls back to.
     */
    public static ErrorMessage getJsonException(Exception e) {
        ErrorMessage error = new ErrorMessage();
        error.setErrorType(40002);
        error.setErrorCode("");
        error.setException(e);
        error.setMessage("サーバからの不明なエラー");
        error.setMessageID(R.string.err_msg_unexpected_response_from_server);
        return error;
    }

    /**
     * Returns false only when resultCode is exactly four characters and starts with "1", such as
     * "1000" or "1003". A missing resultCode returns true without throwing. An error code such as
     * "2004" throws when resultMessage is present and otherwise returns true. A five-character
     * "10000" counts as an error.
     */
    public static boolean throwErrorMessageIfNeeded(JSONObject jsonWhole) throws JSONException,
            PhotoAlbumException {
        // Starts as true so that a response with no resultCode at all is reported as an error.
        boolean hasError = true;

        if (jsonWhole.has("resultCode")) {
            String resultCode = jsonWhole.getString("resultCode");
            // Checks the code's shape rather than its value, so an unlisted "1500" still counts as
            // success here even though findMessageID maps it to the unexpected-response string.
            if (resultCode != null && resultCode.length() == 4 && resultCode.startsWith("1")) {
                hasError = false;
            }
            if (hasError) {
                // Without a resultMessage nothing is thrown; the caller learns of the error only
                // from the true return value.
                if (jsonWhole.has("resultMessage")) {
                    throw new PhotoAlbumException(jsonWhole.getString("resultMessage"));
                }
            }
        }
        return hasError;
    }

}
