/*
 * Turns the JSON body of a social connections response into a list of Connection objects.
 * parseByNormalResponse passes each entry of data.connectionList through extractItem and appends
 * the result to connectionList, which getResultData returns as is.
 */
package jp.quatenex.photoalbum.android.social.parser;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParser;
import jp.quatenex.photoalbum.android.network.model.Connection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialConnectionsParser extends CommonParser {

	/**
	 * Starts empty and is filled only by parseByNormalResponse, so a response that has data but no
	 * connectionList yields an empty list.
	 */
	private ArrayList<Connection> connectionList = new ArrayList<Connection>();

	@Override
	protected boolean parseByNormalResponse(JSONObject jsonObj) throws JSONException {
		if(jsonObj.isNull("data")) {
			return false;
		}

		JSONObject dataObj = jsonObj.getJSONObject("data");

		if (! dataObj.isNull("connectionList")) {
			JSONArray connection_listObj = dataObj.getJSONArray("connectionList");

			for(int i = 0; i < connection_listObj.length(); i++){
				JSONObject singleJSONObj = connection_listObj.getJSONObject(i);
				connectionList.add(extractItem(singleJSONObj));
			}
		}

		return true;
	}

	@Override
	public Object getResultData() {
		return connectionList;
	}

	@Override
	public ConcurrentHashMap<String, String> getResultParams() {
		return null;
	}

	/**
	 * All three keys are required; a missing one makes getInt or getString throw JSONException,
	 * which then escapes from parseByNormalResponse as well.
	 */
	public Connection extractItem(JSONObject jsonObj) throws JSONException {
		Connection connection = new Connection();

		connection.setServiceType(jsonObj.getInt("serviceType"));
		connection.setServiceId(jsonObj.getString("serviceId"));
		connection.setCreateDttm(jsonObj.getString("createDttm"));

		return connection;
	}
}
