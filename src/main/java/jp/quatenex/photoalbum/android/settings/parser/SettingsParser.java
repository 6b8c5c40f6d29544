/*
 * Parses a settings API response. The parseByNormalResponse override hands the "data" object to
 * SettingsExtractor, and getResultData returns the resulting Setting.
 */
package jp.quatenex.photoalbum.android.settings.parser;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParser;
import jp.quatenex.photoalbum.android.network.model.Setting;
import jp.quatenex.photoalbum.android.settings.dto.SettingsExtractor;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsParser extends CommonParser {

	/**
	 * Starts as an empty Setting, so getResultData returns a non-null object even before a parse
	 * or when "data" is missing.
	 */
	private Setting settingObj = new Setting();

	@Override
	protected boolean parseByNormalResponse(JSONObject json)
			throws JSONException {
		boolean isBind = false;
		// If "data" is missing or null, the method returns false and settingObj keeps its earlier
		// value.
		if (!json.isNull("data")) {
			JSONObject dataObj = json.getJSONObject("data");
			settingObj = new SettingsExtractor().extractItem(dataObj);
			isBind = true;
		}

		return isBind;
	}

	@Override
	public Setting getResultData() {
		return settingObj;
	}

	@Override
	public ConcurrentHashMap<String, String> getResultParams() {
		// 사용하지 않음.
		return null;
	}
}
