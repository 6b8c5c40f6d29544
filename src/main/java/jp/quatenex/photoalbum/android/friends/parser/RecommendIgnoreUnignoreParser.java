/*
 * Checks the response of an ignore or unignore call for a recommended user. It reports success
 * only by whether "data" is present and returns no payload.
 */
package jp.quatenex.photoalbum.android.friends.parser;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class RecommendIgnoreUnignoreParser.
 */
public class RecommendIgnoreUnignoreParser extends CommonParser {

    /*
     * (non-Javadoc)
     * @see
     * jp.quatenex.photoalbum.android.network.api.parser.common.CommonParser#parseByNormalResponse
     * (org.json.JSONObject)
     */
    protected boolean parseByNormalResponse(JSONObject obj) throws JSONException {
        // The contents of "data" are never read. Only whether it exists decides the result.
        boolean result = false;
        if (!obj.isNull("data")) {
            result = true;
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser#getResultParams()
     */
    public ConcurrentHashMap<String, String> getResultParams() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser#getResultData()
     */
    public Object getResultData() {
        // This call has no result object, so callers get null.
        return null;
    }
}
