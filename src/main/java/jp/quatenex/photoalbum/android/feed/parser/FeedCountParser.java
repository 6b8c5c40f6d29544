/*
 * Turns the feed-count response body into a FeedCount: parseJsonData fills either the result or an
 * ErrorMessage, and the getters are read afterwards. A body with a data object goes through
 * extractItem, and one with an error object goes to ErrorMessageParser. Any JSONException becomes
 * a generic message.
 */
package jp.quatenex.photoalbum.android.feed.parser;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.parser.common.ErrorMessageParser;
import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.model.FeedCount;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedCountParser implements JSONParser {
	private FeedCount feedCountObj;
	private ErrorMessage errorMessage;

	/**
	 * Starts with an empty FeedCount so getResultData never returns null, even when parsing fails
	 * or the body has neither data nor error.
	 */
	public FeedCountParser() {
		feedCountObj = new FeedCount();
		errorMessage = null;
	}

	@Override
	public void parseJsonData(String data) {
		Logger.i(FeedCountParser.class.getSimpleName(), "PostParser : " + data);

		if (!StringUtils.isNotNull(data)) {
			errorMessage = new ErrorMessage("Unexpected response from server.");
		} else {
			try {
				JSONObject jsonObj = new JSONObject(data);

				if (!jsonObj.isNull("data")) {
					JSONObject jsonData = jsonObj.getJSONObject("data");
					feedCountObj = extractItem(jsonData);
				} else if (!jsonObj.isNull("error")) {
					errorMessage = new ErrorMessageParser().parseJsonData(data);
				}
			} catch (JSONException e) {
				errorMessage = new ErrorMessage("Unexpected response from server.");
				e.printStackTrace();
			}
		}
	}

	@Override
	public Object getResultData() {
		return feedCountObj;
	}

	@Override
	public ConcurrentHashMap<String, String> getResultParams() {
		return null;
	}

	@Override
	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Every key is required: a missing or non-numeric value throws JSONException, which
	 * parseJsonData catches, leaving the empty FeedCount from the constructor in place.
	 * lastUserFeedSeq is kept as a string while the other three are ints.
	 */
	public FeedCount extractItem(JSONObject jsonItem) throws JSONException {
		FeedCount returnObj = new FeedCount();

		returnObj.setLastUserFeedSeq(jsonItem.getString("lastUserFeedSeq"));
		returnObj.setFeedCount(jsonItem.getInt("feedCount"));
		returnObj.setLastUserRecommendSeq(jsonItem.getInt("lastUserRecommendSeq"));
		returnObj.setRecommendCount(jsonItem.getInt("recommendCount"));

		return returnObj;
	}

}
