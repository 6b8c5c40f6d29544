/*
 * Turns an album-list response string into an AlbumList that holds the paging counts from the
 * "data" object and one Album for each entry of its "albumList" array. parseJsonData does all the
 * work and leaves either the built list or an ErrorMessage in fields. getResultData and
 * getErrorMessage only hand those fields back, so they must be read after parseJsonData; before it
 * runs, both return null. Nothing clears the fields between calls on one instance, so an earlier
 * errorMessage stays visible after a later parse.
 */
package jp.quatenex.photoalbum.android.myalbum.parser;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.exception.PhotoAlbumException;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.model.AlbumList;
import jp.quatenex.photoalbum.android.network.util.ErrorMessageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListParser implements JSONParser {

    private static final String TAG = "AlbumListParser";

    /**
     * Built only after all four header values have parsed. If an album entry fails later, this
     * stays set with the albums parsed so far, and errorMessage is set as well.
     */
    private AlbumList albumListObj;
    /**
     * Null unless a JSONException or PhotoAlbumException was caught.
     */
    private ErrorMessage errorMessage;

    @Override
    public void parseJsonData(String jsonString) {
        JSONObject objData;
        try {

        	Logger.d(TAG, "jsonString=" + jsonString);

            // The constructor throws JSONException when the string is not a JSON object, so
            // nothing further is read.
            JSONObject obj = new JSONObject(jsonString);
            // Runs before "data" is read, so any PhotoAlbumException it throws skips all parsing,
            // is caught below, and leaves albumListObj null.
            if (ErrorMessageUtil.throwErrorMessageIfNeeded(obj)) {
                // TODO: to check if necessary when get response success.
            }

            // get throws JSONException when "data" is absent, and the catch below turns that into
            // errorMessage.
            objData = (JSONObject)obj.get("data");

            // Each getInt or getBoolean throws JSONException if its key is missing or its value
            // can't be read as that type, which aborts parsing before the AlbumList exists.
            final int totalCount = objData.getInt("totalCount");
            final int updateCount = objData.getInt("updateCount");
            final int friendCount = objData.getInt("friendCount");
            final boolean hasNext = objData.getBoolean("hasNext");

            albumListObj = new AlbumList();
            albumListObj.setTotalCount(totalCount);
            albumListObj.setUpdateCount(updateCount);
            albumListObj.setFriendCount(friendCount);
            albumListObj.setHasNext(hasNext);

            JSONArray jsonAlbumList = objData.getJSONArray("albumList");
            List<Album> albumList = albumListObj.getAlbumList();
            // Entries keep the server's array order. The first entry that fails to parse stops the
            // loop, so it and every later entry are left out.
            for (int i = 0; i < jsonAlbumList.length(); ++i) {
                albumList.add(parseAlbumObj((JSONObject)jsonAlbumList.get(i)));
            }

        } catch (JSONException e) {

            // Malformed JSON prints the trace and sets errorMessage. The result is
            // null if the failure came before the AlbumList was created.
            e.printStackTrace();
            errorMessage = new ErrorMessage(e.getMessage());
        } catch (PhotoAlbumException e) {

            // Unlike the JSON branch, this one prints no stack trace.
            errorMessage = new ErrorMessage(e.getMessage());
        }

    }

	@Override
	public ConcurrentHashMap<String, String> getResultParams() {
		// This response has no key/value results, so callers get null.
		return null;
	}

	@Override
	public Object getResultData() {
		return albumListObj;
	}

	@Override
	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Builds one Album from an array entry. Every key except lastUploadPhotoId is required, and a
	 * missing or mistyped one throws JSONException up to parseJsonData, which ends the whole list
	 * there.
	 */
	private Album parseAlbumObj(JSONObject jsonObj) throws JSONException {

        final int albumId = jsonObj.getInt("albumId");
        final String albumName = jsonObj.getString("albumName");
        final String memo = jsonObj.getString("memo");
        final int openType = jsonObj.getInt("openType");
        final int photoCount = jsonObj.getInt("photoCount");
        final int shareCount = jsonObj.getInt("shareCount");
        final int visitCount = jsonObj.getInt("visitCount");
        final int likeCount = jsonObj.getInt("likeCount");
        final int commentCount = jsonObj.getInt("commentCount");
        final int sortNo = jsonObj.getInt("sortNo");
        final String imagePath = jsonObj.getString("imagePath");
        final String createDttm = jsonObj.getString("createDttm");
        final String updateDttm = jsonObj.getString("updateDttm");
        final int deleteFlag = jsonObj.getInt("deleteFlag");
        final String userHash = jsonObj.getString("userHash");
        final String passHash = jsonObj.getString("passHash");

        // Keeps -1 unless getInt succeeds. An entry with "lastUploadPhotoId": 57 yields 57, while
        // an entry without the key, or with a null or non-numeric value, makes getInt throw and
        // leaves -1.
        int lastUploadPhotoId = -1;
        try {
            lastUploadPhotoId = jsonObj.getInt("lastUploadPhotoId");
        } catch (JSONException e) {
            // Ignore this exception because there is no input about "lastUploadPhotoId".
        }

        Album albumObj = new Album();
        albumObj.setAlbumId(albumId);
        albumObj.setAlbumName(albumName);
        albumObj.setMemo(memo);
        albumObj.setOpenType(openType);
        albumObj.setPhotoCount(photoCount);
        albumObj.setShareCount(shareCount);
        albumObj.setVisitCount(visitCount);
        albumObj.setLikeCount(likeCount);
        albumObj.setCommentCount(commentCount);
        albumObj.setSortNo(sortNo);
        albumObj.setImagePath(imagePath);
        albumObj.setImagePath(imagePath);
        albumObj.setCreateDttm(createDttm);
        albumObj.setUpdateDttm(updateDttm);
        albumObj.setDeleteFlag(deleteFlag);
        albumObj.setUserHash(userHash);
        albumObj.setPassHash(passHash);
        albumObj.setLastUploadPhotoId(lastUploadPhotoId);

        return albumObj;
    }
}
