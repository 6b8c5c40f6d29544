/*
 * Turns a friend list response into a UserList of Friend objects. parseByNormalResponse reads the
 * paging fields (hasNext, totalCount, updateCount) from "data" and then builds one Friend for each
 * resultList entry with extractItem. getResultData hands back the same UserList that was filled
 * in.
 */
package jp.quatenex.photoalbum.android.friends.parser;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParser;
import jp.quatenex.photoalbum.android.network.model.Friend;
import jp.quatenex.photoalbum.android.network.model.UserList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListParser extends CommonParser {
    private static final String TAG = FriendListParser.class.getSimpleName();
    
    /**
     * Created once in the constructor and filled in place, so parsing twice with the same parser
     * overwrites its fields.
     */
    private UserList<Friend> friendListObj;
    
    /** Constructor. */
    public FriendListParser() {
        friendListObj = new UserList<Friend>();
    }
    
  /**
   * Parses the friend list from a normal response.
   * @param obj The JSON object of the response.
   */
    protected boolean parseByNormalResponse(JSONObject obj) throws JSONException {
        boolean result = false;
        // The method returns true whenever "data" is present, even if resultList is null. In that
        // case the UserList keeps its initial state.
        if (!obj.isNull("data")) {

            JSONObject data = obj.getJSONObject("data");

            if (!data.isNull("resultList")) {
                // All three paging keys must be present when resultList is, or getBoolean or
                // getInt throws.
                boolean hasNext = data.getBoolean("hasNext");
                int totalCount = data.getInt("totalCount");
                int updateCount = data.getInt("updateCount");

                // The paging values are set before the loop. If an entry fails to parse, these are
                // already stored but setResultList is never called.
                friendListObj.setHasNext(hasNext);
                friendListObj.setTotalCount(totalCount);
                friendListObj.setUpdateCount(updateCount);

                JSONArray entries = data.getJSONArray("resultList");
                ArrayList<Friend> friends = new ArrayList<Friend>();
                // Order follows the JSON array. For example, three entries give a list of three
                // Friends in the same order.
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject item = entries.getJSONObject(i);
                    Friend friend = extractItem(item);
                    friends.add(friend);
                }
                friendListObj.setResultList(friends);
            }

            result = true;
        } 
        return result;
    }

    /**
     * getResultData.
     * @return The friend list object.
     */
    public Object getResultData() {
        return friendListObj;
    }

    /**
     * getResultParams.
     * @return Always null.
     */
    public ConcurrentHashMap<String, String> getResultParams() {
        return null;
    }

    /**
     * Unlike UserExtractor, this also reads imagePathResize, the relation create and update times,
     * and deleteFlag, and it skips blockStatus. Any other missing key throws.
     */
    public Friend extractItem(JSONObject entry) throws JSONException {
        Friend friend = new Friend();
        friend.setUserHash(entry.getString("userHash"));
        friend.setUserNick(entry.getString("userNick"));
        friend.setEmailAddr(entry.getString("emailAddr"));
        friend.setImagePath(entry.getString("imagePath"));
        friend.setImagePathSaved(entry.getString("imagePathSaved"));
        friend.setImagePathResize(entry.getString("imagePathResize"));
        friend.setDescription(entry.getString("description"));

        try {
            // A missing or non-integer albumCount becomes 0 instead of failing the entry.
            friend.setAlbumCount(entry.getInt("albumCount"));
        } catch(JSONException e) {
            Logger.d(TAG, "Album count is not a integer value..");
            friend.setAlbumCount(0);
        }

         try  {
             // Same fallback to 0 for albumPhotoCount.
             friend.setAlbumPhotoCount(entry.getInt("albumPhotoCount"));
         } catch (JSONException e) {
             Logger.d(TAG, "Album Photo count is not a integer value..");
             friend.setAlbumPhotoCount(0);
         }

         friend.setCreateDttm(entry.getString("createDttm"));
         friend.setUpdateDttm(entry.getString("updateDttm"));
         friend.setRelationType(entry.getInt("relationType"));
         friend.setRelationCreateDttm(entry.getString("relationCreateDttm"));
         friend.setRelationUpdateDttm(entry.getString("relationUpdateDttm"));
         friend.setDeleteFlag(entry.getInt("deleteFlag"));

         return friend;
     }
}
