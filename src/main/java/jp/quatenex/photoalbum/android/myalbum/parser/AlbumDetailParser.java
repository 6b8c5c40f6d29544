/*
 * Fills one AlbumDetail, created with the parser, from the album detail response: the friend
 * count, the album's own fields, a page of photos and a page of sharing users. parseJsonData lets
 * ErrorMessageUtil screen the reply, then reads "data" and passes its album, photo and shareUser
 * objects to parseAlbum, parsePhoto and parseShareUser in that order. A JSONException from any
 * missing or mistyped field, or a PhotoAlbumException, ends the parse and becomes the
 * ErrorMessage. Whatever was written before the failure stays in the AlbumDetail that
 * getResultData returns.
 */
package jp.quatenex.photoalbum.android.myalbum.parser;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.myalbum.util.MyAlbumUtils;
import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.exception.PhotoAlbumException;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.model.AlbumDetail;
import jp.quatenex.photoalbum.android.network.util.ErrorMessageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDetailParser implements JSONParser {
	private static final String TAG = "AlbumDetailParser";
	private AlbumDetail albumDetailObj;
	private ErrorMessage errorMsg;

	public AlbumDetailParser() {
		albumDetailObj = new AlbumDetail();
	}

	@Override
	public void parseJsonData(String jsonMessage) {

		try {
		    Logger.d(TAG, "jsonString=" + jsonMessage);
			JSONObject jsonData = new JSONObject(jsonMessage);

			// Only a PhotoAlbumException thrown here changes the flow: it skips every read below
			// and ends in the catch further down.
			if(ErrorMessageUtil.throwErrorMessageIfNeeded(jsonData));
			
			JSONObject objData = jsonData.getJSONObject("data");

			int friendCount = objData.getInt("friendCount");
			albumDetailObj.setFriendCount(friendCount);

			// All three sections are fetched before any of them is parsed, so a missing section
			// fails with only the friend count set.
			JSONObject albumObj = objData.getJSONObject("album");
			JSONObject photoObj = objData.getJSONObject("photo");
			JSONObject shareUserObj = objData.getJSONObject("shareUser");

			parseAlbum(albumObj);
			parsePhoto(photoObj);
			parseShareUser(shareUserObj);
		} catch (JSONException e) {
			e.printStackTrace();
			errorMsg = new ErrorMessage(e.getMessage());
		} catch (PhotoAlbumException e) {
			e.printStackTrace();
			errorMsg = new ErrorMessage(e.getMessage());
		}
	}

	/**
	 * Every field is read before the Album is touched, so a missing key throws before any setter
	 * runs and leaves the album as it was. All keys are required, including previousAlbumId and
	 * nextAlbumId.
	 */
	private void parseAlbum(JSONObject jsonObj) throws JSONException {
		int albumId=jsonObj.getInt("albumId");
		String albumName=jsonObj.getString("albumName");
		String memo=jsonObj.getString("memo");
		int openType=jsonObj.getInt("openType");
		int photoCount=jsonObj.getInt("photoCount");
		int shareCount=jsonObj.getInt("shareCount");
		int visitCount=jsonObj.getInt("visitCount");
		int likeCount=jsonObj.getInt("likeCount");
		int commentCount=jsonObj.getInt("commentCount");
		String imagePath=jsonObj.getString("imagePath");
		int previousAlbumId=jsonObj.getInt("previousAlbumId");
		int nextAlbumId=jsonObj.getInt("nextAlbumId");
		String createDttm=jsonObj.getString("createDttm");
		String updateDttm=jsonObj.getString("updateDttm");
		int sortNo=jsonObj.getInt("sortNo");
		String userHash=jsonObj.getString("userHash");
		int deleteFlag=jsonObj.getInt("deleteFlag");
		String passHash=jsonObj.getString("passHash");
		int lastUploadPhotoId=jsonObj.getInt("lastUploadPhotoId");

		Album albumObj=albumDetailObj.getAlbum();

		albumObj.setAlbumId(albumId);
		albumObj.setAlbumName(albumName);
		albumObj.setMemo(memo);
		albumObj.setOpenType(openType);
		albumObj.setPhotoCount(photoCount);

		albumObj.setShareCount(shareCount);
		albumObj.setVisitCount(visitCount);
		albumObj.setLikeCount(likeCount);
		albumObj.setCommentCount(commentCount);
		albumObj.setImagePath(imagePath);
		albumObj.setPreviousAlbumId(previousAlbumId);
		albumObj.setNextAlbumId(nextAlbumId);
		albumObj.setCreateDttm(createDttm);
		albumObj.setUpdateDttm(updateDttm);
		albumObj.setSortNo(sortNo);
		albumObj.setUserHash(userHash);
		albumObj.setDeleteFlag(deleteFlag);
		albumObj.setPassHash(passHash);
		albumObj.setLastUploadPhotoId(lastUploadPhotoId);
	}

	/**
	 * Stores the page total, update count and hasNext flag, then appends one Photo per photoList
	 * entry in array order. An empty array adds none. A bad entry throws partway through and
	 * leaves the earlier entries in the list.
	 */
	private void parsePhoto(JSONObject albumObj) throws JSONException {
		int photoTotalCount = albumObj.getInt("totalCount");
		int photoUpdateCount = albumObj.getInt("updateCount");
		boolean photoHasNext = albumObj.getBoolean("hasNext");

		albumDetailObj.setPhotoTotalCount(photoTotalCount);
		albumDetailObj.setPhotoUpdateCount(photoUpdateCount);
		albumDetailObj.setPhotoHasNext(photoHasNext);

		List<AlbumDetail.Photo> photoList = albumDetailObj.getPhotoList();

		JSONArray photos = albumObj.getJSONArray("photoList");
		for (int i = 0; i < photos.length(); i++) {
			photoList.add(parsePhotoObj(photos.getJSONObject(i)));
		}
	}

	/**
	 * Each photo needs all eleven keys. A missing one throws JSONException and aborts the whole
	 * parse.
	 */
	private AlbumDetail.Photo parsePhotoObj(JSONObject jsonObj)
			throws JSONException {
		AlbumDetail.Photo photoObj = new AlbumDetail.Photo();

		int photoId = jsonObj.getInt("photoId");
		String memo = jsonObj.getString("memo");
		int feedbackCount = jsonObj.getInt("feedbackCount");
		int sortNo = jsonObj.getInt("sortNo");
		String imagePath = jsonObj.getString("imagePath");
		String imagePathSaved = jsonObj.getString("imagePathSaved");
		String imagePathResize = jsonObj.getString("imagePathResize");
		String createDttm = jsonObj.getString("createDttm");
		String updateDttm = jsonObj.getString("updateDttm");
		boolean alreadyLiked = jsonObj.getBoolean("alreadyLiked");
		int deleteFlag = jsonObj.getInt("deleteFlag");

		photoObj.setPhotoId(photoId);
		photoObj.setMemo(memo);
		photoObj.setFeedbackCount(feedbackCount);
		photoObj.setSortNo(sortNo);
		photoObj.setImagePath(imagePath);
		photoObj.setImagePathSaved(imagePathSaved);
		photoObj.setImagePathResize(imagePathResize);
		photoObj.setCreateDttm(createDttm);
		photoObj.setUpdateDttm(updateDttm);
		photoObj.setAlreadyLiked(alreadyLiked);
		// The numeric flag becomes a boolean: 0 gives false, and any other value, such as 1, gives
		// true.
		photoObj.setDeleteFlag(deleteFlag==0 ? false : true);

		return photoObj;
	}

	private void parseShareUser(JSONObject albumObj) throws JSONException {
		int userTotalCount = albumObj.getInt("totalCount");
		boolean userHasNext = albumObj.getBoolean("hasNext");

		albumDetailObj.setUserTotalCount(userTotalCount);
		albumDetailObj.setUserHasNext(userHasNext);

		List<AlbumDetail.User> userList = albumDetailObj.getUserList();
		JSONArray users = albumObj.getJSONArray("userList");
		for (int i = 0; i < users.length(); i++) {
			userList.add(parseShareUserObj(users.getJSONObject(i)));
		}
		// Runs after the loop so that zipVisitorInfo sees the complete user list. Its result is
		// set on the Album as the visitor image path list.
		albumDetailObj.getAlbum().setVisitorImagePathList(MyAlbumUtils.zipVisitorInfo(userList));
	}

	/**
	 * Each user needs all twelve keys, emailAddr included. A missing one throws JSONException and
	 * aborts the whole parse.
	 */
	private AlbumDetail.User parseShareUserObj(JSONObject jsonObj)
			throws JSONException {
		AlbumDetail.User userObj = new AlbumDetail.User();

		String userHash = jsonObj.getString("userHash");
		String userNick = jsonObj.getString("userNick");
		String imagePath = jsonObj.getString("imagePath");
		String imagePathSaved = jsonObj.getString("imagePathSaved");
		String imagePathResize = jsonObj.getString("imagePathResize");
		String description = jsonObj.getString("description");
		int albumCount = jsonObj.getInt("albumCount");
		int albumPhotoCount = jsonObj.getInt("albumPhotoCount");
		String createDttm = jsonObj.getString("createDttm");
		String updateDttm = jsonObj.getString("updateDttm");
		boolean alreadyVisited = jsonObj.getBoolean("alreadyVisited");
		String emailAddr = jsonObj.getString("emailAddr");
		
		userObj.setUserHash(userHash);
		userObj.setUserNick(userNick);
		userObj.setImagePath(imagePath);
		userObj.setImagePathSaved(imagePathSaved);
		userObj.setImagePathResize(imagePathResize);
		userObj.setDescription(description);
		userObj.setAlbumCount(albumCount);
		userObj.setAlbumPhotoCount(albumPhotoCount);
		userObj.setCreateDttm(createDttm);
		userObj.setUpdateDttm(updateDttm);
		userObj.setAlreadyVisited(alreadyVisited);
		userObj.setEmailAddr(emailAddr);
		
		return userObj;
	}

	/**
	 * Returns the AlbumDetail even when parsing failed, so callers check getErrorMessage before
	 * trusting its contents.
	 */
	@Override
	public Object getResultData() {
		return albumDetailObj;
	}

	@Override
	public ConcurrentHashMap<String, String> getResultParams() {
		return null;
	}

	@Override
	public ErrorMessage getErrorMessage() {
		return errorMsg;
	}
}
