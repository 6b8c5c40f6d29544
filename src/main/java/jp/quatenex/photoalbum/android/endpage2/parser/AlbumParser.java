/*
 * Turns the data object of an album response into one Album model. parseByNormalResponse checks
 * that data is present and hands it to parseAlbum, which reads fifteen fields and copies them onto
 * a new Album held in the album field. getResultData returns that field, and getResultParams
 * always returns null. A false return means this call built no album.
 */
package jp.quatenex.photoalbum.android.endpage2.parser;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParser;
import jp.quatenex.photoalbum.android.network.model.Album;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumParser extends CommonParser {

  private Album album;
  
    @Override
    public boolean parseByNormalResponse(JSONObject obj) throws JSONException {
	boolean parsed = false;
	
	// A missing key and a JSON null both count as absent here, so the method returns false and
	// album keeps its previous value, which is null on a fresh parser.
	if (!obj.isNull("data")) {
	    JSONObject objData = (JSONObject)obj.get("data");
	    
	    parseAlbum(objData);
	    
	    parsed = true;
	}
	
	return parsed;
    }

    private void parseAlbum(JSONObject jsonObj) throws JSONException {
  	// The field is replaced before any key is read, and the setters run only after every read
  	// succeeds, so a missing key throws JSONException and leaves an Album with nothing set from
  	// this response.
  	album = new Album();
  	
  	int albumId = jsonObj.getInt("albumId");
  	String albumName = jsonObj.getString("albumName");
  	String userHash = jsonObj.getString("userHash");
  	String memo = jsonObj.getString("memo");
  	int openType = jsonObj.getInt("openType");
  	int photoCount = jsonObj.getInt("photoCount");
  	int shareCount = jsonObj.getInt("shareCount");
  	int visitCount = jsonObj.getInt("visitCount");
  	int likeCount = jsonObj.getInt("likeCount");
  	int commentCount = jsonObj.getInt("commentCount");
  	String imagePath = jsonObj.getString("imagePath");
  	int previousAlbumId = jsonObj.getInt("previousAlbumId");
  	int nextAlbumId = jsonObj.getInt("nextAlbumId");
  	String createDttm = jsonObj.getString("createDttm");
  	String updateDttm = jsonObj.getString("updateDttm");
	
  	album.setAlbumId(albumId);
  	album.setAlbumName(albumName);
  	album.setUserHash(userHash);
  	album.setMemo(memo);
  	album.setOpenType(openType);
  	album.setPhotoCount(photoCount);
  	album.setShareCount(shareCount);
  	album.setVisitCount(visitCount);
  	album.setLikeCount(likeCount);
  	album.setCommentCount(commentCount);
  	album.setImagePath(imagePath);
  	album.setPreviousAlbumId(previousAlbumId);
  	album.setNextAlbumId(nextAlbumId);
  	album.setCreateDttm(createDttm);
  	album.setUpdateDttm(updateDttm);
  }
    
    @Override
    public Object getResultData() {
	return album;
    }
    
    @Override
    public ConcurrentHashMap<String, String> getResultParams() {
	return null;
    }
}
