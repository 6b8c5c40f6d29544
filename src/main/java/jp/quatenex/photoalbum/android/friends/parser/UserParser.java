package jp.quatenex.photoalbum.android.friends.parser;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.friends.dto.UserExtractor;
import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParser;
import jp.quatenex.photoalbum.android.network.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class UserParser.
 */
public class UserParser extends CommonParser {
    
    /** The user. */
    private User userObj;

    /**
     * Constructor.
     */
    public UserParser() {
        userObj = new User();
    }
    
    /**
     * Parses the user object from a normal response.
     * @return true if the response has data
     */
    protected boolean parseByNormalResponse(JSONObject obj) throws JSONException {
        boolean result = false;
        if (!obj.isNull("data")) {

            JSONObject data = obj.getJSONObject("data");
            UserExtractor userExtractor = new UserExtractor();
            // Replaces the constructor's User. Here "data" is itself a user object, not a list.
            userObj = userExtractor.extractItem(data);

            result = true;
        } 
        return result;
    }


    /**
     * Get Result Data.
     *
     * @return the user object
     */
    public Object getResultData() {
        // Never null. It is an empty User until a parse succeeds.
        return userObj;
    }

    /**
     * Get Result Params.
     *
     * @return always null
     */
    public ConcurrentHashMap<String, String> getResultParams() {
        return null;
    }
}
