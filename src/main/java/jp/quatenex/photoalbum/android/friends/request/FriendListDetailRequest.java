/*
 * Builds a paged POST to the detailed friend-list endpoint. The constructor captures a start
 * marker, an end marker and a page size. getHttpEntity adds each marker only when
 * StringUtils.isNotNull accepts it, always adds a size no lower than zero, logs the pairs, and
 * form-encodes them in UTF-8.
 */
package jp.quatenex.photoalbum.android.friends.request;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

public class FriendListDetailRequest extends HttpPostCommand {
	public static final String FRIEND_LIST_DETAIL_URL = "/api/friend/list/detail";

	/**
	 * Page size; a negative value is sent as 0.
	 */
	private int size;
	private String start;
	private String end;

	public FriendListDetailRequest(String start, String end, int size) {
		this.start = start; 
		this.end = end; 
		this.size = size;
	}

	@Override
	public String getUrlContentString() {
		return FRIEND_LIST_DETAIL_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException,
			JSONException {
		List<NameValuePair> params = getDefaultPairs(PhotoAlbumApplication.getContext());
		// Markers rejected by StringUtils.isNotNull are left out of the form entirely rather than
		// sent as empty fields.
		if(StringUtils.isNotNull(this.start))
			params.add(new BasicNameValuePair("start", this.start));
		if(StringUtils.isNotNull(this.end))
			params.add(new BasicNameValuePair("end", String.valueOf(this.end)));
		// Clamps the size: 20 is sent as "20", while -5 and 0 both become "0".
		params.add(new BasicNameValuePair("size", String.valueOf(this.size > 0 ? this.size : 0)));

		
		// Logs the complete parameter list, default pairs included, before encoding.
		Logger.i(FriendListDetailRequest.class.getSimpleName(), "FriendListDetailRequest.. " + params.toString());
		HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		return entity;
	}
	
	
}
