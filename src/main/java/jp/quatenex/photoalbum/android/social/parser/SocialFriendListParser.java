/*
 * Turns the JSON body of a social friend list response into one SocialFriendList, which
 * getResultData returns. parseByNormalResponse copies the paging fields totalCount, count and
 * hasNext from data. It then builds a SocialFriend for each friendList entry through extractItem
 * and stores that list on the same object.
 */
package jp.quatenex.photoalbum.android.social.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParser;
import jp.quatenex.photoalbum.android.network.model.SocialFriend;
import jp.quatenex.photoalbum.android.network.model.SocialFriendList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialFriendListParser extends CommonParser {

	private SocialFriendList friendListObj = new SocialFriendList();

	@Override
	public boolean parseByNormalResponse(JSONObject response) throws JSONException {
		if (response.isNull("data"))
			return false;

		JSONObject data = (JSONObject) response.get("data");

		// A null or absent totalCount ends parsing as a success, and friendListObj keeps whatever
		// values SocialFriendList starts with.
		if (data.isNull("totalCount"))
			return true;

		// Once totalCount is present, count and hasNext are required too; a missing one throws
		// JSONException.
		friendListObj.setTotalCount(data.getInt("totalCount"));
		friendListObj.setCount(data.getInt("count"));
		friendListObj.setHasNext(data.getBoolean("hasNext"));

		if (! data.isNull("friendList")) {
			JSONArray friend_listObj = data.getJSONArray("friendList");

			List<SocialFriend> friendList = new ArrayList<SocialFriend>();
			for(int i = 0; i < friend_listObj.length(); i++){
				JSONObject singleJSONObj = friend_listObj.getJSONObject(i);
				friendList.add(extractItem(singleJSONObj));
			}
			friendListObj.setUserList(friendList);
		}

		return true;
	}

	@Override
	public Object getResultData() {
		return friendListObj;
	}

	@Override
	public ConcurrentHashMap<String, String> getResultParams() {
		return null;
	}

	public SocialFriend extractItem(JSONObject singleJSONObj)
			throws JSONException {
		SocialFriend socialFriend = new SocialFriend();

		// userId is the only optional field; the other four keys must exist or getString throws.
		if (!singleJSONObj.isNull("userId")){
			socialFriend.setUserId(singleJSONObj.getString("userId"));
		}
		socialFriend.setProviderUserId(singleJSONObj.getString("providerUserId"));
		socialFriend.setUserName(singleJSONObj.getString("userName"));
		socialFriend.setImageProxyPath(singleJSONObj.getString("imageProxyPath"));
		socialFriend.setStatus(singleJSONObj.getString("status"));

		return socialFriend;
	}

}
