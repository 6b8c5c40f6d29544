/*
 * Builds a form-encoded POST whose body is the pairs from getDefaultPairs followed by receiver and
 * message, sent with cookies. The constructor stores both strings, and they are passed through
 * unchanged with no check on them.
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

/**
 * Posts a receiver and message to the Twitter direct message endpoint. Its SOCIAL_TWITTER_DIRECT_MESSAGE_URL
 * is this class's own constant.
 */
public class SocialTwitterDirectMessageRequest extends HttpPostCommand {

	public static final String SOCIAL_TWITTER_DIRECT_MESSAGE_URL = "/api/social/twitter/direct/message";

	private String receiver;
	private String message;

	public SocialTwitterDirectMessageRequest(String receiver, String message) {
		this.receiver = receiver;
		this.message = message;
	}

	@Override
	public String getUrlContentString() {
		return SOCIAL_TWITTER_DIRECT_MESSAGE_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
		List <NameValuePair> nvps;
		nvps = getDefaultPairs(PhotoAlbumApplication.getContext());

		// Pairs go into the body in list order: default pairs first, then receiver, then message.
		// Each value is percent-encoded as UTF-8, so a space in the message becomes a plus sign.
		nvps.add(new BasicNameValuePair("receiver", receiver));
		nvps.add(new BasicNameValuePair("message", message));

		return new UrlEncodedFormEntity(nvps,HTTP.UTF_8);
	}

}
