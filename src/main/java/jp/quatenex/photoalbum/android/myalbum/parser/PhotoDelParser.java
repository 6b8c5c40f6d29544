/*
 * Parses a photo delete response into a PhotoDel that carries "updateCount" and "updateDttm" from
 * "data". parseJsonData sets either that object or an ErrorMessage. The getters only return
 * fields, so they reflect the last parse on this instance and are null before any parse.
 */
package jp.quatenex.photoalbum.android.myalbum.parser;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.exception.PhotoAlbumException;
import jp.quatenex.photoalbum.android.network.model.PhotoDel;
import jp.quatenex.photoalbum.android.network.util.ErrorMessageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoDelParser implements JSONParser {
    
	private static final String TAG = "PhotoDelParser";
	
    private PhotoDel photoDelObj;
    private ErrorMessage errorMessage;

    public PhotoDelParser() { }

    @Override
    public void parseJsonData(String jsonString) {

        try {

        	// Logs the raw response before parsing, so malformed input is still logged.
        	Logger.d(TAG, "jsonString=" + jsonString);

        	JSONObject obj = new JSONObject(jsonString);

            // Runs ahead of reading "data", so a PhotoAlbumException here skips building
            // photoDelObj.
            if (ErrorMessageUtil.throwErrorMessageIfNeeded(obj)) {
                // TODO: to check if necessary when get response success.
            }

        	// A missing "data", "updateCount" or "updateDttm" throws JSONException, which leaves
        	// photoDelObj null and sets errorMessage.
        	JSONObject objData = (JSONObject)obj.get("data");

            final int updateCount = objData.getInt("updateCount");
            final String updateDttm = objData.getString("updateDttm");

            photoDelObj = new PhotoDel();
            photoDelObj.setUpdateCount(updateCount);
            photoDelObj.setUpdateDttm(updateDttm);

        } catch (JSONException e) {
        	e.printStackTrace();
        	errorMessage = new ErrorMessage(e.getMessage());
        } catch (PhotoAlbumException e) {
        	e.printStackTrace();
            errorMessage = new ErrorMessage(e.getMessage());
        }
    }

	@Override
	public ConcurrentHashMap<String, String> getResultParams() {
		// This response has no key/value results, so null is returned.
		return null;
	}

	@Override
	public Object getResultData() {
		return photoDelObj;
	}

	@Override
	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}
}
