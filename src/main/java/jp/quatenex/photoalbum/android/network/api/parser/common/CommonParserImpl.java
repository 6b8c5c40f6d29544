/*
 * A minimal CommonParser that only checks for a data key and keeps no result data or params.
 */
package jp.quatenex.photoalbum.android.network.api.parser.common;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonParserImpl extends CommonParser {

	@Override
	protected boolean parseByNormalResponse(JSONObject obj) throws JSONException {
		// A missing or JSON-null data key sends the reply down the error path.
		return !obj.isNull("data");
	}

	@Override
	public ConcurrentHashMap<String, String> getResultParams() {
		return null;
	}

	@Override
	public Object getResultData() {
		return null;
	}

}
