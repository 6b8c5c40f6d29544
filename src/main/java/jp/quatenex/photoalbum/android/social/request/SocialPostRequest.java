/*
 * Shared base for requests that post a photo with a message to a social service. Subclasses supply
 * only the path through getUrlContentString. This class builds the body from the default pairs
 * plus photoId, albumId and message, and sends it with cookies.
 */
package jp.quatenex.photoalbum.android.social.request;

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

public abstract class SocialPostRequest extends HttpPostCommand {

	private long photoId;
	private long albumId;
	private String message;

	public SocialPostRequest(long photoId, long albumId, String message) {
		this.photoId = photoId;
		this.albumId = albumId;
		this.message = message;
	}

	/**
	 * Left abstract so each subclass names its own endpoint; everything else is inherited
	 * unchanged.
	 */
	@Override
	public abstract String getUrlContentString();

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
		List <NameValuePair> nvps;
		nvps = getDefaultPairs(PhotoAlbumApplication.getContext());

		nvps.add(new BasicNameValuePair("photoId", String.valueOf(photoId)));
		nvps.add(new BasicNameValuePair("albumId", String.valueOf(albumId)));
		nvps.add(new BasicNameValuePair("message", message));

		// The log line shows every pair before encoding, so the message text appears in it exactly
		// as given.
		Logger.d("SocialPostRequest", "parma : " + nvps.toString());

		return new UrlEncodedFormEntity(nvps,HTTP.UTF_8);
	}

}
