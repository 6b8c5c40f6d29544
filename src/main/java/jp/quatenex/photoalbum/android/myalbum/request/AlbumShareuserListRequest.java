/*
 * Builds the POST body listing the users an album is shared with, at /api/album/shareuser/list.
 * albumId and size come from the constructor, can be replaced through chaining setters, and are
 * always sent. start and orderType default to the -1 sentinel and are added only after being set
 * to another value. This request has no end field.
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

public class AlbumShareuserListRequest extends HttpPostCommand {

	/**
	 * -1 marks start and orderType as unset. Setting either back to -1 drops it from the body.
	 */
	private static final int NOT_INITIALIZED = -1;
	public static final String POST_ALBUM_SHAREUSER_LIST_URL = "/api/album/shareuser/list";
	
	
	private int albumId;
	private int start = NOT_INITIALIZED;
	private int size;
	private int orderType = NOT_INITIALIZED;
	

	public AlbumShareuserListRequest(int albumId, int size) {
		this.albumId = albumId;
		this.size = size;
	}

	public AlbumShareuserListRequest setAlbumId(int albumId) {
		this.albumId = albumId;
		return this;
	}

	public AlbumShareuserListRequest setStart(int start) {
		this.start = start;
		return this;
	}

	/**
	 * Accepts any int, including -1. size is always sent because it has no sentinel check.
	 */
	public AlbumShareuserListRequest setSize(int size) {
		this.size = size;
		return this;
	}

	public AlbumShareuserListRequest setOrderType(int orderType) {
		this.orderType = orderType;
		return this;
	}

	@Override
	public String getUrlContentString() {
		return POST_ALBUM_SHAREUSER_LIST_URL;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
		List<NameValuePair> pairs = getDefaultPairs(PhotoAlbumApplication.getContext());
		// Values become decimal text by concatenation with an empty string, for example albumId 12
		// and size 30 give "12" and "30".
		pairs.add(new BasicNameValuePair("albumId", albumId + ""));
		if(start != NOT_INITIALIZED)pairs.add(new BasicNameValuePair("start", start + ""));
		pairs.add(new BasicNameValuePair("size", size + ""));
		if(orderType != NOT_INITIALIZED)pairs.add(new BasicNameValuePair("orderType", orderType + ""));
		
		return new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

}
