/*
 * Reads the result of an add-friend call: the "data" value, read as a string, is kept as the added
 * user's hash and returned by getResultData.
 */
package jp.quatenex.photoalbum.android.friends.parser;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendAddParser extends CommonParser {
    
    private String addedUserHash;
    
    protected boolean parseByNormalResponse(JSONObject obj) throws JSONException {
        boolean result = false;
        // isNull is true for both a missing key and JSON null. In either case the method returns
        // false and the hash stays null.
        if (!obj.isNull("data")) {
            addedUserHash = obj.getString("data");
            result = true;
        } 
        return result;
    }
    
    @Override
    public ConcurrentHashMap<String, String> getResultParams() {
        
        return null;
    }

    @Override
    public Object getResultData() {
        
        return addedUserHash;
    }
}
