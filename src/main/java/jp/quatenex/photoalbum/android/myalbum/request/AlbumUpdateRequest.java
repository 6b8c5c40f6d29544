/*
 * Builds the POST body for /api/album/update, which sends an album's id, name, memo, open type and
 * share-user list. The constructor takes all five, and getHttpEntity appends each of them with no
 * check. end is optional and set through a chaining setter. Only end is filtered, with
 * TextUtils.isEmpty, so both null and empty omit it.
 */
package jp.quatenex.photoalbum.android.myalbum.request;

import android.text.TextUtils;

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

public class AlbumUpdateRequest extends HttpPostCommand {
	public static final String ALBUM_UPDATE_URL = "/api/album/update";
	
	private int albumId;
	private String albumName;
	private String memo;
	private int openType;
	private String shareUserList;
	private String end;
	
	
	/**
	 * Every field is taken here, with none of the optional checks used when adding an album.
	 */
	public AlbumUpdateRequest(int albumId, String albumName, String memo,
			int openType, String shareUserList) {
		super();
		this.albumId = albumId;
		this.albumName = albumName;
		this.memo = memo;
		this.openType = openType;
		this.shareUserList = shareUserList;
	}
	public AlbumUpdateRequest setEnd(String end) {
		this.end = end;
		return this;
	}
	
	@Override
	public String getUrlContentString() {
		return ALBUM_UPDATE_URL;
	}
	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
		List<NameValuePair> pairs = getDefaultPairs(PhotoAlbumApplication.getContext());
		pairs.add(new BasicNameValuePair("albumId", albumId + ""));
		// These three strings are added as given, even when null or empty, so the form carries
		// every field name on each update.
		pairs.add(new BasicNameValuePair("albumName", albumName));
		pairs.add(new BasicNameValuePair("memo", memo));
		// openType becomes decimal text, for example 1 becomes "1".
		pairs.add(new BasicNameValuePair("openType", openType + ""));
		pairs.add(new BasicNameValuePair("shareUserList", shareUserList));
		
		if(!TextUtils.isEmpty(end))pairs.add(new BasicNameValuePair("end", end));
		return new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
	}
	
	@Override
	public Boolean isNeedCookies() {
		return true;
	}
	

}
