/*
 * Builds the POST body for /api/photo/update/sort/bulk, sending an album id and a caller-built
 * bulk string along with the default pairs. Both values are fixed in the constructor. There are no
 * setters and nothing is optional.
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

public class PhotoUpdateSortBulkRequest extends HttpPostCommand {
	
	public static final String POST_PHOTO_UPDATE_SORT_BULK_URL = "/api/photo/update/sort/bulk";

	/**
	 * Held as a long, unlike the int ids in the sibling requests. String.valueOf turns it into
	 * decimal text.
	 */
	private long albumId;
	private String bulk;
	

	public PhotoUpdateSortBulkRequest(long albumId, String bulk) {
		this.albumId = albumId;
		this.bulk = bulk;
	}

	@Override
	public String getUrlContentString() {
		return POST_PHOTO_UPDATE_SORT_BULK_URL;
	}
	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
		List<NameValuePair> pairs = getDefaultPairs(PhotoAlbumApplication.getContext());
		pairs.add(new BasicNameValuePair("albumId", String.valueOf(albumId)));
		// bulk is sent exactly as the caller built it, with no validation or null check here.
		pairs.add(new BasicNameValuePair("bulk", bulk));
		
		return new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

}
