/*
 * Base parser for replies whose data object wraps an items array, with results kept in concurrent
 * collections. parseJsonData clears the list, calls extractParams on the whole reply, then maps
 * each element of items through extractItem. An error key goes to ErrorMessageParser, and empty
 * input or bad JSON yields a fixed fallback message.
 */
package jp.quatenex.photoalbum.android.network.api.parser.common;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResultItemArrayTypeParser {
	protected CopyOnWriteArrayList<Object> resultData;
	protected ConcurrentHashMap<String, String> resultParams;
	protected ErrorMessage errorMessage;

	public ResultItemArrayTypeParser() {
		resultData = new CopyOnWriteArrayList<Object>();
		resultParams = new ConcurrentHashMap<String, String>();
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

				// Here data must be a JSON object, and a non-object data value throws and ends in
				// the fallback message. If items is absent or JSON null, the list stays empty and
				// no error is set. If extractItem fails partway, the items added before it stay in
				// resultData.
				if (!json.isNull("data")) {
					// extract params
					extractParams(json);

					// extract data
					if (!json.getJSONObject("data").isNull("items")) {
						JSONArray arr = json.getJSONObject("data").getJSONArray("items");
						JSONObject obj = null;
						for (int i = 0; i < arr.length(); i++) {
							obj = arr.getJSONObject(i);
							resultData.add(extractItem(obj));
						}
					}

				} else if (!json.isNull("error")) {
					errorMessage = new ErrorMessageParser().parseJsonData(jsonString);
				}

			} catch (JSONException e) {
				errorMessage = new ErrorMessage("Unexpected response from server.");
				e.printStackTrace();

			}
		}
	}

	public CopyOnWriteArrayList<Object> getResultData() {
		return resultData;
	}

	public ConcurrentHashMap<String, String> getResultParams() {
		return resultParams;
	}

	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}

	protected abstract Object extractItem(JSONObject obj) throws JSONException;

	protected abstract void extractParams(JSONObject json) throws JSONException;

}
