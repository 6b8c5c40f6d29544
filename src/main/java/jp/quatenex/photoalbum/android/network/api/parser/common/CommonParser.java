/*
 * Reads a JSON reply and lets the subclass handle a normal response through parseByNormalResponse.
 * Otherwise it records an ErrorMessage built from resultCode and resultMessage, which
 * getErrorMessage returns once parseJsonData has run.
 */
package jp.quatenex.photoalbum.android.network.api.parser.common;

import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.util.ErrorMessageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommonParser implements JSONParser {
	private ErrorMessage errorMessage;

	@Override
	public void parseJsonData(String jsonString) {

		try {
			JSONObject obj = new JSONObject(jsonString);

			// result data
			if (!parseByNormalResponse(obj)) {
				// A false return means the reply is treated as an error body, so the resultCode
				// and resultMessage keys are read from it.
				errorMessage = new ErrorMessage();
				errorMessage.setErrorCode(obj.getString("resultCode"));
				errorMessage.setMessage(obj.getString("resultMessage"));
				errorMessage.setMessageID(ErrorMessageUtil.findMessageID(obj.getString("resultCode")));

			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception ends here, including a missing key or a failure in the subclass, and
			// an ErrorMessage that was already assigned is kept.
			if (errorMessage == null) {
				errorMessage = new ErrorMessage("Unexpected response from server.");
			}
		}

	}

	/**
	 * Returns true when the subclass accepted the reply as a normal result.
	 */
	protected abstract boolean parseByNormalResponse(JSONObject obj) throws JSONException;

	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}

}
