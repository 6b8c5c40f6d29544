/*
 * Parses an album share-user response into an AlbumShareuserList: the values openType, totalCount
 * and hasNext from "data", then one User for each object in its "userList" array. parseJsonData
 * stores either the result or an ErrorMessage in fields that the getters return afterwards, and
 * both stay null until it runs. Either caught exception prints a stack trace and records its
 * message. A failure partway through the users leaves the list holding only the users parsed
 * before it.
 */
package jp.quatenex.photoalbum.android.myalbum.parser;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.exception.PhotoAlbumException;
import jp.quatenex.photoalbum.android.network.model.AlbumShareuserList;
import jp.quatenex.photoalbum.android.network.util.ErrorMessageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumShareuserListParser implements JSONParser {
	
	/**
	 * Created only once the three header values have parsed.
	 */
	private AlbumShareuserList albumShareuserListObj;
	private ErrorMessage errorMsg;
	
    @Override
	public void parseJsonData(String jsonString) {

    	try {

    		Logger.d("AlbumShareuserListParser", "jsonString=" + jsonString);
    		
    		JSONObject obj = new JSONObject(jsonString);
    		
    			// A PhotoAlbumException thrown here is caught below before any of "data" is read,
    			// so the result stays null.
    			if (ErrorMessageUtil.throwErrorMessageIfNeeded(obj)) {
    				//TODO: to check if necessary
    			}

    			JSONObject objData = (JSONObject)obj.get("data");
    			
    			int openType = objData.getInt("openType");
    			int totalCount = objData.getInt("totalCount");
    			boolean hasNext = objData.getBoolean("hasNext");

    			albumShareuserListObj = new AlbumShareuserList();
    			albumShareuserListObj.setOpenType(openType);
    			albumShareuserListObj.setTotalCount(totalCount);
    			albumShareuserListObj.setHasNext(hasNext);
    			
    			// getJSONArray throws JSONException when "userList" is absent or not an array, so
    			// the key is required even when there are no users.
    			JSONArray userArr = objData.getJSONArray("userList");
    			
    			// An empty array skips the loop and leaves the user list as AlbumShareuserList
    			// supplies it.
    			if (userArr != null && userArr.length() > 0) {
    				
    				List<AlbumShareuserList.User> userList = albumShareuserListObj.getUserList();
    				
    				for (int i = 0; i < userArr.length(); i++) {
    					
    					// getJSONObject throws if an element is not an object, which stops the
    					// loop at that index and drops the rest.
    					userList.add(parseUser(userArr.getJSONObject(i)));
    				}
    			}
		} catch (JSONException e) {
			e.printStackTrace();
			errorMsg = new ErrorMessage(e.getMessage());
		} catch (PhotoAlbumException e) {
			e.printStackTrace();
            errorMsg = new ErrorMessage(e.getMessage());
		}	
	}
    
    /**
     * Reads a single share user. All twelve keys are required, and any missing or mistyped one
     * throws JSONException, which ends parseJsonData.
     */
    private AlbumShareuserList.User parseUser(JSONObject obj) throws JSONException {
    	
        AlbumShareuserList.User user = new AlbumShareuserList.User();

        String userHash = obj.getString("userHash");
        String userNick = obj.getString("userNick");
        String imagePath = obj.getString("imagePath");
        String description = obj.getString("description");
        int albumCount = obj.getInt("albumCount");
        int albumPhotoCount = obj.getInt("albumPhotoCount");
        String createDttm = obj.getString("createDttm");
        String updateDttm = obj.getString("updateDttm");
        boolean alreadyVisited = obj.getBoolean("alreadyVisited");
        String emailAddr = obj.getString("emailAddr");
        String imagePathResize = obj.getString("imagePathResize");
        String imagePathSaved = obj.getString("imagePathSaved");

        user.setUserHash(userHash);
        user.setUserNick(userNick);
        user.setImagePath(imagePath);
        user.setDescription(description);
        user.setAlbumCount(albumCount);
        user.setAlbumPhotoCount(albumPhotoCount);
        user.setCreateDttm(createDttm);
        user.setUpdateDttm(updateDttm);
        user.setAlreadyVisited(alreadyVisited);
        user.setEmailAddr(emailAddr);
        user.setImagePathResize(imagePathResize);
        user.setImagePathSaved(imagePathSaved);
    	
    	return user;
    }

	@Override
	public ConcurrentHashMap<String, String> getResultParams() {
		// This response has no key/value results, so null is returned.
		return null;
	}

	@Override
	public Object getResultData() {
		return albumShareuserListObj;
	}

	@Override
	public ErrorMessage getErrorMessage() {
		return errorMsg;
	}
}
