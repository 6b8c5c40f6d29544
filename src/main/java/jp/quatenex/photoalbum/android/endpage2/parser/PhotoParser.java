/*
 * Reads a single photo's data object into an AlbumPhoto, including the previous and next photo ids
 * and counts. getResultData returns that photo, and getResultParams returns null.
 */
package jp.quatenex.photoalbum.android.endpage2.parser;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParser;
import jp.quatenex.photoalbum.android.network.model.AlbumPhoto;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoParser extends CommonParser {

  private AlbumPhoto photo;

    @Override
    public boolean parseByNormalResponse(JSONObject obj) throws JSONException {
	boolean parsed = false;
	
	if (!obj.isNull("data")) {
    	JSONObject objData = (JSONObject)obj.get("data");
    	
    	// Each setter runs right after its key is read, so a JSONException on a later key leaves
    	// photo partly filled with the earlier fields.
    	photo = new AlbumPhoto();
    	photo.setPhotoId(objData.getInt("photoId"));
    	photo.setMemo(objData.getString("memo"));
    	photo.setAlreadyLiked(objData.getBoolean("alreadyLiked"));
    	 
    	// deleteFlag is optional here. A missing key is swallowed and the setter is skipped.
    	// Present text gives true only for true in any letter case, and anything else gives false.
    	try {
    		photo.setDeleteFlag(Boolean.parseBoolean(objData.getString("deleteFlag")));
    	} catch (Exception e) {}
    	 
    	photo.setTotalCount(objData.getInt("totalCount"));
    	photo.setFeedbackCount(objData.getInt("feedbackCount"));
    	photo.setImagePath(objData.getString("imagePath"));
    	photo.setImagePathSaved(objData.getString("imagePathSaved"));
    	photo.setImagePathResize(objData.getString("imagePathResize"));
    	photo.setPreviousPhotoId(objData.getInt("previousPhotoId"));
    	photo.setPreviousPhotoCount(objData.getInt("previousPhotoCount"));
    	photo.setNextPhotoId(objData.getInt("nextPhotoId"));
    	photo.setNextPhotoCount(objData.getInt("nextPhotoCount"));
	    
    	parsed = true;
	}
	
	return parsed;
    }
    
    @Override
    public Object getResultData() {
	return photo;
    }
    
    @Override
    public ConcurrentHashMap<String, String> getResultParams() {
	return null;
    }

}
