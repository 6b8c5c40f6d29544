/*
 * Searches users by keyword with a paged POST. keyword and size are always sent and start only
 * when positive, all after the default pairs, as a UTF-8 form body with isNeedCookies answering
 * true. The URL lookup writes an info log.
 */
package jp.quatenex.photoalbum.android.friends.request;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.myalbum.request.AlbumAddRequest;
import jp.quatenex.photoalbum.android.network.api.request.common.HttpPostCommand;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

public class UserFindRequest extends HttpPostCommand {
	public static final String USER_FIND_URL = "/api/user/find";

	/**
	 * Offset into the results; a value of 0 or below is left out of the form.
	 */
	private int start;
	private int size;
	private String keyword;

	public UserFindRequest(int start, int size, String keyword) {
		this.keyword = keyword;
		this.size = size;
		this.start = start;
	}

	@Override
	public String getUrlContentString() {
		Logger.i(AlbumAddRequest.class.getSimpleName(), USER_FIND_URL);
		return USER_FIND_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException,
			JSONException {
		List<NameValuePair> params = getDefaultPairs(PhotoAlbumApplication.getContext());
		// The entity percent-encodes the keyword in UTF-8, so a search for "a b" is sent as
		// keyword=a+b.
		params.add(new BasicNameValuePair("keyword", this.keyword));
		if (this.start > 0)
			params.add(new BasicNameValuePair("start", String.valueOf(this.start)));
		// Size is sent as given, with no clamp: -1 goes out as "-1" and 20 as "20".
		params.add(new BasicNameValuePair("size", String.valueOf(this.size)));
		
		HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		return entity;
	}
	
	
}
