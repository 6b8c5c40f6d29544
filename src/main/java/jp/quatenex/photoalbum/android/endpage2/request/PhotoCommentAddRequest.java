/*
 * Prepares a cookie-bearing POST that adds a comment to one photo in an album. It carries the
 * album id, photo id, comment text and an optional end value as a UTF-8 form body after the base
 * command's default pairs.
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

public class PhotoCommentAddRequest extends HttpPostCommand {

	private static final String POST_PHOTO_COMMENT_ADD_URL = "/api/photo/comment/add";
	private Context context;
	private String albumId;
	private String photoId;
	private String comment;
	private String end;

	public PhotoCommentAddRequest(Context context, String albumId,
			String photoId, String comment, String end) {
		super();
		this.context = context;
		this.albumId = albumId;
		this.photoId = photoId;
		this.comment = comment;
		this.end = end;
	}

	@Override
	public String getUrlContentString() {
		return POST_PHOTO_COMMENT_ADD_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	/**
	 * Pairs are appended in a fixed order after the defaults. The comment text is passed as given
	 * and percent-encoded as UTF-8 by the form entity, so non-ASCII text survives. The end pair is
	 * left out entirely when end is null.
	 */
	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException,
			JSONException {
		List<NameValuePair> defaultPairs = getDefaultPairs(PhotoAlbumApplication
				.getContext());
		defaultPairs.add(new BasicNameValuePair("albumId", albumId));
		defaultPairs.add(new BasicNameValuePair("photoId", photoId));
		defaultPairs.add(new BasicNameValuePair("comment", comment));
		if(end != null) defaultPairs.add(new BasicNameValuePair("end", end));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(defaultPairs,
				"UTF-8");

		return entity;
	}

}
