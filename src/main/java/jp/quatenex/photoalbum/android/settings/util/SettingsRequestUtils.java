/*
 * Starts the two settings API calls. Each method builds a PhotoAlbumApiClient, sets a response
 * parser, wraps one request in a single named payload and calls execute. It then returns the
 * client, so the caller keeps a handle on it. Reading uses SettingsParser with a SettingsRequest,
 * and updating uses CommonParserImpl with a UserSettingsUpdateRequest.
 */
package jp.quatenex.photoalbum.android.settings.util;

import android.content.Context;

import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParserImpl;
import jp.quatenex.photoalbum.android.settings.parser.SettingsParser;
import jp.quatenex.photoalbum.android.settings.request.SettingsRequest;
import jp.quatenex.photoalbum.android.settings.request.UserSettingsUpdateRequest;

public class SettingsRequestUtils {

    public static final PhotoAlbumApiClient getUserSetting(Context context) {
        PhotoAlbumApiClient apiClient = new PhotoAlbumApiClient(context);
        // The parser is set before execute is called, so the client has it from the start of the
        // request.
        apiClient.setJsonParser(new SettingsParser());

        PhotoAlbumApiPayload[] payloads = new PhotoAlbumApiPayload[] {
                new PhotoAlbumApiPayload("userSetting", new SettingsRequest(context))
        };
        apiClient.execute(payloads);
        return apiClient;
    }

    /**
     * settingType, settingValue and pushPauseDuration go unchanged into UserSettingsUpdateRequest;
     * nothing is checked here.
     */
    public static final PhotoAlbumApiClient updateUserSetting(Context context, int settingType, int settingValue, String pushPauseDuration) {
        PhotoAlbumApiClient apiClient = new PhotoAlbumApiClient(context);
        apiClient.setJsonParser(new CommonParserImpl());

        PhotoAlbumApiPayload[] payloads = new PhotoAlbumApiPayload[] {
                new PhotoAlbumApiPayload("userSettingUpdate", new UserSettingsUpdateRequest(settingType,settingValue,pushPauseDuration))
        };
        apiClient.execute(payloads);

        return apiClient;
    }
}
