/*
 * Sends a profile update as a cookie-carrying form POST. The image path and description given to
 * the constructor are appended to the base class's default pairs. The whole list is written to the
 * info log and then encoded as UTF-8 form data.
 */
package jp.quatenex.photoalbum.android.settings.request;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.request.common.HttpPostCommand;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

public class UserProfileUpdateRequest extends HttpPostCommand {

    private static final String POST_USER_PROFILE_UPDATE_URL = "/api/user/profile/update";

    private String imagePath;

    private String description;

    public UserProfileUpdateRequest(String imagePath, String description) {
        this.imagePath = imagePath;
        this.description = description;
    }

    @Override
    public String getUrlContentString() {
        return POST_USER_PROFILE_UPDATE_URL;
    }

    @Override
    public Boolean isNeedCookies() {
        return true;
    }

    @Override
    public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
        List<NameValuePair> params = getDefaultPairs(PhotoAlbumApplication.getContext());
        // There is no null or empty check, so both pairs are appended on every call and an empty
        // description is sent as an empty field.
        params.add(new BasicNameValuePair("imagePath", imagePath));
        params.add(new BasicNameValuePair("description", description));
        // The log line comes from the list's toString, so it shows every pair, the default ones
        // included, just before encoding.
        Logger.i(UserProfileUpdateRequest.class.getSimpleName(), "UserProfileUpdateRequest.. " + params.toString());
        return new UrlEncodedFormEntity(params, HTTP.UTF_8);
    }
}
