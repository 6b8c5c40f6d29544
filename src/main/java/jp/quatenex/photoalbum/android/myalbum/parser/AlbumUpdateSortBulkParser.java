/*
 * Parses the response to a bulk album sort update into a BaseUpdateSortBulk that holds
 * "updateCount" and "updateDttm" from "data". parseJsonData must run first. It leaves either the
 * result or an ErrorMessage in fields, which the getters return unchanged.
 */
package jp.quatenex.photoalbum.android.myalbum.parser;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.exception.PhotoAlbumException;
import jp.quatenex.photoalbum.android.network.model.BaseUpdateSortBulk;
import jp.quatenex.photoalbum.android.network.util.ErrorMessageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumUpdateSortBulkParser implements JSONParser {

    private BaseUpdateSortBulk albumUpdateSortBulkObj;
    private ErrorMessage errorMessage;

	@Override
	public void parseJsonData(String jsonData) {
		 try {

			 Logger.d("AlbumUpdateSortBulkParser jsonData = ", jsonData);

			 JSONObject obj = new JSONObject(jsonData);

			 // Checked before "data" is touched, so a PhotoAlbumException from here leaves the
			 // result null and is recorded below.
			 if (ErrorMessageUtil.throwErrorMessageIfNeeded(obj)) {
	                // TODO: to check if necessary when get response success.
			  }

			 JSONObject objData = (JSONObject)obj.get("data");

			 // If either key is missing or can't be read as its type, JSONException is thrown
			 // before the result object is made.
			 final int updateCount = objData.getInt("updateCount");
			 final String updateDttm = objData.getString("updateDttm");

			 albumUpdateSortBulkObj = new BaseUpdateSortBulk();
			 albumUpdateSortBulkObj.setUpdateCount(updateCount);
			 albumUpdateSortBulkObj.setUpdateDttm(updateDttm);

	        } catch (JSONException e) {
	        	e.printStackTrace();
	            // Both catch branches print the trace and keep only the exception's message.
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
		return albumUpdateSortBulkObj;
	}

	@Override
	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}
}
