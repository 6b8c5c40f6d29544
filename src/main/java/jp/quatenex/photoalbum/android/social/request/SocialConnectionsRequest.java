/*
 * Builds the form-encoded POST to /api/social/connections for one service type. Only the path
 * differs from SocialConnectionsDelRequest: the body is the default pairs plus serviceType, and
 * cookies are sent.
 */
package jp.quatenex.photoalbum.android.social.request;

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

public class SocialConnectionsRequest extends HttpPostCommand {

	public static final String SOCIAL_CONNECTIONS_URL = "/api/social/connections";

	private int serviceType;

	public SocialConnectionsRequest(int serviceType) {
		this.serviceType = serviceType;
	}

	@Override
	public String getUrlContentString() {
		return SOCIAL_CONNECTIONS_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
		List <NameValuePair> nvps;
		nvps = getDefaultPairs(PhotoAlbumApplication.getContext());

		// serviceType is the only pair this request adds of its own.
		nvps.add(new BasicNameValuePair("serviceType", String.valueOf(serviceType)));

		// UrlEncodedFormEntity percent-encodes every pair as UTF-8 into a single
		// name=value&name=value body.
		return new UrlEncodedFormEntity(nvps,HTTP.UTF_8);
	}

}
