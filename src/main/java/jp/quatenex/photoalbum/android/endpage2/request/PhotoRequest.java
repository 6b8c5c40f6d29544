/*
 * Prepares a cookie-bearing POST to the photo endpoint that identifies one photo by numeric album
 * and photo ids. The ids are encoded as a UTF-8 form body after the base command's default pairs.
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

public class PhotoRequest extends HttpPostCommand {

	public static final String POST_PHOTO_URL = "/api/photo";
	private int albumId;
	private int photoId;
	private Context context;

	public PhotoRequest(Context context, int albumId, int photoId) {
		super();
		this.context = context;
		this.albumId = albumId;
		this.photoId = photoId;
	}

	@Override
	public String getUrlContentString() {
		return POST_PHOTO_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException,
			JSONException {
		// Default pairs come from the application context rather than the stored one. Both ids are
		// written in decimal, so album 3, photo 12 adds albumId=3 and photoId=12.
		List<NameValuePair> defaultPairs = getDefaultPairs(PhotoAlbumApplication
				.getContext());
		defaultPairs.add(new BasicNameValuePair("albumId", String.valueOf(albumId)));
		defaultPairs.add(new BasicNameValuePair("photoId", String.valueOf(photoId)));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(defaultPairs,
				"UTF-8");

		return entity;
	}

}
