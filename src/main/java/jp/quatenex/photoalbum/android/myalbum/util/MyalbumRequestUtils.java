/*
 * Creates an API client for adding an album, gives it an AlbumAddParser, and starts it at once
 * with a payload holding the tag and an AlbumAddRequest built from the arguments.
 */
package jp.quatenex.photoalbum.android.myalbum.util;

import android.content.Context;

import jp.quatenex.photoalbum.android.myalbum.parser.AlbumAddParser;
import jp.quatenex.photoalbum.android.myalbum.request.AlbumAddRequest;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;

public class MyalbumRequestUtils {
	/**
	 * Returns the client already executing, so callers keep it to check or cancel, for example
	 * with MyAlbumUtils.cancelApiClientIfRunning. An AsyncTask executes only once, so it cannot be
	 * reused.
	 */
	public static final PhotoAlbumApiClient addAlbum(Context context, String tag, String title, String memo, 
			int openType, String shareUserList, String end) {
		PhotoAlbumApiClient photoAlbumApiClient = new PhotoAlbumApiClient(context);
		photoAlbumApiClient.setJsonParser(new AlbumAddParser());
		PhotoAlbumApiPayload payload = new PhotoAlbumApiPayload(tag, new AlbumAddRequest(title, 
				memo, openType, shareUserList, end));
		photoAlbumApiClient.execute(payload);
		return photoAlbumApiClient;
	}
	
}
