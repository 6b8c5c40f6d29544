/*
 * Builds the POST body for deleting one album at /api/album/del. The id comes from the constructor
 * and may be replaced through a chaining setter, and end is optional. Both are read only when
 * getHttpEntity runs, so setters take effect only if called before the entity is built.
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

public class AlbumDelRequest extends HttpPostCommand {

    private static final String ALBUM_DEL_URL = "/api/album/del";

    private int albumId;
    private String end;

    public AlbumDelRequest(int albumId) {
	super();
	this.albumId = albumId;
    }

    public int getAlbumId() {
	return albumId;
    }

    /**
     * Returns this so calls can be chained onto the constructor, for example new
     * AlbumDelRequest(5).setEnd(x).
     */
    public AlbumDelRequest setAlbumId(int albumId) {
	this.albumId = albumId;
	return this;
    }

    public String getEnd() {
	return end;
    }

    public AlbumDelRequest setEnd(String end) {
	this.end = end;
	return this;
    }

    @Override
    public String getUrlContentString() {
	return ALBUM_DEL_URL;
    }

    @Override
    public Boolean isNeedCookies() {
	return true;
    }

    @Override
    public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
	List<NameValuePair> pairs = getDefaultPairs(PhotoAlbumApplication.getContext());
	// albumId is always sent, concatenated with an empty string to form its decimal text.
	pairs.add(new BasicNameValuePair("albumId", albumId + ""));
	// end is checked only for null, so an empty string is still sent as an empty end field.
	if (end != null) {
	    pairs.add(new BasicNameValuePair("end", end));
	}
	return new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
    }

}
