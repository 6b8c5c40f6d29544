/*
 * Builds the POST body for fetching a page of albums for the user identified by targetUserHash, at
 * /api/album/list. targetUserHash and size are required and always sent. start and orderType use
 * the -1 sentinel and end uses null to mean "omit". The setters return this, so paging options can
 * be chained before getHttpEntity reads them.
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

public class AlbumListRequest extends HttpPostCommand {
	
	private static final int NOT_INITIALIZED = -1;
	public static final String POST_ALBUM_LIST_URL = "/api/album/list";
	
	private String targetUserHash;
	private int start = NOT_INITIALIZED;
	private String end;
	private int size;
	private int orderType = NOT_INITIALIZED;
	
	public AlbumListRequest(String targetUserHash, int size) {
		this.targetUserHash = targetUserHash;
		this.size = size;
	}
	
	public AlbumListRequest setStart(int start) {
		this.start = start;
		return this;
	}

	public AlbumListRequest setEnd(String end) {
		this.end = end;
		return this;
	}
	
	public AlbumListRequest setOrderType(int orderType) {
		this.orderType = orderType;
		return this;
	}

	@Override
	public String getUrlContentString() {
		return POST_ALBUM_LIST_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}
	
	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
		List<NameValuePair> pairs = getDefaultPairs(PhotoAlbumApplication.getContext());
		// targetUserHash is added as given, with no check.
		pairs.add(new BasicNameValuePair("targetUserHash", targetUserHash));
		// start is skipped only when it is exactly -1. A start of 0 is sent as "0".
		if(start != NOT_INITIALIZED)pairs.add(new BasicNameValuePair("start", start + ""));
		// An empty end string passes this null check and is sent.
		if(end != null)pairs.add(new BasicNameValuePair("end", end));
		// size has no sentinel check, so whatever the constructor received is always sent.
		pairs.add(new BasicNameValuePair("size", size + ""));
		if(orderType != NOT_INITIALIZED)pairs.add(new BasicNameValuePair("orderType", orderType + ""));
		
		return new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
	}


}
