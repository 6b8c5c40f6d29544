/*
 * Builds the cookie-carrying login POST for the user login path. The constructors only store the
 * current device type and token, plus an optional previous pair. getHttpEntity later appends them
 * to the base class's default pairs and form-encodes the list as UTF-8, so the values are read
 * when the body is built, not at construction.
 */
package jp.quatenex.photoalbum.android.settings.request;

import android.content.Context;
import android.text.TextUtils;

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

public class UserLoginRequest extends HttpPostCommand {

	private static final String POST_USER_LOGIN_URL = "/api/user/login";

	private String deviceType;
	
	private String deviceToken;
	
	private String oldDeviceType;
	
	private String oldDeviceToken;
	

	public UserLoginRequest(Context context, String deviceType, String deviceToken) {
		// Passing nulls means this constructor never sends the old-device pair.
		this(context, deviceType, deviceToken, null, null);
	}

	public UserLoginRequest(Context context, String deviceType, String deviceToken, String oldDeviceType, String oldDeviceToken) {
	    this.deviceType = deviceType;
	    this.deviceToken = deviceToken;
	    this.oldDeviceType = oldDeviceType;
	    this.oldDeviceToken = oldDeviceToken;
	}

	@Override
	public String getUrlContentString() {
		return POST_USER_LOGIN_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
		List<NameValuePair> params = getDefaultPairs(PhotoAlbumApplication.getContext());
		params.add(new BasicNameValuePair("deviceType", deviceType));
		params.add(new BasicNameValuePair("deviceToken", deviceToken));
		// The old pair is sent only when both values are non-null and non-empty. If either is
		// missing, for example an old type with an empty token, neither pair is added.
		if (!TextUtils.isEmpty(oldDeviceType) && !TextUtils.isEmpty(oldDeviceToken)) {
			params.add(new BasicNameValuePair("oldDeviceType", oldDeviceType));
			params.add(new BasicNameValuePair("oldDeviceToken", oldDeviceToken));
		}
		return new UrlEncodedFormEntity(params, HTTP.UTF_8);
	}


}
