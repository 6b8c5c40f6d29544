/*
 * Reads an album update response and copies "updateCount" and "updateDttm" from its "data" object
 * into an AlbumUpdate. parseJsonData fills in either that result or an ErrorMessage, and the
 * getters only return what it left; both are null before it runs.
 */
package jp.quatenex.photoalbum.android.myalbum.parser;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.exception.PhotoAlbumException;
import jp.quatenex.photoalbum.android.network.model.AlbumUpdate;
import jp.quatenex.photoalbum.android.network.util.ErrorMessageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumUpdateParser implements JSONParser {

    private AlbumUpdate albumUpdateObj;
    private ErrorMessage errorMessage;
    
    public AlbumUpdateParser() { }

    @Override
    public void parseJsonData(String jsonString) {
    	
        try {

        	JSONObject obj = new JSONObject(jsonString);
        	
        	// A PhotoAlbumException thrown here skips the rest of parsing and becomes errorMessage
        	// below.
        	if (ErrorMessageUtil.throwErrorMessageIfNeeded(obj)) {
                // TODO: to check if necessary when get response success.
            }

            // A missing "data", "updateCount" or "updateDttm" throws JSONException before
            // albumUpdateObj exists, so the result stays null and errorMessage is set.
            JSONObject objData = (JSONObject)obj.get("data");

            final int updateCount = objData.getInt("updateCount");
            final String updateDttm = objData.getString("updateDttm");

            albumUpdateObj = new AlbumUpdate();
            albumUpdateObj.setUpdateCount(updateCount);
            albumUpdateObj.setUpdateDttm(updateDttm);
            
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
		return albumUpdateObj;
	}

	@Override
	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}
}
