/*
 * Fetches a user's profile by POST, given that user's hash. The hash follows the default pairs in
 * a UTF-8 form body, isNeedCookies answers true, and the URL lookup logs the path.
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

public class UserProfileRequest extends HttpPostCommand {
	public static final String USER_PROFILE_URL = "/api/user/profile";

	/**
	 * Hash of the user whose profile is requested.
	 */
	private String targetUserHash;

	public UserProfileRequest(String targetUserHash) {
		this.targetUserHash = targetUserHash;
	}

	@Override
	public String getUrlContentString() {
		// Logs the path on each URL lookup, tagged with AlbumAddRequest's simple name.
		Logger.i(AlbumAddRequest.class.getSimpleName(), USER_PROFILE_URL);
		return USER_PROFILE_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException,
			JSONException {
		List<NameValuePair> params = getDefaultPairs(PhotoAlbumApplication.getContext());
		// The form order is the default pairs, then targetUserHash.
		params.add(new BasicNameValuePair("targetUserHash", targetUserHash));
		
		HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		return entity;
	}
	
	
}
