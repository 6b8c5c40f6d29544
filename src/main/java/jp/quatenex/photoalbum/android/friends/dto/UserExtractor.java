/*
 * Builds a User from one JSON entry. UserListParser and UserParser both use it.
 */
package jp.quatenex.photoalbum.android.friends.dto;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserExtractor{

    private static final String TAG = UserExtractor.class.getSimpleName();

    public User extractItem(JSONObject entry) throws JSONException {

        // Each getString or getInt outside a try block throws JSONException when the key is
        // missing, so the whole extraction fails and no User is returned.
        User user = new User();
        user.setUserHash(entry.getString("userHash"));
        user.setUserNick(entry.getString("userNick"));
        user.setEmailAddr(entry.getString("emailAddr"));
        user.setImagePath(entry.getString("imagePath"));
        user.setImagePathSaved(entry.getString("imagePathSaved"));
        user.setDescription(entry.getString("description"));
        
        try {
            // org.json getInt also accepts numeric strings. For example, "albumCount":"4" gives 4,
            // while "abc" or a missing key falls back to 0.
            user.setAlbumCount(entry.getInt("albumCount"));
        } catch(JSONException e) {
            Logger.d(TAG, "Album count is not a integer value..");
            user.setAlbumCount(0);
        }
        
        try {
            user.setAlbumPhotoCount(entry.getInt("albumPhotoCount"));
        } catch(JSONException e) {
            Logger.d(TAG, "Album Photo count is not a integer value..");
            user.setAlbumPhotoCount(0);
        }
        

        user.setCreateDttm(entry.getString("createDttm"));
        user.setUpdateDttm(entry.getString("updateDttm"));
        user.setRelationType(entry.getInt("relationType"));
        
        // blockStatus is optional. When it is missing or not an int, it stays at whatever default
        // User gives it.
        try {
            user.setBlockStatus(entry.getInt("blockStatus"));
        } catch(JSONException e) {
            Logger.d(TAG, "No value for blockStatus");
        }

        return user;
    }
}
