/*
 * Base parser for replies whose data key holds a single JSON object. parseJsonData lets the
 * subclass read params from the whole reply, then turns the data object into one result through
 * extractItem. An error key is handed to ErrorMessageParser, and empty input or malformed JSON
 * sets a fixed fallback message.
 */
package jp.quatenex.photoalbum.android.network.api.parser.common;

import java.util.HashMap;

import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResultObjectTypeParser {
	protected Object resultData;
	protected HashMap<String, String> resultParams;
	protected ErrorMessage errorMessage;

	public ResultObjectTypeParser() {
		resultData = null;
		resultParams = new HashMap<String, String>();
		errorMessage = null;
	}

	public void parseJsonData(String jsonString) {
		if (!StringUtils.isNotNull(jsonString)) {
			errorMessage = new ErrorMessage("Unexpected response from server.");

		} else {
			JSONObject json = null;
			JSONObject obj = null;

			try {
				// result data
				json = new JSONObject(jsonString);

				// Unlike the array parsers, resultData is not reset before this check, so a reply
				// carrying only an error leaves an earlier result in place.
				if (!json.isNull("data")) {
					// extract params
					extractParams(json);

					// extract data
					obj = json.getJSONObject("data");
					resultData = extractItem(obj);

				} else if (!json.isNull("error")) {
					errorMessage = new ErrorMessageParser().parseJsonData(jsonString);
				}

			} catch (JSONException e) {
				errorMessage = new ErrorMessage("Unexpected response from server.");
				e.printStackTrace();
			}
		}
	}

	public Object getResultData() {
		return resultData;
	}

	public HashMap<String, String> getResultParams() {
		return resultParams;
	}

	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}

	public abstract Object extractItem(JSONObject obj) throws JSONException;

	protected abstract void extractParams(JSONObject json) throws JSONException;

}
