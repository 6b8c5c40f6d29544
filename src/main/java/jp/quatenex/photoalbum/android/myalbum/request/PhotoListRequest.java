/*
 * Builds the POST body for paging through an album's photos at /api/photo/list. albumId and size
 * are always sent. nextId, previousId and orderType start at the -1 sentinel and are added only
 * after a chaining setter gives them another value. nextId and previousId are independent, so
 * setting both sends both.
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

public class PhotoListRequest extends HttpPostCommand {

	private static final int NOT_INITIALIZED = -1;
	private static final String POST_PHOTO_LIST_URL = "/api/photo/list";
	
	
	/**
	 * albumId and size start at the sentinel but the constructor always overwrites them.
	 * getHttpEntity sends them without a sentinel check, so -1 for either is still sent.
	 */
	private int albumId = NOT_INITIALIZED;
	private int nextId = NOT_INITIALIZED;
	private int previousId = NOT_INITIALIZED;
	private int size = NOT_INITIALIZED;
	private int orderType = NOT_INITIALIZED;
	
	public PhotoListRequest(int albumId, int size) {
		this.albumId = albumId;
		this.size = size;
	}

	public PhotoListRequest setNextId(int nextId) {
		this.nextId = nextId;
		return this;
	}

	public PhotoListRequest setPreviousId(int previousId) {
		this.previousId = previousId;
		return this;
	}

	public PhotoListRequest setOrderType(int orderType) {
		this.orderType = orderType;
		return this;
	}

	@Override
	public String getUrlContentString() {
		return POST_PHOTO_LIST_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
		List<NameValuePair> pairs = getDefaultPairs(PhotoAlbumApplication.getContext());
		pairs.add(new BasicNameValuePair("albumId", albumId + ""));
		// For example, album 3 with size 20 and nextId 55 gives albumId=3, nextId=55, size=20
		// after the default pairs, in that order.
		if(nextId != NOT_INITIALIZED) pairs.add(new BasicNameValuePair("nextId", nextId + ""));
		if(previousId != NOT_INITIALIZED) pairs.add(new BasicNameValuePair("previousId", previousId + ""));
		pairs.add(new BasicNameValuePair("size", size + ""));
		if(orderType != NOT_INITIALIZED) pairs.add(new BasicNameValuePair("orderType", orderType + ""));
		
		return new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
	}
}
