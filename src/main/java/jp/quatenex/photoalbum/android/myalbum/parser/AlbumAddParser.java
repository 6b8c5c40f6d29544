/*
 * Turns the server's reply to an album creation into an Album with the new id, sort number and
 * update timestamp, or into an ErrorMessage. parseJsonData must run first. getResultData always
 * hands back the same Album, which is filled only when the reply has a non-null "data" object. A
 * reply with neither "data" nor "error" leaves the Album unfilled and the error null.
 */
package jp.quatenex.photoalbum.android.myalbum.parser;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.parser.common.ErrorMessageParser;
import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumAddParser implements JSONParser {
    
    private Album album = new Album();
    protected Object resultData = new Object();
    private ErrorMessage errorMessage = null;

    @Override
    public void parseJsonData(String jsonMessage) {
        Logger.i(AlbumAddParser.class.getSimpleName(), "PostParser : " + jsonMessage);
        
        // A message that StringUtils.isNotNull rejects never reaches the JSON parser and is
        // reported as an unexpected response.
        if (!StringUtils.isNotNull(jsonMessage)) {
            this.errorMessage = new ErrorMessage("Unexpected response from server.");
        } else {
            try {
                JSONObject jsonResult = new JSONObject(jsonMessage);
                // "data" is checked before "error", so a reply that carries both is treated as a
                // success.
                if (!jsonResult.isNull("data")) {
                    extractParams(jsonResult);
                } else if (!jsonResult.isNull("error")) {
                    this.errorMessage = new ErrorMessageParser().parseJsonData(jsonMessage);
                }
            } catch (JSONException e) {
                this.errorMessage = new ErrorMessage("Unexpected response from server.");
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object getResultData() {
        return album;
    }
    
    @Override
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }
    
    private void extractParams(JSONObject jsonResult) throws JSONException {
        Logger.d(AlbumAddParser.class.getSimpleName(), jsonResult.toString());
        // All three values are read before the Album is touched, so a missing or mistyped field
        // throws JSONException and leaves the Album unchanged.
        int albumId = jsonResult.getJSONObject("data").getInt("albumId");
        int sortNo = jsonResult.getJSONObject("data").getInt("sortNo");
        String updateDttm = jsonResult.getJSONObject("data").getString("updateDttm");
        album.setAlbumId(albumId);
        album.setSortNo(sortNo);
        album.setUpdateDttm(updateDttm);
    }
    
    @Override
    public ConcurrentHashMap<String, String> getResultParams() {
        return null;
    }
}
