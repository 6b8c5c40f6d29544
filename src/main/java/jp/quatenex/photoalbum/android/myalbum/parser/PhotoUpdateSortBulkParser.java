/*
 * Extracts "updateCount" and "updateDttm" from a photo bulk sort response into a
 * BaseUpdateSortBulk by overriding parseByNormalResponse and getResultData from CommonParser.
 */
package jp.quatenex.photoalbum.android.myalbum.parser;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParser;
import jp.quatenex.photoalbum.android.network.model.BaseUpdateSortBulk;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUpdateSortBulkParser extends CommonParser {
	
	private BaseUpdateSortBulk photoUpdateSortBulk;

	/**
	 * Returns false and builds nothing when "data" is absent or JSON null. When "data" is present,
	 * a missing or mistyped key throws JSONException to the caller instead of returning.
	 */
	@Override
	public boolean parseByNormalResponse(JSONObject obj) throws JSONException {
		
		boolean result = false;
		
		if(!obj.isNull("data")) {
			JSONObject objData = (JSONObject)obj.get("data");
			
			final int updateCount = objData.getInt("updateCount");
			final String updateDttm = objData.getString("updateDttm");			

			photoUpdateSortBulk = new BaseUpdateSortBulk();
			photoUpdateSortBulk.setUpdateCount(updateCount);
			photoUpdateSortBulk.setUpdateDttm(updateDttm);
			
			result = true;
		}
		
		return result;
	}

	@Override
	public Object getResultData() {
		// Null until a parse has found "data".
		return photoUpdateSortBulk;
	}

	@Override
	public ConcurrentHashMap<String, String> getResultParams() {
		return null;
	}

}
