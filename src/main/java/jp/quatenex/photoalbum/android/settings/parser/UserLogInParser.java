/*
 * Parses a login response into a string map. When "data" is present, its invitation count is
 * stored under "invitedCount" in resultParams, which getResultParams returns; getResultData
 * returns null.
 */
package jp.quatenex.photoalbum.android.settings.parser;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLogInParser extends CommonParser {

	/**
	 * Lives as long as the parser, so a later parse overwrites the same "invitedCount" entry and
	 * does not add a new one.
	 */
	protected ConcurrentHashMap<String, String> resultParams = new ConcurrentHashMap<String, String>();

	@Override
	protected boolean parseByNormalResponse(JSONObject json)
			throws JSONException {
		boolean isExtractData = false;
		if (!json.isNull("data")) {
			JSONObject dataObj = json.getJSONObject("data");
			extractParams(dataObj);
			isExtractData = true;
		}
		return isExtractData;
	}

	@Override
	public CopyOnWriteArrayList<?> getResultData() {
		// 사용하지 않음.
		return null;
	}

	@Override
	public ConcurrentHashMap<String, String> getResultParams() {
		return resultParams;
	}

	/**
	 * Uses "invitedCount" if present, otherwise "updateCount", otherwise 0. For example,
	 * {"updateCount":3} stores "3" and {} stores "0", so the key always exists after a successful
	 * call.
	 */
	private void extractParams(JSONObject dataObj) throws JSONException {
		int invitedCount = 0;
		if (dataObj.has("invitedCount")) {
			invitedCount = dataObj.getInt("invitedCount");
		} else if (dataObj.has("updateCount")) {
			invitedCount = dataObj.getInt("updateCount");
		}
		resultParams.put("invitedCount", String.valueOf(invitedCount));
	}
}
