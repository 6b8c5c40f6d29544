/*
 * Prepares a cookie-bearing POST that removes a like from one photo. It sends album and photo ids,
 * a feedbackId and an optional end value as a UTF-8 form body after the base command's default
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

public class PhotoLikeDelRequest extends HttpPostCommand {

	private static final String POST_PHOTO_LIKE_DEL_URL ="/api/photo/like/del";
	private Context context;
	private String albumId;
	private String photoId;
	private String feedbackId;
	private String end;
	
	public PhotoLikeDelRequest(Context context,
			String albumId, String photoId, String end) {
		super();
		this.context = context;
		this.albumId = albumId;
		this.photoId = photoId;
		// Callers cannot choose the feedback id here, because it is fixed to the string 0. Every
		// like removal therefore sends feedbackId=0.
		this.feedbackId = "0";
		this.end = end;
	}

	
	@Override
	public String getUrlContentString() {
		return POST_PHOTO_LIKE_DEL_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException,
			JSONException {
		List<NameValuePair> defaultPairs = getDefaultPairs(PhotoAlbumApplication.getContext());
		defaultPairs.add(new BasicNameValuePair("albumId",albumId));
		defaultPairs.add(new BasicNameValuePair("photoId",photoId));
		defaultPairs.add(new BasicNameValuePair("feedbackId",feedbackId));
		// end is the only pair that depends on its input being non-null; the other three pairs are
		// always present.
		if(end != null) defaultPairs.add(new BasicNameValuePair("end", end));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(defaultPairs, "UTF-8");
		return entity;
	}

}
