/*
 * Requests one page of the friended list by POST, together with an update marker. Optional start,
 * end and update values are sent only when StringUtils.isNotNull accepts them. size is always
 * sent, with negative values clamped to 0, and includeBothFriend is fixed to true. The pairs
 * follow the defaults, are logged, and are form-encoded in UTF-8.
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

public class FriendedListRequest extends HttpPostCommand {
	public static final String FRIENDED_LIST_URL = "/api/friended/list";

	private int size;
	private String start;
	private String end;
	/**
	 * Optional marker sent as the update field; the constructor takes it last, after size.
	 */
	private String update;

	public FriendedListRequest(String start, String end, int size, String update) {
		this.start = start; 
		this.end = end; 
		this.size = size;
		this.update = update;
	}

	@Override
	public String getUrlContentString() {
		return FRIENDED_LIST_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException,
			JSONException {
		List<NameValuePair> params = getDefaultPairs(PhotoAlbumApplication.getContext());
		if(StringUtils.isNotNull(this.start))
			params.add(new BasicNameValuePair("start", this.start));
		if(StringUtils.isNotNull(this.end))
			params.add(new BasicNameValuePair("end", String.valueOf(this.end)));
		// Size 10 sends "10", and size -2 sends "0".
		params.add(new BasicNameValuePair("size", String.valueOf(this.size > 0 ? this.size : 0)));
		if(StringUtils.isNotNull(this.update))
			params.add(new BasicNameValuePair("update", this.update));
		// Every request carries includeBothFriend=true, and no constructor argument changes it.
		params.add(new BasicNameValuePair("includeBothFriend", "true"));
		
		Logger.i(FriendedListRequest.class.getSimpleName(), "FriendedListRequest.. " + params.toString());
		HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		return entity;
	}
	
	
}
