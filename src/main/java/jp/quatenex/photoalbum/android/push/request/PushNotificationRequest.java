/*
 * Builds the POST to the push notification endpoint, sending the base class's default form pairs
 * plus this device's token as a UTF-8 url-encoded form, with cookies attached.
 */
package jp.quatenex.photoalbum.android.push.request;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.network.api.request.common.HttpPostCommand;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class PushNotificationRequest extends HttpPostCommand {
	private static final String POST_PUSH_NOTIFICATION = "/api/push/notification";
	
	private String deviceToken;
	
	public PushNotificationRequest(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	
	@Override
	public String getUrlContentString() {
		return POST_PUSH_NOTIFICATION;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
        // Appends to the list that getDefaultPairs returns, so that list must be modifiable.
        List<NameValuePair> paramList = super.getDefaultPairs(PhotoAlbumApplication.getContext());
        paramList.add(new BasicNameValuePair("deviceToken", deviceToken));
        
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
        		paramList, "UTF-8");
        return entity;
	}

    @Override
    public Boolean isNeedCookies() {
        // Stored cookies are sent with the request, so the request expects a login session to
        // exist already.
        return true;
    }
}
