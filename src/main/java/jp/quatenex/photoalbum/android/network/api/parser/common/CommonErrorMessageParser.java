/*
 * Turns a server reply whose top level holds resultCode and resultMessage into an ErrorMessage,
 * and falls back to a fixed message when the text cannot be parsed as a JSON object.
 */
package jp.quatenex.photoalbum.android.network.api.parser.common;

import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.util.ErrorMessageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonErrorMessageParser {
	private ErrorMessage resultData;

	public CommonErrorMessageParser() {
		resultData = null;
	}

	public ErrorMessage parseJsonData(String jsonString) {
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			resultData = new ErrorMessage();

			resultData.setErrorCode(json.getString("resultCode"));
			resultData.setMessage(json.getString("resultMessage"));
			resultData.setMessageID(ErrorMessageUtil.findMessageID(json.getString("resultCode")));

		} catch (JSONException e) {
			e.printStackTrace();

		} finally {
			// This check covers a parse failure before the ErrorMessage was created; if a key is
			// missing after that point, the partly filled object is returned instead.
			if(resultData == null){
				resultData = new ErrorMessage("Unexpected response from server.");
			}
		}
		return resultData;
	}

}
