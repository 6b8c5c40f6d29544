/*
 * Handles the reply to an album visitor update, which yields no data. parseJsonData only builds
 * the JSON object and passes it to ErrorMessageUtil. Both catches discard the exception without
 * touching any field, so getResultData and getResultParams return null, and getErrorMessage
 * returns null whatever the input.
 */
package jp.quatenex.photoalbum.android.myalbum.parser;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.exception.PhotoAlbumException;
import jp.quatenex.photoalbum.android.network.util.ErrorMessageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumUpdateVisitorParser implements JSONParser {

    private static final String TAG = "AlbumUpdateVisitorParser";

    private ErrorMessage errorMessage = null;

    @Override
    public void parseJsonData(String jsonString) {
        // Logged before the try, so the raw string is logged even when it is not valid JSON.
        Logger.d(TAG, "jsonString = " + jsonString);

        try {
            JSONObject obj = new JSONObject(jsonString);

            // Any PhotoAlbumException from this call falls into the empty catch below and leaves
            // no trace in this parser.
            if (ErrorMessageUtil.throwErrorMessageIfNeeded(obj)) {
                // TODO: to check if necessary when get response success.
            }
        } catch (JSONException e) {/* do nothing */
        } catch (PhotoAlbumException e) {/* do nothing */
        }
    }

    @Override
    public ConcurrentHashMap<String, String> getResultParams() {
        return null;
    }

    @Override
    public Object getResultData() {
        return null;
    }

    @Override
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }
}
