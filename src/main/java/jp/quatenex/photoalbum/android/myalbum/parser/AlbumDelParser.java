/*
 * Reads the reply to an album deletion into an AlbumDel with the update count and timestamp.
 * ErrorMessageUtil screens the reply first. A PhotoAlbumException from it, or any JSONException,
 * becomes an ErrorMessage built from the exception's message.
 */
package jp.quatenex.photoalbum.android.myalbum.parser;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.exception.PhotoAlbumException;
import jp.quatenex.photoalbum.android.network.model.AlbumDel;
import jp.quatenex.photoalbum.android.network.util.ErrorMessageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDelParser implements JSONParser {
    
    private AlbumDel albumDelObj;
    private ErrorMessage errorMessage;

    @Override
    public void parseJsonData(String jsonMessage) {
        
        try {
            JSONObject jsonObj = new JSONObject(jsonMessage);
            ErrorMessageUtil.throwErrorMessageIfNeeded(jsonObj);
            
            // Fields are read before the AlbumDel is created, so a failed first parse leaves
            // getResultData returning null rather than a partial object.
            JSONObject objData = (JSONObject) jsonObj.get("data");
            // getInt fails with JSONException when updateCount is missing or not numeric, and the
            // catch below handles it.
            int updateCount = objData.getInt("updateCount");
            String updateDttm = objData.getString("updateDttm");
            
            albumDelObj = new AlbumDel();
            albumDelObj.setUpdateCount(updateCount);
            albumDelObj.setUpdateDttm(updateDttm);
            
        } catch (JSONException e) {
            e.printStackTrace();
            errorMessage = new ErrorMessage(e.getMessage());
        } catch (PhotoAlbumException e) {
            e.printStackTrace();
            errorMessage = new ErrorMessage(e.getMessage());
        } 
    }

    @Override
    public Object getResultData() {
        return albumDelObj;
    }

    
    @Override
    public ConcurrentHashMap<String, String> getResultParams() {
        return null;
    }

    @Override
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }
}
