/*
 * Builds the POST body for /api/album/visitor/update from the default pairs and the album id. The
 * class has no setters, so the id fixed at construction is the one sent. It does not override
 * isNeedCookies, so the value returned by HttpPostCommand applies.
 */
package jp.quatenex.photoalbum.android.myalbum.request;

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

public class AlbumVisitorUpdateRequest extends HttpPostCommand {

	private static final String ALBUM_VISITOR_UPDATE_URL = "/api/album/visitor/update";

	private int albumId;

	public AlbumVisitorUpdateRequest(int albumId) {
		this.albumId = albumId;
	}

	@Override
	public String getUrlContentString() {
		return ALBUM_VISITOR_UPDATE_URL;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
		List<NameValuePair> pairs = getDefaultPairs(PhotoAlbumApplication.getContext());
		// albumId is always sent as decimal text. There is no sentinel, so any int, including -1,
		// is passed through.
		pairs.add(new BasicNameValuePair("albumId", albumId + ""));
		
		return new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
	}

}
