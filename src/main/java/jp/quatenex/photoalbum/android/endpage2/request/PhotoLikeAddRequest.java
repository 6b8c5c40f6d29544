/*
 * Prepares a cookie-bearing POST that records a like on one photo. It sends numeric album and
 * photo ids plus an optional end value as a UTF-8 form body after the base command's default
 * pairs.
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

public class PhotoLikeAddRequest extends HttpPostCommand {

	public static final String POST_PHOTO_LIKE_ADD_URL = "/api/photo/like/add";
	private Context context;
	private int albumId;
	private int photoId;
	private String end;

	public PhotoLikeAddRequest(Context context, int albumId, int photoId,
			String end) {
		super();
		this.context = context;
		this.albumId = albumId;
		this.photoId = photoId;
		this.end = end;
	}

	@Override
	public String getUrlContentString() {
		return POST_PHOTO_LIKE_ADD_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException,
			JSONException {
		List<NameValuePair> defaultPairs = getDefaultPairs(PhotoAlbumApplication
				.getContext());
		// The int ids are turned into decimal text, so albumId 7 and photoId 15 become
		// albumId=7&photoId=15 in the encoded body. The end pair follows only when end is not
		// null.
		defaultPairs.add(new BasicNameValuePair("albumId", String
				.valueOf(albumId)));
		defaultPairs.add(new BasicNameValuePair("photoId", String
				.valueOf(photoId)));
		if(end != null) defaultPairs.add(new BasicNameValuePair("end", end));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(defaultPairs,
				"UTF-8");
		return entity;
	}

}
