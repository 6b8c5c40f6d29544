/*
 * Builds the POST body for /api/album/update/sort/bulk. It sends a single bulk string assembled by
 * the caller, plus an optional end value. The bulk text is passed through untouched, so its format
 * is whatever the caller built. end is added only when it is not null.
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

public class AlbumUpdateSortBulkRequest extends HttpPostCommand {

	private static final String POST_ALBUM_UPDATE_SORT_BULK_URL = "/api/album/update/sort/bulk";

	private String bulk;
	private String end;
	

	public AlbumUpdateSortBulkRequest(String bulk) {
		// bulk is stored as given and is sent even if null.
		this.bulk = bulk;
	}

	public AlbumUpdateSortBulkRequest setEnd(String end) {
		this.end = end;
		return this;
	}

	@Override
	public String getUrlContentString() {
		return POST_ALBUM_UPDATE_SORT_BULK_URL;
	}
	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
		List<NameValuePair> pairs = getDefaultPairs(PhotoAlbumApplication.getContext());
		pairs.add(new BasicNameValuePair("bulk", bulk));
		// An empty end string passes this check and is sent; only null omits it.
		if(end != null) pairs.add(new BasicNameValuePair("end", end));
		
		return new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

}
