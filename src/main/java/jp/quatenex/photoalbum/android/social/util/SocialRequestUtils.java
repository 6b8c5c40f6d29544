/*
 * Starts asynchronous server calls for social connections, friend lists, direct messages and link
 * or status posts, and builds the server URLs for the connect web flow. Each API helper creates a
 * new PhotoAlbumApiClient, sets the parser that matches the expected reply, executes a payload
 * pairing a task name from SocialConstFields with a request object, and returns the client. Only
 * getSocialConnections takes a listener; the other calls use the context-only constructor. The
 * connect helpers instead open a web view through SocialUtils on a server connect URL, and every
 * URL here is the configured server URL followed by a fixed path.
 */
package jp.quatenex.photoalbum.android.social.util;

import android.app.Activity;
import android.content.Context;

import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParserImpl;
import jp.quatenex.photoalbum.android.network.util.Config;
import jp.quatenex.photoalbum.android.social.parser.SocialConnectionsParser;
import jp.quatenex.photoalbum.android.social.parser.SocialFriendListParser;
import jp.quatenex.photoalbum.android.social.request.SocialConnectionsDelRequest;
import jp.quatenex.photoalbum.android.social.request.SocialConnectionsRequest;
import jp.quatenex.photoalbum.android.social.request.SocialFacebookLinkPostRequest;
import jp.quatenex.photoalbum.android.social.request.SocialFriendListRequest;
import jp.quatenex.photoalbum.android.social.request.SocialTwitterDirectMessageRequest;
import jp.quatenex.photoalbum.android.social.request.SocialTwitterStatusPostRequest;
import jp.quatenex.photoalbum.android.social.util.SocialConstFields.ServiceType;

/**
 * Social API : Do request to Server
 */
public class SocialRequestUtils {
    /**
     * Cap applied by getSocialFriendList: any count above 50, or zero or below, is replaced by 50.
     */
    public static final int MAX_REQUEST_FRIEND_LIST_AT_ONCE = 50;
    public static final String SOCIAL_CONNECT_FACEBOOK_URL = "/api/social/connect/facebook";
    public static final String SOCIAL_CONNECT_TWITTER_URL = "/api/social/connect/twitter";
    /**
     * The error and user-denied paths both extend this callback path, so their full URLs also
     * begin with the callback URL.
     */
    public static final String SOCIAL_CONNECT_CALLBACK_URL = "/api/social/callback/";
    public static final String SOCIAL_CONNECT_ERROR_URL = "/api/social/callback/error/";
    public static final String SOCIAL_CONNECT_USER_DENIED_URL = "/api/social/callback/userdenied/";
    public static final String SOCIAL_FACEBOOK_PERMISSIONS_REQUEST = "https://www.facebook.com/dialog/permissions.request";

    /**
     * Get Social Connections: get Facebook or Twitter
     * 
     * @param context
     * @param listener
     * @return
     */
    public static final PhotoAlbumApiClient getSocialConnections(Context context,
            AsyncTaskRequestListener listener) {
        // Passes 0, which selects the combined task covering every service rather than one
        // service.
        return getSocialConnections(context, listener, 0);
    }

    /**
     * Get Social Connections: get Facebook or Twitter
     * 
     * @param context
     * @param listener
     * @param serviceType
     *            facebook or twitter
     * @return
     */
    public static final PhotoAlbumApiClient getSocialConnections(Context context,
            AsyncTaskRequestListener listener, int serviceType) {
        // The listener given here is the only way this method's caller receives the parsed
        // connections.
        PhotoAlbumApiClient photoAlbumApiClient = new PhotoAlbumApiClient(listener, context);
        photoAlbumApiClient.setJsonParser(new SocialConnectionsParser());

        String taskName;
        // Example: 0 gives the combined task, 2 (twitter idx) gives the twitter task, and anything
        // else, including 1 and an unknown value such as 5, falls through to the facebook task.
        if (serviceType == 0) {
            taskName = SocialConstFields.TASK_GET_SOCIAL_CONNECTIONS;
        } else if (serviceType == ServiceType.twitter.idx) {
            taskName = SocialConstFields.TASK_GET_TWITTER_CONNECTIONS;
        } else {
            taskName = SocialConstFields.TASK_GET_FACEBOOK_CONNECTIONS;
        }
        // serviceType goes into the request unchanged, so 0 is sent as 0 alongside the combined
        // task name.
        photoAlbumApiClient.execute(new PhotoAlbumApiPayload(taskName, new SocialConnectionsRequest(serviceType)));
        // The client is returned after execute has already been called on it.
        return photoAlbumApiClient;
    }

    /**
     * Del Social Connection: remove account
     * 
     * @param context
     * @param serviceType
     *            accountType: facebook or twitter
     * @return
     */
    public static final PhotoAlbumApiClient delSocialConnections(Context context, int serviceType) {
        // Built without a listener, unlike getSocialConnections, so no callback is wired up here.
        PhotoAlbumApiClient photoAlbumApiClient = new PhotoAlbumApiClient(context);
        photoAlbumApiClient.setJsonParser(new CommonParserImpl());
        // Only the twitter idx picks the twitter delete task; every other value, including 0,
        // deletes the facebook connection.
        String taskName = serviceType == ServiceType.twitter.idx ? SocialConstFields.TASK_DEL_TWITTER_CONNECTIONS
                : SocialConstFields.TASK_DEL_FACEBOOK_CONNECTIONS;
        photoAlbumApiClient.execute(new PhotoAlbumApiPayload(taskName, new SocialConnectionsDelRequest(serviceType)));
        return photoAlbumApiClient;
    }

    /**
     * Get friend list: get max 50
     * 
     * @param context
     * @param serviceType
     *            facebook or twitter
     * @param start
     *            cursor
     * @return
     */
    public static final PhotoAlbumApiClient getSocialFriendList(Context context, int serviceType, String start) {
        // Uses the maximum page size of 50 as the default count.
        return getSocialFriendList(context, serviceType, start, MAX_REQUEST_FRIEND_LIST_AT_ONCE);
    }

    /**
     * Get friend list: get max 50
     * 
     * @param context
     * @param serviceType
     * @param start
     * @param count
     * @return
     */
    public static final PhotoAlbumApiClient getSocialFriendList(Context context, int serviceType, String start, int count) {
        PhotoAlbumApiClient photoAlbumApiClient = new PhotoAlbumApiClient(context);
        photoAlbumApiClient.setJsonParser(new SocialFriendListParser());
        // Example: count 100 becomes 50, 0 becomes 50, -3 becomes 50, and 20 stays 20, so the
        // server is never asked for more than 50 at once.
        count = (count > MAX_REQUEST_FRIEND_LIST_AT_ONCE || count <= 0) ? MAX_REQUEST_FRIEND_LIST_AT_ONCE : count;
        // The task name follows the same rule as deletion, twitter idx or else facebook, while
        // start is passed through unchanged as the paging cursor.
        photoAlbumApiClient.execute(new PhotoAlbumApiPayload(
                (serviceType == ServiceType.twitter.idx ? SocialConstFields.TASK_GET_TWITTER_FRIEND_LIST
                        : SocialConstFields.TASK_GET_FACEBOOK_FRIEND_LIST), new SocialFriendListRequest(serviceType,
                        start, count)));
        return photoAlbumApiClient;
    }

    /**
     * send twitter DM
     * 
     * @param context
     * @param twitterId
     *            twitter user id
     * @param msg
     *            msg to send.
     * @return
     */
    public static final PhotoAlbumApiClient sendSocialTwitterDirectMessage(Context context, String twitterId, String msg) {
        PhotoAlbumApiClient photoAlbumApiClient = new PhotoAlbumApiClient(context);
        // Uses the same generic parser as the delete and post calls rather than a dedicated reply
        // parser.
        photoAlbumApiClient.setJsonParser(new CommonParserImpl());
        photoAlbumApiClient.execute(new PhotoAlbumApiPayload(SocialConstFields.TASK_SEND_TWITTER_DIRECT_MESSAGE,
                new SocialTwitterDirectMessageRequest(twitterId, msg)));
        return photoAlbumApiClient;
    }

    /**
     * Twitter connect
     * 
     * @param activity
     */
    public static final void connectTwitter(Activity activity) {
        // Takes an Activity, not a Context, because the web view is started for a result; the
        // header flag is false and request code 201 comes back to this activity's
        // onActivityResult.
        SocialUtils.startSocialWebViewActivityForResult(activity, getSocialConnectTwitterUrl(),
                activity.getString(R.string.npa_social_webview_twitter_title), false,
                SocialConstFields.REQ_CODE_TIWTTER_AUTHORIZATION, ServiceType.twitter.idx);
    }

    /**
     * facebook connect
     * 
     * @param activity
     */
    public static final void connectFacebook(Activity activity) {
        // Same flow as connectTwitter but with the facebook connect URL, title, request code 202
        // and facebook idx.
        SocialUtils.startSocialWebViewActivityForResult(activity, getSocialConnectFacebookUrl(),
                activity.getString(R.string.npa_social_webview_facebook_title), false,
                SocialConstFields.REQ_CODE_FABECOOK_AUTHORIZATION, ServiceType.facebook.idx);
    }

    /**
     * Upload link post
     * 
     * @param context
     * @param photoId
     * @param albumId
     * @param msg
     * @return
     */
    public static final PhotoAlbumApiClient postFaceBookLink(Context context, long photoId, long albumId, String msg) {
        PhotoAlbumApiClient photoAlbumApiClient = new PhotoAlbumApiClient(context);
        photoAlbumApiClient.setJsonParser(new CommonParserImpl());
        // Photo and album ids go into the request together with the message text; the reply is
        // handled by the generic parser.
        photoAlbumApiClient.execute(new PhotoAlbumApiPayload(SocialConstFields.TASK_POST_FACEBOOK_LINK,
                new SocialFacebookLinkPostRequest(photoId, albumId, msg)));
        return photoAlbumApiClient;
    }

    /**
     * Upload twitter status
     * 
     * @param context
     * @param photoId
     * @param albumId
     * @param msg
     * @return
     */
    public static final PhotoAlbumApiClient postTwitterStatus(Context context, long photoId, long albumId, String msg) {
        PhotoAlbumApiClient photoAlbumApiClient = new PhotoAlbumApiClient(context);
        photoAlbumApiClient.setJsonParser(new CommonParserImpl());
        // Mirrors postFaceBookLink, differing only in task name and request class.
        photoAlbumApiClient.execute(new PhotoAlbumApiPayload(SocialConstFields.TASK_POST_TWITTER_STATUS,
                new SocialTwitterStatusPostRequest(photoId, albumId, msg)));
        return photoAlbumApiClient;
    }

    /**
     * Build social connect twitter url
     * 
     * @return url
     */
    public static final String getSocialConnectTwitterUrl() {
        // Result is the configured server URL followed directly by "/api/social/connect/twitter".
        return appendServerUrl(SOCIAL_CONNECT_TWITTER_URL);
    }

    /**
     * Build social connect facebook url
     * 
     * @return url
     */
    public static final String getSocialConnectFacebookUrl() {
        return appendServerUrl(SOCIAL_CONNECT_FACEBOOK_URL);
    }

    /**
     * Build social connect callback url
     * 
     * @return callback url
     */
    public static final String getSocialConnectCallbackUrl() {
        return appendServerUrl(SOCIAL_CONNECT_CALLBACK_URL);
    }

    /**
     * Build social connect error url
     * 
     * @return error url
     */
    public static final String getSocialConnectErrorUrl() {
        return appendServerUrl(SOCIAL_CONNECT_ERROR_URL);
    }

    /**
     * Build social connect access deny url
     * 
     * @return access deny url
     */
    public static final String getSocialConnectUserDeniedUrl() {
        return appendServerUrl(SOCIAL_CONNECT_USER_DENIED_URL);
    }

    /**
     * build url
     * 
     * @param contentUrl
     *            suffix url
     * @return
     */
    public static final String appendServerUrl(String contentUrl) {
        // Plain concatenation with no separator handling: a server URL ending in "/" yields a
        // double slash before "api", and one with no trailing slash joins cleanly because every
        // path constant starts with "/".
        StringBuffer buf = new StringBuffer();
        buf.append(Config.getServerUrl());
        buf.append(contentUrl);
        return buf.toString();
    }
}
