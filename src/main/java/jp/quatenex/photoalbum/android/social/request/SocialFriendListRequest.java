/*
 * Builds the form-encoded POST that asks /api/social/friend/list for one page of friends from a
 * social service. The constructor stores the service type, a start value and a page size.
 * getHttpEntity appends them after the default pairs, and the request is sent with cookies.
 */
package jp.quatenex.photoalbum.android.social.request;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.network.api.request.common.HttpPostCommand;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

public class SocialFriendListRequest extends HttpPostCommand {

	public static final String SOCIAL_FRIEND_LIST_URL = "/api/social/friend/list";

	private int serviceType;
	private String start;
	private int size;

	public SocialFriendListRequest(int serviceType, String start, int size) {
		this.serviceType = serviceType;
		this.start = start;
		this.size = size;
	}

	@Override
	public String getUrlContentString() {
		return SOCIAL_FRIEND_LIST_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
		List <NameValuePair> nvps;
		nvps = getDefaultPairs(PhotoAlbumApplication.getContext());

		nvps.add(new BasicNameValuePair("serviceType", String.valueOf(serviceType)));
		// start is optional: when StringUtils.isNotNull rejects it, the pair is left out of the
		// body entirely.
		if (StringUtils.isNotNull(start)) {
			nvps.add(new BasicNameValuePair("start", start));
		}
		// size is always sent as decimal text, so a size of 20 becomes size=20.
		nvps.add(new BasicNameValuePair("size", String.valueOf(size)));


		return new UrlEncodedFormEntity(nvps,HTTP.UTF_8);
	}

}
