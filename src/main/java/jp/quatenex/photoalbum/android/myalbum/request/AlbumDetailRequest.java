/*
 * Builds the POST body for /api/album/detail, which covers both an album's photos and its share
 * users. The constructor fixes albumId and the two page sizes. The start position and both order
 * types are optional and default to the -1 sentinel, and photoEnd defaults to null. getHttpEntity
 * passes each int field through addIntIfInitialized and photoEnd through addStringIfInitialized,
 * so only values other than the sentinel or non-empty reach the form.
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

public class AlbumDetailRequest extends HttpPostCommand {
    public final static String ALBUM_DETAIL_URL = "/api/album/detail";

    /**
     * Sentinel meaning "not set". Every int field goes through the same check, so passing -1 for
     * albumId, photoSize or shareUserSize also drops that field from the request.
     */
    private static final int NOT_INITIALIZED = -1;

    private int albumId;
    private int photoStart = NOT_INITIALIZED;
    private String photoEnd = null;
    private int photoSize;
    private int photoOrderType = NOT_INITIALIZED;
    private int shareUserSize;
    private int shareUserOrderType = NOT_INITIALIZED;

    public AlbumDetailRequest(int albumId, int photoSize, int shareUserSize) {
        this.albumId = albumId;
        this.photoSize = photoSize;
        this.shareUserSize = shareUserSize;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    /**
     * Setting photoStart back to -1 removes it from the body again.
     */
    public void setPhotoStart(int photoStart) {
        this.photoStart = photoStart;
    }

    public void setPhotoEnd(String photoEnd) {
        this.photoEnd = photoEnd;
    }

    public void setPhotoSize(int photoSize) {
        this.photoSize = photoSize;
    }

    public void setPhotoOrderType(int photoOrderType) {
        this.photoOrderType = photoOrderType;
    }

    public void setShareUserSize(int shareUserSize) {
        this.shareUserSize = shareUserSize;
    }

    public void setShareUserOrderType(int shareUserOrderType) {
        this.shareUserOrderType = shareUserOrderType;
    }

    @Override
    public String getUrlContentString() {
        return ALBUM_DETAIL_URL;
    }

    @Override
    public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
        List<NameValuePair> pairs = getDefaultPairs(PhotoAlbumApplication.getContext());
        // The order of these calls fixes the order of pairs after the default pairs. For example,
        // albumId 7 with sizes 20 and 10 and nothing else set yields albumId=7, photoSize=20,
        // shareUserSize=10.
        addIntIfInitialized(pairs, "albumId", albumId);
        addIntIfInitialized(pairs, "photoStart", photoStart);
        addStringIfInitialized(pairs, "photoEnd", photoEnd);
        addIntIfInitialized(pairs, "photoSize", photoSize);
        addIntIfInitialized(pairs, "photoOrderType", photoOrderType);
        addIntIfInitialized(pairs, "shareUserSize", shareUserSize);
        addIntIfInitialized(pairs, "shareUserOrderType", shareUserOrderType);

        return new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
    }

    /**
     * Converts value to decimal text by string concatenation. Only the exact value -1 is skipped,
     * so other negative numbers are sent.
     */
    private void addIntIfInitialized(List<NameValuePair> pairs, String name, int value) {
        if (value != NOT_INITIALIZED) {
            pairs.add(new BasicNameValuePair(name, value + ""));
        }
    }

    private void addStringIfInitialized(List<NameValuePair> pairs, String name, String value) {
        // TextUtils.isEmpty treats null and a zero-length string alike, so either one leaves
        // photoEnd out.
        if (!TextUtils.isEmpty(value)) {
            pairs.add(new BasicNameValuePair(name, value));
        }
    }

    @Override
    public Boolean isNeedCookies() {
        return true;
    }

}
