/*
 * Describes the POST to /api/feed/list, with cookies, whose UTF-8 form body adds paging and size
 * options to the default pairs from HttpPostCommand. The constructor only stores the values;
 * getHttpEntity decides which of them go into the body and logs the final pair list before
 * encoding.
 */
package jp.quatenex.photoalbum.android.feed.request;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.request.common.HttpPostCommand;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class FeedListRequest extends HttpPostCommand {
	public static final String FEED_LIST_REQUEST_URL = "/api/feed/list";
	
	private String start;
	private String end;
	private int size;
	private int photoSize;
	private int userSize;
	private String deviceToken;

	public FeedListRequest(String start, String end, int size, int photoSize, int userSize, String deviceToken) {
		this.start = start;
		this.end = end;
		this.size = size;
		this.photoSize = photoSize;
		this.userSize = userSize;
		this.deviceToken = deviceToken;
	}

	@Override
	public String getUrlContentString() {
		return FEED_LIST_REQUEST_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
		List<NameValuePair> params = getDefaultPairs(PhotoAlbumApplication.getContext());
		// start and end are sent only when StringUtils.isNotNull accepts them, and size only when
		// it is above zero; for example, size 0 leaves the key out entirely.
		if (StringUtils.isNotNull(start))
			params.add(new BasicNameValuePair("start", start));
		if (StringUtils.isNotNull(end))
			params.add(new BasicNameValuePair("end", end));
		if (size > 0)
			params.add(new BasicNameValuePair("size", String.valueOf(size)));
		// photoSize and userSize are always sent, so a value of 0 goes out as "0".
		params.add(new BasicNameValuePair("photoSize", String.valueOf(photoSize)));
		params.add(new BasicNameValuePair("userSize", String.valueOf(userSize)));

		params.add(new BasicNameValuePair("deviceToken", deviceToken));

		// The log line includes every pair, deviceToken among them.
		Logger.i(FeedListRequest.class.getSimpleName(), "FeedListRequest.. " + params.toString());
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

		return entity;
	}
}
