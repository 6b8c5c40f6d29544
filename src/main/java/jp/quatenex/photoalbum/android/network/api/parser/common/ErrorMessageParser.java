/*
 * Reads the nested error object of a server reply into an ErrorMessage, taking its code and msg. A
 * reply without that object, or with unreadable JSON, yields a fixed fallback message.
 */
package jp.quatenex.photoalbum.android.network.api.parser.common;

import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.util.ErrorMessageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorMessageParser {
	private ErrorMessage resultData;

	public ErrorMessageParser() {
		resultData = null;
	}

	/**
	 * Both keys are required; a missing one throws, resultData is left unassigned, and the finally
	 * block in parseJsonData then supplies the fallback.
	 */
	private ErrorMessage extractItem(JSONObject obj) throws JSONException {
		ErrorMessage item = new ErrorMessage();

		item.setErrorCode(obj.getString("code"));
		item.setMessage(obj.getString("msg"));
		item.setMessageID(ErrorMessageUtil.findMessageID(obj.getString("code")));

		return item;

	}

	public ErrorMessage parseJsonData(String jsonString) {
		JSONObject json;
		try {
			json = new JSONObject(jsonString);

			if (!json.isNull("error")) {

				JSONObject curJson = json.getJSONObject("error");
				resultData = extractItem(curJson);
			}

		} catch (JSONException e) {
			e.printStackTrace();

		} finally {
			if (resultData == null) {
				resultData = new ErrorMessage("Unexpected response from server.");
			}
		}
		return resultData;
	}

}
