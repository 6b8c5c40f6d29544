/*
 * Turns the feed-list response body into a FeedList: parseJsonData fills either the result or an
 * ErrorMessage, and callers read the getters afterwards. Each entry of data.feedList goes through
 * extractFeed. For entries not flagged as deleted, extractFeed descends into extractFeedData and
 * from there into extractAlbum, extractPhoto and extractUser. An error object goes to
 * ErrorMessageParser, and any JSONException from a missing or mistyped key ends the whole parse
 * with a generic message.
 */
package jp.quatenex.photoalbum.android.feed.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.parser.common.ErrorMessageParser;
import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.model.FeedList;
import jp.quatenex.photoalbum.android.network.model.FeedList.Album;
import jp.quatenex.photoalbum.android.network.model.FeedList.Feed;
import jp.quatenex.photoalbum.android.network.model.FeedList.FeedData;
import jp.quatenex.photoalbum.android.network.model.FeedList.Photo;
import jp.quatenex.photoalbum.android.network.model.FeedList.User;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedListParser implements JSONParser {
	private FeedList feedListObj;
	private ErrorMessage errorMessage;

	/**
	 * The empty FeedList means getResultData returns an object even when nothing is parsed.
	 */
	public FeedListParser() {
		feedListObj = new FeedList();
		errorMessage = null;
	}

	@Override
	public void parseJsonData(String data) {
		Logger.i(FeedListParser.class.getSimpleName(), "PostParser : " + data);

		if (!StringUtils.isNotNull(data)) {
			errorMessage = new ErrorMessage("Unexpected response from server.");
		} else {
			try {
				JSONObject jsonObj = new JSONObject(data);

				// When data is present but feedList is null, nothing is set and errorMessage stays
				// null, so the caller gets the empty FeedList without an error.
				if (!jsonObj.isNull("data")) {
					if (!jsonObj.getJSONObject("data").isNull("feedList")) 
					{
						// These three values are read before the array, so if an item later fails
						// to parse, feedListObj keeps the paging values but not the feed list.
						boolean hasNext = jsonObj.getJSONObject("data").getBoolean("hasNext");
						int totalCount = jsonObj.getJSONObject("data").getInt("totalCount");
						int updateCount = jsonObj.getJSONObject("data").getInt("updateCount");
						
						feedListObj.setHasNext(hasNext);
						feedListObj.setTotalCount(totalCount);
						feedListObj.setUpdateCount(updateCount);
						
						JSONArray jsonArray = jsonObj.getJSONObject("data").getJSONArray("feedList");
						ArrayList<Feed> returnArray = new ArrayList<Feed>();

						// Items are added in the array's order; one bad item throws and the partly
						// built list is dropped.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonItem = jsonArray.getJSONObject(i);

							returnArray.add(extractFeed(jsonItem));
						}
						feedListObj.setFeed(returnArray);
					}
				} else if (!jsonObj.isNull("error")) {
					errorMessage = new ErrorMessageParser().parseJsonData(data);
				}
			} catch (JSONException e) {
				errorMessage = new ErrorMessage("Unexpected response from server.");
				e.printStackTrace();
			}
		}
	}

	@Override
	public Object getResultData() {
		return feedListObj;
	}

	@Override
	public ConcurrentHashMap<String, String> getResultParams() {
		return null;
	}

	@Override
	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}

	/**
	 * feedSeq and the date-time fields are kept as the raw strings from the response; activityType
	 * and deleteFlag must be integers.
	 */
	public Feed extractFeed(JSONObject jsonItem) throws JSONException {
		Feed returnObj = new Feed();

		returnObj.setFeedSeq(jsonItem.getString("feedSeq"));
		returnObj.setFeedId(jsonItem.getString("feedId"));
		returnObj.setActivityType(jsonItem.getInt("activityType"));
		returnObj.setReceiveUserHash(jsonItem.getString("receiveUserHash"));
		returnObj.setCreateDttm(jsonItem.getString("createDttm"));
		returnObj.setUpdateDttm(jsonItem.getString("updateDttm"));
		returnObj.setDisplayDttm(jsonItem.getString("displayDttm"));
		// Only deleteFlag 0 carries feedData; for any other value, such as 1, feedData is not read
		// and is left unset on the Feed.
		int deleteFlag = jsonItem.getInt("deleteFlag");
		returnObj.setDeleteFlag(deleteFlag);
		if (deleteFlag == 0) {
			JSONObject feedDataObj = jsonItem.getJSONObject("feedData");
			FeedData feedData = extractFeedData(feedDataObj);
			returnObj.setFeedData(feedData);
		}
		return returnObj;
	}

	public FeedData extractFeedData(JSONObject jsonItem) throws JSONException {
		FeedData returnObj = new FeedData();

		returnObj.setMessage(jsonItem.getString("message"));

		// albumList, photoList and userList are all required arrays; an empty array gives an empty
		// list.
		JSONArray albumArray = jsonItem.getJSONArray("albumList");
		// Items are appended to the list the getter returns, and that same list is set back
		// afterwards.
		List<Album> albumList = returnObj.getAlbumList();
		for (int i = 0; i < albumArray.length(); i++) {
			JSONObject jsonAlbum = albumArray.getJSONObject(i);
			albumList.add(extractAlbum(jsonAlbum));
		}
		returnObj.setAlbumList(albumList);

		JSONArray photoArray = jsonItem.getJSONArray("photoList");
		List<Photo> photoList = returnObj.getPhotoList();
		for (int i = 0; i < photoArray.length(); i++) {
			JSONObject jsonPhoto = photoArray.getJSONObject(i);
			photoList.add(extractPhoto(jsonPhoto));
		}
		returnObj.setPhotoList(photoList);

		JSONArray userArray = jsonItem.getJSONArray("userList");
		List<User> userList = returnObj.getUserList();
		for (int i = 0; i < userArray.length(); i++) {
			JSONObject jsonUser = userArray.getJSONObject(i);
			userList.add(extractUser(jsonUser));
		}
		returnObj.setUserList(userList);

		return returnObj;
	}

	public Album extractAlbum(JSONObject album) throws JSONException {
		Album returnObj = new Album();

		returnObj.setAlbumId(album.getInt("albumId"));
		returnObj.setAlbumName(album.getString("albumName"));
		returnObj.setAlbumUserHash(album.getString("albumUserHash"));

		return returnObj;
	}

	/**
	 * feedbackId and comment are read as strings, so each photo must carry both keys or the whole
	 * parse fails.
	 */
	public Photo extractPhoto(JSONObject photo) throws JSONException {
		Photo returnObj = new Photo();

		returnObj.setImagePath(photo.getString("imagePath"));
		returnObj.setPhotoId(photo.getInt("photoId"));
		returnObj.setPhotoName(photo.getString("photoName"));
		returnObj.setPhotoUserHash(photo.getString("photoUserHash"));
		returnObj.setFeedbackId(photo.getString("feedbackId"));
		returnObj.setComment(photo.getString("comment"));

		return returnObj;
	}

	public User extractUser(JSONObject user) throws JSONException {
		User returnObj = new User();

		returnObj.setImagePath(user.getString("imagePath"));
		returnObj.setUserHash(user.getString("userHash"));
		returnObj.setUserNick(user.getString("userNick"));

		return returnObj;
	}
}
