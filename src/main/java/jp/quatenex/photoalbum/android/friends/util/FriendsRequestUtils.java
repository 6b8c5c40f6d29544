/*
 * Builds and sends each friends-related API call. Every request goes through a new
 * PhotoAlbumApiClient for the given Context: the method sets the parser for the reply, builds a
 * request object from its arguments, passes that request with a FriendsConstFields task name to
 * execute, and returns the client. No state is kept between calls, so each call yields its own
 * client. List calls ask for pages of MAX_REQUEST_FRIEND_LIST_AT_ONCE or
 * MAX_REQUEST_ALBUM_LIST_AT_ONCE entries. The shorter overloads fill the paging arguments with
 * empty strings or -1.
 */
package jp.quatenex.photoalbum.android.friends.util;

import android.content.Context;

import jp.quatenex.photoalbum.android.friends.parser.FriendAddParser;
import jp.quatenex.photoalbum.android.friends.parser.FriendBlockUnblockParser;
import jp.quatenex.photoalbum.android.friends.parser.FriendListParser;
import jp.quatenex.photoalbum.android.friends.parser.RecommendIgnoreUnignoreParser;
import jp.quatenex.photoalbum.android.friends.parser.RecommendListParser;
import jp.quatenex.photoalbum.android.friends.parser.UserInviteContentParser;
import jp.quatenex.photoalbum.android.friends.parser.UserListParser;
import jp.quatenex.photoalbum.android.friends.parser.UserParser;
import jp.quatenex.photoalbum.android.friends.request.FriendAddRequest;
import jp.quatenex.photoalbum.android.friends.request.FriendBlockRequest;
import jp.quatenex.photoalbum.android.friends.request.FriendDeleteRequest;
import jp.quatenex.photoalbum.android.friends.request.FriendListDetailRequest;
import jp.quatenex.photoalbum.android.friends.request.FriendListRequest;
import jp.quatenex.photoalbum.android.friends.request.FriendUnblockRequest;
import jp.quatenex.photoalbum.android.friends.request.FriendedListRequest;
import jp.quatenex.photoalbum.android.friends.request.RecommendBlockIgnoreRequest;
import jp.quatenex.photoalbum.android.friends.request.RecommendBlockUnignoreRequest;
import jp.quatenex.photoalbum.android.friends.request.RecommendListRequest;
import jp.quatenex.photoalbum.android.friends.request.UserFindRequest;
import jp.quatenex.photoalbum.android.friends.request.UserInviteContentRequest;
import jp.quatenex.photoalbum.android.friends.request.UserInviteRequest;
import jp.quatenex.photoalbum.android.friends.request.UserProfileRequest;
import jp.quatenex.photoalbum.android.myalbum.parser.AlbumListParser;
import jp.quatenex.photoalbum.android.myalbum.request.AlbumListRequest;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParserImpl;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

public class FriendsRequestUtils {
	
	/**
	 * Page size passed to the friend-list, friended-list, list-detail, find-user and
	 * recommend-list requests, so changing it changes how many entries each of those calls asks
	 * for.
	 */
	public static final int MAX_REQUEST_FRIEND_LIST_AT_ONCE = 20;
	/**
	 * Page size used only by getAlbumList.
	 */
	public static final int MAX_REQUEST_ALBUM_LIST_AT_ONCE = 20;
	
	/**
	 * addFriend
	 */
	public static final PhotoAlbumApiClient addFriend(Context context, String targetUserHash) {
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(context);
		// The parser is set before execute is called, and every method here keeps that order.
		client.setJsonParser(new FriendAddParser());
		
		FriendAddRequest request = new FriendAddRequest(targetUserHash);
		
		client.execute(new PhotoAlbumApiPayload(FriendsConstFields.TASK_ADD_FRIEND, request));
		
		return client;
	}
	
	/**
	 * friendBlock
	 */
	public static final PhotoAlbumApiClient blockFriend(Context context, String targetUserHash) {
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(context);
		// Block and unblock share one parser; only the request class and task name tell the two
		// calls apart.
		client.setJsonParser(new FriendBlockUnblockParser());
		
		FriendBlockRequest request = new FriendBlockRequest(targetUserHash);
		
		client.execute(new PhotoAlbumApiPayload(FriendsConstFields.TASK_FRIEND_BLOCK, request));
		
		return client;
	}
	
	/**
	 * friendUnBlock
	 */
	public static final PhotoAlbumApiClient unblockFriend(Context context, String targetUserHash) {
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(context);
		// Same parser as blockFriend; FriendUnblockRequest and TASK_FRIEND_UNBLOCK are what make
		// this call differ.
		client.setJsonParser(new FriendBlockUnblockParser());
		
		FriendUnblockRequest request = new FriendUnblockRequest(targetUserHash);
		
		client.execute(new PhotoAlbumApiPayload(FriendsConstFields.TASK_FRIEND_UNBLOCK, request));
		
		return client;
	}
	
	/**
	 * getUserProfile
	 */
	public static final PhotoAlbumApiClient getUserProfile(Context context, String targetUserHash) {
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(context);
		client.setJsonParser(new UserParser());
		
		UserProfileRequest request = new UserProfileRequest(targetUserHash);
		
		client.execute(new PhotoAlbumApiPayload(FriendsConstFields.TASK_GET_USER_PROFILE, request));
		
		return client;
	}
	
	
	/**
	 * deleteFriend
	 */
	public static final PhotoAlbumApiClient deleteFriend(Context context, String targetUserHash) {
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(context);
		// Uses the general CommonParserImpl rather than a friends-specific parser, as inviteUser
		// also does.
		client.setJsonParser(new CommonParserImpl());
		
		FriendDeleteRequest request = new FriendDeleteRequest(targetUserHash);
		
		client.execute(new PhotoAlbumApiPayload(FriendsConstFields.TASK_DELETE_FRIEND, request));
		
		return client;
	}
	
	/**
	 * getFriendList
	 */
	public static final PhotoAlbumApiClient getFriendList(Context context) {
		// Passes empty strings for both offset and update time, the same values the full overload
		// substitutes for rejected arguments.
		return getFriendList(context, "", "");
	}	
	
	public static final PhotoAlbumApiClient getFriendList(Context context, String listIndexOffset, String updateTime) {
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(context);
		client.setJsonParser(new FriendListParser());

		// Any value that StringUtils.isNotNull rejects is replaced by an empty string before the
		// request is built; accepted values pass through unchanged.
		listIndexOffset = !StringUtils.isNotNull(listIndexOffset) ? "" : listIndexOffset;
		updateTime = !StringUtils.isNotNull(updateTime) ? "" : updateTime;

		// The argument order is offset, time, then page size; FriendedListRequest takes its
		// arguments in a different order.
		FriendListRequest request = new FriendListRequest(listIndexOffset, updateTime, MAX_REQUEST_FRIEND_LIST_AT_ONCE);
		
		client.execute(new PhotoAlbumApiPayload(FriendsConstFields.TASK_GET_FRIEND_LIST, request));
		
		return client;
	}

	
	/**
	 * getFriendedList
	 */
	public static final PhotoAlbumApiClient getFriendedList(Context context, String updateTime) {
		// Only updateTime is forwarded; offset and logTime go in as empty strings.
		return getFriendedList(context, "", "", updateTime);
	}
	
	public static final PhotoAlbumApiClient getFriendedList(Context context, String listIndexOffset, String logTime,String updateTime) {
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(context);
		client.setJsonParser(new FriendListParser());
		
		// The same normalization as in getFriendList, applied here to all three strings.
		listIndexOffset = !StringUtils.isNotNull(listIndexOffset) ? "" : listIndexOffset;
		updateTime = !StringUtils.isNotNull(updateTime) ? "" : updateTime;
		logTime = !StringUtils.isNotNull(logTime) ? "" : logTime;

		// Order differs from FriendListRequest: offset, logTime, page size, then updateTime last.
		FriendedListRequest request = new FriendedListRequest(listIndexOffset,logTime, MAX_REQUEST_FRIEND_LIST_AT_ONCE,updateTime);
		
		client.execute(new PhotoAlbumApiPayload(FriendsConstFields.TASK_GET_FRIENDED_LIST, request));
		
		return client;
	}
	
	/**
	 * getFriendListDetail
	 */
	public static final PhotoAlbumApiClient getFriendListDetail(Context context) {
		return getFriendListDetail(context, "", "");
	}	
	
	public static final PhotoAlbumApiClient getFriendListDetail(Context context, String listIndexOffset, String updateTime) {
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(context);
		// The same FriendListParser as the two list methods above; only the request class and task
		// name differ.
		client.setJsonParser(new FriendListParser());

		listIndexOffset = !StringUtils.isNotNull(listIndexOffset) ? "" : listIndexOffset;
		updateTime = !StringUtils.isNotNull(updateTime) ? "" : updateTime;
		
		FriendListDetailRequest request = new FriendListDetailRequest(listIndexOffset, updateTime, MAX_REQUEST_FRIEND_LIST_AT_ONCE);
		
		client.execute(new PhotoAlbumApiPayload(FriendsConstFields.TASK_GET_FRIEND_LIST_DETAIL, request));
		
		return client;
	}

	/**
	 * findUser
	 */
	public static final PhotoAlbumApiClient findUser(Context context, int pageNo, String keyword) {
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(context);
		client.setJsonParser(new UserListParser());

		// pageNo and keyword go to the request unchecked, unlike the strings in the list methods,
		// together with the shared page size.
		UserFindRequest request = new UserFindRequest(pageNo, MAX_REQUEST_FRIEND_LIST_AT_ONCE, keyword);
		
		client.execute(new PhotoAlbumApiPayload(FriendsConstFields.TASK_FIND_USER, request));
		
		return client;
	}
	
	/**
	 * getRecommendList
	 */
	public static final PhotoAlbumApiClient getRecommendList(Context context, String deviceToken) {
		// -1 for both start and end is passed through as it is, with no normalization.
		return getRecommendList(context, deviceToken, -1, -1);
	}	
	
	public static final PhotoAlbumApiClient getRecommendList(Context context, String deviceToken, int start, int end) {
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(context);
		client.setJsonParser(new RecommendListParser());

		// start and end are forwarded without the positive-value check that getAlbumList applies.
		RecommendListRequest request = new RecommendListRequest(deviceToken, start, end, MAX_REQUEST_FRIEND_LIST_AT_ONCE);
		
		/* getRecommendList */
		client.execute(new PhotoAlbumApiPayload(FriendsConstFields.TASK_GET_RECOMMEND_LIST, request));
		
		return client;
	}
	
	/**
	 * recommendIgnore
	 */
	public static final PhotoAlbumApiClient blockRecommendIgnore(Context context, String targetUserHash) {
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(context);
		client.setJsonParser(new RecommendIgnoreUnignoreParser());
		
		RecommendBlockIgnoreRequest request = new RecommendBlockIgnoreRequest(targetUserHash);
		
		client.execute(new PhotoAlbumApiPayload(FriendsConstFields.TASK_RECOMMEND_IGNORE, request));
		
		return client;
	}
	
	/**
	 * recommendUnIgnore
	 */
	public static final PhotoAlbumApiClient blockRecommendUnignore(Context context, String targetUserHash) {
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(context);
		client.setJsonParser(new RecommendIgnoreUnignoreParser());
		
		RecommendBlockUnignoreRequest request = new RecommendBlockUnignoreRequest(targetUserHash);
		
		client.execute(new PhotoAlbumApiPayload(FriendsConstFields.TASK_RECOMMEND_UNIGNORE, request));
		
		return client;
	}
	
	/**
	 * getAlbumList
	 */
	public static final PhotoAlbumApiClient getAlbumList(Context context, String userHash) {
		// -1 and an empty end leave both setters below uncalled, so the request carries only
		// userHash and the page size.
		return getAlbumList(context, userHash, -1, "");
	}
	
	public static final PhotoAlbumApiClient getAlbumList(Context context, String userHash, int start, String end) {
		// The request is built before the client here; both are complete before execute, so the
		// order has no effect.
		AlbumListRequest request = new AlbumListRequest(userHash, MAX_REQUEST_ALBUM_LIST_AT_ONCE);
		// setStart runs only for positive values. For example, start 40 is set, while 0 and -1 are
		// both skipped.
		if (start > 0) {
			request.setStart(start);
		}
		// end is set only when StringUtils.isNotNull accepts it.
		if (StringUtils.isNotNull(end)) {
			request.setEnd(end);
		}
		
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(context);
		client.setJsonParser(new AlbumListParser());
		
		client.execute(new PhotoAlbumApiPayload(FriendsConstFields.TASK_ALBUM_LIST, request));
		
		return client;
	}

	/**
	 * getUserInviteContent
	 */
	public static final PhotoAlbumApiClient getInviteContent(Context context) {
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(context);
		client.setJsonParser(new UserInviteContentParser());
		
		// A fixed platform string; the caller supplies no argument for it.
		UserInviteContentRequest request = new UserInviteContentRequest("Android");	
		
		client.execute(new PhotoAlbumApiPayload(FriendsConstFields.TASK_GET_USER_INVITE_CONTENT, request));
		
		return client;
	}
	
	/**
	 * inviteUser
	 */
	public static final PhotoAlbumApiClient inviteUser(Context context, String inviteEmailAddr) {
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(context);
		client.setJsonParser(new CommonParserImpl());
		
		// The address goes into the request unchecked.
		UserInviteRequest request = new UserInviteRequest(inviteEmailAddr);
		
		client.execute(new PhotoAlbumApiPayload(FriendsConstFields.TASK_INVITE_USER, request));
		
		return client;
	}	
}
