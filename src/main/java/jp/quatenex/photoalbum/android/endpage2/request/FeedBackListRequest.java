/*
 * Builds a POST for the photo feedback list, paged by a size that is always sent and by optional
 * start, end and orderType values. The constructor fixes the album, photo and page size, and
 * chained setters fill the optional fields. getHttpEntity then reads all of them into a UTF-8 form
 * body on top of the base command's default pairs.
 */
package jp.quatenex.photoalbum.android.endpage2.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.network.api.request.common.HttpPostCommand;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class FeedBackListRequest extends HttpPostCommand {

	private static final String POST_FEEDBACK_LIST_URL = "/api/photo/feedback/list";
	private Context context;

	private String albumId;
	private String photoId;
	private int start = NOT_INITIALIZED;
	private String end;
	private int size;
	private int orderType = NOT_INITIALIZED;

	public FeedBackListRequest(Context context, String albumId, String photoId,
			int size) {
		super();
		this.context = context;
		this.albumId = albumId;
		this.photoId = photoId;
		this.size = size;
	}

	/**
	 * Sentinel for unset int fields. Because start and orderType are compared against it, a caller
	 * can never actually send -1 for either.
	 */
	private static final int NOT_INITIALIZED = -1;

	/**
	 * Returns this so the optional setters can chain after the constructor, e.g.
	 * setStart(20).setOrderType(1).
	 */
	public FeedBackListRequest setStart(int start) {
		this.start = start;
		return this;
	}

	public FeedBackListRequest setEnd(String end) {
		this.end = end;
		return this;
	}

	public FeedBackListRequest setOrderType(int orderType) {
		this.orderType = orderType;
		return this;
	}

	@Override
	public String getUrlContentString() {
		return POST_FEEDBACK_LIST_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException,
			JSONException {

		List<NameValuePair> defaultPairs = getDefaultPairs(PhotoAlbumApplication
				.getContext());
		defaultPairs.add(new BasicNameValuePair("albumId", albumId));
		defaultPairs.add(new BasicNameValuePair("photoId", photoId));

		// Optional fields are left out rather than sent empty. With start 20, no end, size 10 and
		// no order type, the body gets albumId, photoId, start=20 and size=10 after the defaults.
		if (start != NOT_INITIALIZED)
			defaultPairs.add(new BasicNameValuePair("start", "" + start));
		if (end != null)
			defaultPairs.add(new BasicNameValuePair("end", end));
		defaultPairs.add(new BasicNameValuePair("size", "" + size));
		if (orderType != NOT_INITIALIZED) {
			defaultPairs.add(new BasicNameValuePair("orderType", ""
					+ orderType));
		}

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(defaultPairs,
				"UTF-8");

		return entity;
	}

}
