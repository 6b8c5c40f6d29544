/*
 * Builds the form-encoded POST body for creating an album at /api/album/add. The constructor
 * captures all five values. getHttpEntity later starts from the base class's default pairs and
 * appends albumName and openType unconditionally. It adds memo, shareUserList and end only when
 * StringUtils.isNotNull accepts them, then encodes everything as UTF-8.
 */
package jp.quatenex.photoalbum.android.myalbum.request;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.request.common.HttpPostCommand;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

public class AlbumAddRequest extends HttpPostCommand {

	private static final String ALBUM_ADD_URL = "/api/album/add";
	
	private String albumName;
	private String memo;
	private int openType;
	private String shareUserList;
	private String end;
	
	public AlbumAddRequest(String albumName, String memo, int openType, String shareUserList, String end) {
		this.albumName = albumName;
		this.memo = memo;
		this.openType = openType;
		this.shareUserList = shareUserList;
		this.end = end;
		
	}
	
	@Override
	public String getUrlContentString() {
		// Logs the path on every call before returning it.
		Logger.i(AlbumAddRequest.class.getSimpleName(), ALBUM_ADD_URL);
		return ALBUM_ADD_URL;
	}

	@Override
	public Boolean isNeedCookies() {
		return true;
	}

	@Override
	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
		List<NameValuePair> pairs = getDefaultPairs(PhotoAlbumApplication.getContext());
		// albumName is appended without any check, unlike the optional fields below.
		pairs.add(new BasicNameValuePair("albumName", albumName));
		if(StringUtils.isNotNull(memo))
			pairs.add(new BasicNameValuePair("memo", memo));
		// openType is always sent as its decimal text, for example 2 becomes "2". There is no
		// sentinel for leaving it out.
		pairs.add(new BasicNameValuePair("openType", String.valueOf(openType)));
		if(StringUtils.isNotNull(shareUserList))
			pairs.add(new BasicNameValuePair("shareUserList", shareUserList));
		if(StringUtils.isNotNull(end))
			pairs.add(new BasicNameValuePair("end", end));
		
		return new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
	}

}
