/*
 * Builds a PhotoList from a photo list response. parseByNormalResponse copies totalCount and
 * hasNext from the data object and appends one PhotoList.Photo per photoList element, each built
 * by parsePhotoObj. getResultData stays null until a response with data has been parsed, and
 * getResultParams always returns null. Timestamps are kept as the server's strings.
 */
package jp.quatenex.photoalbum.android.endpage2.parser;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParser;
import jp.quatenex.photoalbum.android.network.model.PhotoList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoListParserForEndPage extends CommonParser {

  private PhotoList photoListObj;

  @Override
  public boolean parseByNormalResponse(JSONObject obj) throws JSONException {
    boolean parsed = false;
    
    // Missing or JSON-null data returns false without touching photoListObj.
    if (!obj.isNull("data")) {
      JSONObject objData = (JSONObject)obj.get("data");
      int totalCount = objData.getInt("totalCount");
      boolean hasNext = objData.getBoolean("hasNext");
      // Assigned before the array is read, so an exception partway through the loop leaves a
      // PhotoList holding only the entries added so far.
      photoListObj = new PhotoList();
      photoListObj.setTotalCount(totalCount);
      photoListObj.setHasNext(hasNext);

      JSONArray jsonPhotoList = objData.getJSONArray("photoList");
      List<PhotoList.Photo> photoList = photoListObj.getPhotoList();

      // Order follows the server array. An element that is not a JSON object makes the cast throw
      // ClassCastException, which is not a JSONException.
      for (int i=0; i<jsonPhotoList.length(); i++) {
	photoList.add(parsePhotoObj((JSONObject)jsonPhotoList.get(i)));
      }
      
      parsed = true;
    }
    
    return parsed;
  }

  private PhotoList.Photo parsePhotoObj(JSONObject jsonObj) throws JSONException {
    PhotoList.Photo photoObj;

    int photoId = jsonObj.getInt("photoId");
    int sortNo = jsonObj.getInt("sortNo");
    String memo = jsonObj.getString("memo");
    int feedbackCount = jsonObj.getInt("feedbackCount");
    String imagePath = jsonObj.getString("imagePath");
    String imagePathSaved = jsonObj.getString("imagePathSaved");
    String imagePathResize = jsonObj.getString("imagePathResize");
    String createDttm = jsonObj.getString("createDttm");
    String updateDttm = jsonObj.getString("updateDttm");
    // alreadyLiked must be a JSON boolean or the text true or false; any other value throws
    // JSONException.
    boolean alreadyLiked = jsonObj.getBoolean("alreadyLiked");
    int deleteFlag = jsonObj.getInt("deleteFlag");

    photoObj = new PhotoList.Photo();
    photoObj.setPhotoId(photoId);
    photoObj.setSortNo(sortNo);
    photoObj.setMemo(memo);
    photoObj.setFeedbackCount(feedbackCount);
    photoObj.setImagePath(imagePath);
    photoObj.setImagePathSaved(imagePathSaved);
    photoObj.setImagePathResize(imagePathResize);
    photoObj.setCreateDttm(createDttm);
    photoObj.setUpdateDttm(updateDttm);
    photoObj.setAlreadyLiked(alreadyLiked);
    // The integer flag maps 0 to false and any other value, such as 1 or -1, to true.
    photoObj.setDeleteFlag(deleteFlag==0 ? false:true);

    return photoObj;
  }

    /**
     * get Result data
     *
     * @return photoListObj
     */
    @Override
    public Object getResultData() {
	return photoListObj;
    }

    @Override
    public ConcurrentHashMap<String, String> getResultParams() {
	return null;
    }
}
