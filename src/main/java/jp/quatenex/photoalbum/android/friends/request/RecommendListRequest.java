/*
 * Requests one page of recommendations by POST for a device token. start and end are ints here,
 * sent only when positive, while size is always sent, clamped at zero. deviceToken is always sent.
 * The pairs follow the defaults, are logged, and are then form-encoded in UTF-8.
 */
package jp.quatenex.photoalbum.android.friends.request;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.request.common.HttpPostCommand;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

public class RecommendListRequest extends HttpPostCommand {
	public static final String RECOMMEND_LIST_URL = "/api/recommend/list";

	private int size;
	private int start;
	private int end;
	/**
	 * Device token sent on every request as deviceToken.
	 */
	private String deviceToken;

	public RecommendListRequest(String deviceToken, int start, int end, int size) {
		this.deviceToken = deviceToken;
		this.start = start; 
		this.end = end; 
		this.size = size;
	}

	@Override
	public String getUrlContentString() {
		return RECOMMEND_LIST_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException,
			JSONException {
		List<NameValuePair> params = getDefaultPairs(PhotoAlbumApplication.getContext());
		params.add(new BasicNameValuePair("deviceToken", this.deviceToken));
		
		// Zero or negative bounds are omitted: start 0 sends no start field, while start 15 sends
		// start=15.
		if(this.start > 0)
			params.add(new BasicNameValuePair("start", String.valueOf(this.start)));
		if(this.end > 0)
			params.add(new BasicNameValuePair("end", String.valueOf(this.end)));
		// Size alone falls back to "0" instead of being dropped when it is not positive.
		params.add(new BasicNameValuePair("size", String.valueOf(this.size > 0 ? this.size : 0)));
		
		// Logs every pair, the device token included.
		Logger.i(RecommendListRequest.class.getSimpleName(), "FriendedListRequest.. " + params.toString());
		HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		return entity;
	}
	
	
}
