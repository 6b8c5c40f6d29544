/*
 * Describes one authenticated POST to the album endpoint that names a single album by its numeric
 * id. The id is sent in a UTF-8 form body built on top of the base command's default parameters.
 */
package jp.quatenex.photoalbum.android.endpage2.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.network.api.request.common.HttpPostCommand;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class AlbumRequest extends HttpPostCommand {

	public static final String POST_ALBUM_URL = "/api/album";
	private int albumId;
	private Context context;

	public AlbumRequest(Context context, int albumId) {
		super();
		this.context = context;
		this.albumId = albumId;
	}

	@Override
	public String getUrlContentString() {
		return POST_ALBUM_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException,
			JSONException {
		// Starts from the shared default pairs for the application context, not the context given
		// to the constructor. It then appends albumId as decimal text, so id 42 is sent as
		// albumId=42.
		List<NameValuePair> defaultPairs = getDefaultPairs(PhotoAlbumApplication
				.getContext());
		defaultPairs.add(new BasicNameValuePair("albumId", String.valueOf(albumId)));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(defaultPairs,
				"UTF-8");

		return entity;
	}

}
