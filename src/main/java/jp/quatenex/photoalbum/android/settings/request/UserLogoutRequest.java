/*
 * Builds the cookie-carrying logout POST. The stored device type and token are appended to the
 * base class's default pairs and sent as a UTF-8 form body to the logout path.
 */
package jp.quatenex.photoalbum.android.settings.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.network.api.request.common.HttpPostCommand;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

public class UserLogoutRequest extends HttpPostCommand {

	private static final String POST_USER_LOGOUT_URL = "/api/user/logout";

	private String deviceType;
	
	private String deviceToken;
	

	public UserLogoutRequest(Context context, String deviceType, String deviceToken) {
	    this.deviceType = deviceType;
	    this.deviceToken = deviceToken;
	}

	@Override
	public String getUrlContentString() {
		return POST_USER_LOGOUT_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
		List<NameValuePair> params = getDefaultPairs(PhotoAlbumApplication.getContext());
		// Both pairs are added on every call, with no null or empty check, unlike the optional
		// old-device pair in the login request.
		params.add(new BasicNameValuePair("deviceType", deviceType));
        params.add(new BasicNameValuePair("deviceToken", deviceToken));
		// Form encoding escapes the values, so a space in the token is sent as '+'.
		return new UrlEncodedFormEntity(params, HTTP.UTF_8);
	}


}
