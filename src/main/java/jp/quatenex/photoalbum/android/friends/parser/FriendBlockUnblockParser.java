/*
 * Reads the number of rows changed by a block or unblock call from data.updateRows and returns it
 * boxed as an Integer.
 */
package jp.quatenex.photoalbum.android.friends.parser;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendBlockUnblockParser extends CommonParser {

    private int updateRows;
    
    protected boolean parseByNormalResponse(JSONObject obj) throws JSONException {
        if (!obj.isNull("data")) {
            JSONObject data = (JSONObject) obj.get("data");
            // When updateRows is missing, the field keeps its earlier value (0 on a fresh parser),
            // and the method still returns true because "data" was present.
            if(!data.isNull("updateRows")) {
                updateRows = data.getInt("updateRows");
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public ConcurrentHashMap<String, String> getResultParams() {
        return null;
    }

    @Override
    public Object getResultData() {
        return updateRows;
    }
}
