/*
 * Turns a user list response into a UserList of User objects. It reads the paging fields from
 * "data" and then converts each resultList entry with a shared UserExtractor. getResultData
 * returns the same UserList that was filled in.
 */
package jp.quatenex.photoalbum.android.friends.parser;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.friends.dto.UserExtractor;
import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParser;
import jp.quatenex.photoalbum.android.network.model.User;
import jp.quatenex.photoalbum.android.network.model.UserList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class UserListParser.
 */
public class UserListParser extends CommonParser {
    
    /** The user list. */
    private UserList<User> userListObj;


    /**
     * Constructor.
     */
    public UserListParser() {
        userListObj = new UserList<User>();
    }


    /**
     * Parses the user list from a normal response.
     * @return true if the response has data
     */
    protected boolean parseByNormalResponse(JSONObject obj) throws JSONException {
        boolean result = false;
        // Returns true whenever "data" exists, even when resultList is null and the list stays
        // empty.
        if (!obj.isNull("data")) {

            JSONObject data = obj.getJSONObject("data");

            if (!data.isNull("resultList")) {
                // These keys are required once resultList is present. A missing one throws before
                // any entry is read.
                boolean hasNext = data.getBoolean("hasNext");
                int totalCount = data.getInt("totalCount");
                int updateCount = data.getInt("updateCount");

                // Set before the loop, so they stay set even if a later entry throws and
                // setResultList is never reached.
                userListObj.setHasNext(hasNext);
                userListObj.setTotalCount(totalCount);
                userListObj.setUpdateCount(updateCount);

                JSONArray entries = data.getJSONArray("resultList");
                ArrayList<User> users = new ArrayList<User>();
                // One extractor serves every entry. It holds no per-entry state, so reusing it
                // across the loop is fine.
                UserExtractor userExtractor = new UserExtractor();
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject item = entries.getJSONObject(i);
                    // Any required key missing from an entry aborts the whole parse. albumCount
                    // and albumPhotoCount fall back to 0 instead.
                    User user = userExtractor.extractItem(item);
                    users.add(user);
                }
                // Replaces the list only after every entry has parsed. For example, two valid
                // entries give a list of two Users.
                userListObj.setResultList(users);
            }

            result = true;
        }
        return result;
    }


    /**
     * Get Result Data.
     *
     * @return the user list object
     */
    public Object getResultData() {
        return userListObj;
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
