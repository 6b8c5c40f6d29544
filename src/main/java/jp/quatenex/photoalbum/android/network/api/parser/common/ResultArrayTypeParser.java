/*
 * Base parser for replies whose data key holds a JSON array. parseJsonData clears the previous
 * list, lets the subclass read params from the whole reply, then converts each array element with
 * extractItem. An error key is handed to ErrorMessageParser, and empty input or malformed JSON
 * sets a fixed fallback message. Callers read the outcome through the getters afterwards.
 */
package jp.quatenex.photoalbum.android.network.api.parser.common;

import java.util.ArrayList;
import java.util.HashMap;

import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResultArrayTypeParser {
	protected ArrayList<Object> resultData;
	protected HashMap<String, String> resultParams;
	protected ErrorMessage errorMessage;

	public ResultArrayTypeParser() {
		resultData = new ArrayList<Object>();
		resultParams = new HashMap<String, String>();
		errorMessage = null;
	}

	public void parseJsonData(String jsonString) {
		if (!StringUtils.isNotNull(jsonString)) {
			errorMessage = new ErrorMessage("Unexpected response from server.");

		} else {
			JSONObject json = null;

			try {
				// result data
				resultData.clear();
				json = new JSONObject(jsonString);

				// Data is checked before error, so a reply holding both keys is treated as a
				// success. If neither key is present, the list stays empty and errorMessage is
				// left unchanged.
				if (!json.isNull("data")) {
					// extract params
					extractParams(json);

					// extract data
					JSONArray arr = json.getJSONArray("data");
					JSONObject obj = null;
					for (int i = 0; i < arr.length(); i++) {
						obj = arr.getJSONObject(i);
						resultData.add(extractItem(obj));
					}

				} else if (!json.isNull("error")) {
					errorMessage = new ErrorMessageParser().parseJsonData(jsonString);
				}

			} catch (JSONException e) {
				e.printStackTrace();

				// If extractItem fails on element k, the elements before k stay in resultData
				// alongside this fallback message.
				errorMessage = new ErrorMessage("Unexpected response from server.");
			}
		}

	}

	public ArrayList<Object> getResultData() {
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
