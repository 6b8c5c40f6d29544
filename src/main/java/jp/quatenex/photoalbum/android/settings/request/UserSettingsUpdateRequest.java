/*
 * Posts one setting change with cookies to the setting update path. The integer type and value
 * become decimal strings appended after the base class's default pairs, and a pause duration
 * string is added only when present. The list is then form-encoded as UTF-8.
 */
package jp.quatenex.photoalbum.android.settings.request;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.network.api.request.common.HttpPostCommand;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

public class UserSettingsUpdateRequest extends HttpPostCommand {

    private static final String POST_USER_SETTINGS_UPDATE_URL = "/api/user/setting/update";

    private int settingType;

    private int settingValue;
    
    private String pushPauseDuration;

    public UserSettingsUpdateRequest(int settingType, int settingValue, String pushPauseDuration) {
        this.settingType = settingType;
        this.settingValue = settingValue;
        this.pushPauseDuration = pushPauseDuration;
    }

    @Override
    public String getUrlContentString() {
        return POST_USER_SETTINGS_UPDATE_URL;
    }

    @Override
    public Boolean isNeedCookies() {
        return true;
    }

    @Override
    public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
        List<NameValuePair> params = getDefaultPairs(PhotoAlbumApplication.getContext());
        // String.valueOf gives plain decimal text, so a type of 2 and a value of -1 are sent as
        // "2" and "-1".
        params.add(new BasicNameValuePair("settingType", String.valueOf(settingType)));
        params.add(new BasicNameValuePair("settingValue", String.valueOf(settingValue)));
        // The duration pair is optional and depends on StringUtils.isNotNull. When it is skipped,
        // the body carries just the defaults plus the two integer pairs.
        if (StringUtils.isNotNull(pushPauseDuration)) {
        	params.add(new BasicNameValuePair("pushPauseDuration", pushPauseDuration));	
        }
        return new UrlEncodedFormEntity(params, HTTP.UTF_8);
    }
}
