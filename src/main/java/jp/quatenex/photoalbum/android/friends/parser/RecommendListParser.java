/*
 * Parses a recommended-user list from a raw response string, handling its own error cases instead
 * of extending CommonParser. parseJsonData fills either recommendListObj or errorMessage.
 * Afterward, callers read getErrorMessage to tell failure from success, and getResultData to get
 * the list.
 */
package jp.quatenex.photoalbum.android.friends.parser;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.parser.common.ErrorMessageParser;
import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.model.Recommend;
import jp.quatenex.photoalbum.android.network.model.UserList;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendListParser implements JSONParser {

    /**
     * Created once and filled in place. When no list is parsed, it stays in its initial state.
     */
    private UserList<Recommend> recommendListObj;

    /**
     * Stays null unless one of the failure branches in parseJsonData sets it.
     */
    private ErrorMessage errorMessage;

    public RecommendListParser() {
        recommendListObj = new UserList<Recommend>();
        errorMessage = null;
    }

    /**
     * parseJsonData.
     *
     * @param response
     *            The JSON String of the recommend list response.
     */
    @Override
    public void parseJsonData(String response) {
        // Logs the entire response body at info level.
        Logger.i(RecommendListParser.class.getSimpleName(), "PostParser : " + response);
        // A response rejected by StringUtils.isNotNull ends parsing here with a generic message
        // and an untouched list.
        if (!StringUtils.isNotNull(response)) {
            errorMessage = new ErrorMessage("Unexpected response from server.");
            return;
        }

        try {
            JSONObject json = new JSONObject(response);
            if (!json.isNull("data")) {

                // The data object is looked up again for each field, and a missing resultList is
                // not an error.
                if (!json.getJSONObject("data").isNull("resultList")) {
                    // hasNext, totalCount and updateCount are all required once resultList exists.
                    // A missing one jumps to the catch below.
                    boolean hasNext = json.getJSONObject("data").getBoolean("hasNext");
                    int totalCount = json.getJSONObject("data").getInt("totalCount");
                    int updateCount = json.getJSONObject("data").getInt("updateCount");

                    recommendListObj.setHasNext(hasNext);
                    recommendListObj.setTotalCount(totalCount);
                    recommendListObj.setUpdateCount(updateCount);

                    JSONArray entries = json.getJSONObject("data").getJSONArray("resultList");
                    ArrayList<Recommend> recommends = new ArrayList<Recommend>();
                    // One Recommend is built for each array element, in array order. If one
                    // element fails, the whole list is dropped.
                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject item = entries.getJSONObject(i);
                        Recommend recommend = extractItem(item);
                        recommends.add(recommend);
                    }
                    recommendListObj.setResultList(recommends);
                }

            } else if (!json.isNull("error")) {
                errorMessage = new ErrorMessageParser().parseJsonData(response);
                return;
            }
        } catch (JSONException e) {
            // Any JSON failure turns into the same generic message. Paging values set before the
            // failure stay on recommendListObj.
            errorMessage = new ErrorMessage("Unexpected response from server.");
            e.printStackTrace();
            return;
        }
    }

    /**
     * getResultData.
     *
     * @return The recommend list object.
     */
    @Override
    public Object getResultData() {
        return recommendListObj;
    }

    /**
     * getResultParams.
     *
     * @return Always null.
     */
    @Override
    public ConcurrentHashMap<String, String> getResultParams() {
        return null;
    }

    /**
     * getErrorMessage.
     *
     * @return The ErrorMessage, or null if none occurred.
     */
    @Override
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    /**
     * Every key is required. userRecommendId and userRecommendSeq are read as longs.
     */
    public Recommend extractItem(JSONObject entry) throws JSONException {
        Recommend recommend = new Recommend();
        recommend.setUserHash(entry.getString("userHash"));
        recommend.setUserNick(entry.getString("userNick"));
        recommend.setDeleteFlag(entry.getInt("deleteFlag"));
        recommend.setImagePath(entry.getString("imagePath"));
        recommend.setRelationType(entry.getInt("relationType"));
        recommend.setUserRecommendId(entry.getLong("userRecommendId"));
        recommend.setUserRecommendSeq(entry.getLong("userRecommendSeq"));

        return recommend;
    }
}
