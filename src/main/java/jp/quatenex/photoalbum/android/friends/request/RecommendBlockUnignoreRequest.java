/*
 * Builds the POST for the recommendation unignore endpoint. It carries one target user hash,
 * appended to the default pairs and form-encoded as UTF-8, with isNeedCookies answering true. Each
 * URL lookup writes an info log.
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

public class RecommendBlockUnignoreRequest extends HttpPostCommand {
	public static final String UNIGNORE_USER_URL = "/api/recommend/block/unignore";

	/**
	 * Hash of the target user, sent unchanged as targetUserHash.
	 */
	private String targetUserHash;

	public RecommendBlockUnignoreRequest(String targetUserHash) {
		this.targetUserHash = targetUserHash;
	}

	@Override
	public String getUrlContentString() {
		// The log tag is AlbumAddRequest's simple name, so the entry is filed under that class.
		Logger.i(AlbumAddRequest.class.getSimpleName(), UNIGNORE_USER_URL);
		return UNIGNORE_USER_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException,
			JSONException {
		List<NameValuePair> params = getDefaultPairs(PhotoAlbumApplication.getContext());
		params.add(new BasicNameValuePair("targetUserHash", targetUserHash));
		
		// Non-ASCII characters in the hash are percent-encoded as UTF-8 bytes.
		HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		return entity;
	}
	
	
}
