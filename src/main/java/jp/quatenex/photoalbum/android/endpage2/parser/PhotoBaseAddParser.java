/*
 * Shared parser for responses that carry feedbackId, updateCount and updateDttm. On success it
 * stores all three as strings in resultParams; otherwise it fills errorMessage. Callers read the
 * outcome through getResultParams and getErrorMessage, and getResultData always returns null.
 */
package jp.quatenex.photoalbum.android.endpage2.parser;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.quatenex.photoalbum.android.network.api.parser.common.CommonErrorMessageParser;
import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoBaseAddParser implements JSONParser {

	/**
	 * Never cleared, so a reused parser keeps keys from an earlier response alongside the new
	 * ones.
	 */
	protected ConcurrentHashMap<String, String> resultParams = new ConcurrentHashMap<String, String>();
	protected ErrorMessage errorMessage 			= null;


	@Override
	public void parseJsonData(String jsonString) {

		if (!StringUtils.isNotNull(jsonString)) {
			errorMessage = new ErrorMessage("Unexpected response from server.");
		} else {
			try {
				JSONObject json = new JSONObject(jsonString);
				// A present data object counts as success. When data is missing or null, the whole
				// string goes to CommonErrorMessageParser to build the server's own error.
				if (!json.isNull("data")) {
					extractParams(json);
				} else {
					errorMessage = new CommonErrorMessageParser().parseJsonData(jsonString);
				}
			} catch (JSONException e) {
				errorMessage = new ErrorMessage("Unexpected response from server.");
				e.printStackTrace();
			}
		}

	}

	/**
	 * get Result data
	 *
	 * @return always null; results are in the result params
	 */
	@Override
	public CopyOnWriteArrayList<?> getResultData() {
		return null;
	}

	@Override
	public ConcurrentHashMap<String, String> getResultParams() {
		return resultParams;
	}

	// extracts feedback params
	private void extractParams(JSONObject json) throws JSONException {
		// Numbers are stored as decimal strings, so feedbackId 42 becomes "42". All three reads
		// happen before any put, so a missing key adds nothing to the map, and the caught
		// JSONException sets the generic message.
		int feedbackId 	= json.getJSONObject("data").getInt("feedbackId");
		int updateCount = json.getJSONObject("data").getInt("updateCount");
		String updatedDttm = json.getJSONObject("data").getString("updateDttm");

		resultParams.put("feedbackId",	String.valueOf(feedbackId));
		resultParams.put("updateCount",	String.valueOf(updateCount));
		resultParams.put("updateDttm",	updatedDttm);
	}

	@Override
	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}

}
