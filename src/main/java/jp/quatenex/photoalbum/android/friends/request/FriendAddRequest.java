/*
 * Builds the POST for the friend-add endpoint. The constructor stores one target user hash, and
 * the three overrides give the relative path, answer true to isNeedCookies, and produce a UTF-8
 * form body of the default pairs followed by that hash.
 */
package jp.quatenex.photoalbum.android.friends.request;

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

public class FriendAddRequest extends HttpPostCommand {
	public static final String FRIEND_ADD_URL = "/api/friend/add";

	private String targetUserHash;

	public FriendAddRequest(String targetUserHash) {
		this.targetUserHash = targetUserHash;
	}

	@Override
	public String getUrlContentString() {
		return FRIEND_ADD_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException,
			JSONException {
		// The default pairs for the application context come first, and the hash is appended after
		// them.
		List<NameValuePair> params = getDefaultPairs(PhotoAlbumApplication.getContext());
		params.add(new BasicNameValuePair("targetUserHash", targetUserHash));
		
		// Form encoding percent-encodes in UTF-8, so non-ASCII characters in the hash survive, and
		// a space becomes '+'.
		HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		return entity;
	}
	
	
}
