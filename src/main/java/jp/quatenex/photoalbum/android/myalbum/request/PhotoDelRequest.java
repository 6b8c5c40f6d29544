/*
 * Builds the POST body for deleting one photo from an album at /api/photo/del. albumId and photoId
 * are fixed by the constructor and always sent. end is optional and set through a void setter,
 * which cannot be chained the way the sibling requests' setters can.
 */
package jp.quatenex.photoalbum.android.myalbum.request;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.request.common.HttpPostCommand;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

public class PhotoDelRequest extends HttpPostCommand {

	private static final String TAG = PhotoDelRequest.class.getSimpleName();
	private static final String PHOTO_DEL_URL = "/api/photo/del";
	private String end;
	private int albumId;
	private int photoId;

	public PhotoDelRequest(int albumId, int photoId) {
		this.albumId = albumId;
		this.photoId = photoId;
	}

	/**
	 * Must be called before getHttpEntity for end to be included. Null leaves it out.
	 */
	public void setEnd(String end) {
		this.end = end;
	}

	@Override
	public String getUrlContentString() {
		return PHOTO_DEL_URL;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
		List<NameValuePair> pairs = getDefaultPairs(PhotoAlbumApplication.getContext());
		pairs.add(new BasicNameValuePair("albumId", albumId + ""));
		pairs.add(new BasicNameValuePair("photoId", photoId + ""));
		// Logs the two ids after they are added; end is not part of the log line.
		Logger.d(TAG, "getHttpEntity() : albumId="+albumId+", photoId="+photoId);
		// Only null omits end; an empty string is sent.
		if(end != null) pairs.add(new BasicNameValuePair("end", end));
		
		return new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

}
