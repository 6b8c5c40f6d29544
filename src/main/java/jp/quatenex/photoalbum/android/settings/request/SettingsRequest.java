/*
 * Describes a cookie-carrying POST to the user setting path whose form body holds only the default
 * pairs from the HttpPostCommand base, encoded as UTF-8. The base class reads the path, the cookie
 * flag and the entity through the three overrides.
 */
package jp.quatenex.photoalbum.android.settings.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.network.api.request.common.HttpPostCommand;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

public class SettingsRequest extends HttpPostCommand {

    private static final String POST_SETTINGS_URL = "/api/user/setting";

    public SettingsRequest(Context context) {
        
    }

    @Override
    public String getUrlContentString() {
        return POST_SETTINGS_URL;
    }

    @Override
    public Boolean isNeedCookies() {
        return true;
    }

    @Override
    public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
        List<NameValuePair> params = getDefaultPairs(PhotoAlbumApplication.getContext());
        // Nothing is appended, so the body is exactly what getDefaultPairs yields for the
        // application context.
        return new UrlEncodedFormEntity(params, HTTP.UTF_8);
    }

}
