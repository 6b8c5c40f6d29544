/*
 * Prepares a cookie-bearing POST that deletes a comment, naming it by feedbackId within an album
 * and photo, with an optional end value. The body is a UTF-8 form built on the base command's
 * default pairs.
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

public class PhotoCommentDelRequest extends HttpPostCommand {

	private static final String POST_PHOTO_COMMENT_DEL_URL = "/api/photo/comment/del";
	private Context context;
	private String albumId;
	private String photoId;
	/**
	 * Identifies the comment to remove. Unlike end, it is sent as given with no null check.
	 */
	private String feedbackId;
	private String end;

	public PhotoCommentDelRequest(Context context, String albumId,
			String photoId, String feedbackId, String end) {
		super();
		this.context = context;
		this.albumId = albumId;
		this.photoId = photoId;
		this.feedbackId = feedbackId;
		this.end = end;
	}

	@Override
	public String getUrlContentString() {
		return POST_PHOTO_COMMENT_DEL_URL;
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
		defaultPairs.add(new BasicNameValuePair("albumId", albumId));
		defaultPairs.add(new BasicNameValuePair("photoId", photoId));
		defaultPairs.add(new BasicNameValuePair("feedbackId", feedbackId));
		// A null end adds no pair, so the server sees only albumId, photoId and feedbackId after
		// the defaults.
		if(end != null) defaultPairs.add(new BasicNameValuePair("end", end));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(defaultPairs,
				"UTF-8");
		return entity;
	}

}
