/*
 * Builds and starts the asynchronous API calls for the feed screen. Each method makes a new
 * PhotoAlbumApiClient, sets the JSON parser that matches the reply, wraps a request object in a
 * PhotoAlbumApiPayload with a task name, and calls execute. The client is returned already
 * running, so callers keep it only to follow or manage that call. getFeedList always sends the
 * three size limits declared here, 20, 4 and 8, whatever range it is given.
 */
package jp.quatenex.photoalbum.android.feed.util;

import android.content.Context;

import jp.quatenex.photoalbum.android.feed.parser.FeedCountParser;
import jp.quatenex.photoalbum.android.feed.parser.FeedListParser;
import jp.quatenex.photoalbum.android.feed.request.FeedCountRequest;
import jp.quatenex.photoalbum.android.feed.request.FeedListRequest;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;

public class FeedRequestUtils {
	public static final int MAX_REQUEST_FEED_LIST_AT_ONCE = 20;
	public static final int MAX_REQUEST_FEED_USER_SIZE_AT_ONCE = 8;
	public static final int MAX_REQUEST_FEED_PHOTO_SIZE_AT_ONCE = 4;

	/**
	 * Passes empty strings for both sequence bounds, so the request carries no from/to range.
	 */
	public static final PhotoAlbumApiClient getFeedList(final Context context, final String deviceToken, final String taskGetNewFeedListWithLimitedCount) {
		return getFeedList(context, "", "", deviceToken, taskGetNewFeedListWithLimitedCount);
	}

	/**
	 * The third-to-last parameter is used only as the payload's task name, so any of the
	 * FeedConstFields task strings can be passed through it.
	 */
	public static final PhotoAlbumApiClient getFeedList(final Context context, final String fromActivitySeq, final String toActivitySeq,
			final String deviceToken, final String taskGetNewFeedListWithLimitedCount) {
		PhotoAlbumApiClient albumClient = new PhotoAlbumApiClient(context);
		// 전달받은 데이터 포맷을 처리할수 있도록 Parser를 설정한다.
		albumClient.setJsonParser(new FeedListParser());
		// FeedPage를 요청한다.
		PhotoAlbumApiPayload payload = new PhotoAlbumApiPayload(taskGetNewFeedListWithLimitedCount, new FeedListRequest(fromActivitySeq, toActivitySeq,
				MAX_REQUEST_FEED_LIST_AT_ONCE, MAX_REQUEST_FEED_PHOTO_SIZE_AT_ONCE, MAX_REQUEST_FEED_USER_SIZE_AT_ONCE, deviceToken));
		// The parser has to be set before execute, because the reply is parsed by whichever parser
		// the client holds when it arrives.
		albumClient.execute(payload);
		return albumClient;
	}
	
	/**
	 * Same flow as getFeedList, but with FeedCountParser and the fixed TASK_GET_FEED_COUNT task,
	 * and with only the device token as input.
	 */
	public static final PhotoAlbumApiClient getFeedCount(final Context context, final String deviceToken) {
		PhotoAlbumApiClient albumClient = new PhotoAlbumApiClient(context);
		// 전달받은 데이터 포맷을 처리할수 있도록 Parser를 설정한다.
		albumClient.setJsonParser(new FeedCountParser());
		// 피드 개수를 요청한다.
		PhotoAlbumApiPayload payload = new PhotoAlbumApiPayload(FeedConstFields.TASK_GET_FEED_COUNT, new FeedCountRequest(deviceToken));
		albumClient.execute(payload);
		return albumClient;
	}
}
