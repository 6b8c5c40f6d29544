/*
 * Describes the POST to /api/feed/count: the request needs cookies, and its body is the default
 * pairs from HttpPostCommand plus the device token, sent as a UTF-8 form.
 */
package jp.quatenex.photoalbum.android.feed.request;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.network.api.request.common.HttpPostCommand;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class FeedCountRequest extends HttpPostCommand {
	
	public static final String FEED_COUNT_REQUEST_URL = "/api/feed/count";

	private String deviceToken;
	
	/**
	 * The token is only stored here; it is read when getHttpEntity builds the body.
	 */
	public FeedCountRequest(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	@Override
	public String getUrlContentString() {
		return FEED_COUNT_REQUEST_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
		// The default pairs come first, and deviceToken is appended after them whatever its value.
		List<NameValuePair> params = getDefaultPairs(PhotoAlbumApplication.getContext());
		params.add(new BasicNameValuePair("deviceToken", deviceToken));

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

		return entity;
	}
}
