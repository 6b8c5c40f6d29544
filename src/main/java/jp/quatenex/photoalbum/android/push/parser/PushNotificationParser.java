/*
 * Turns a push notification JSON response into a PushNotification and records an ErrorMessage
 * instead of throwing when anything fails. Callers call parseJsonData first, then read
 * getResultData and getErrorMessage, both of which return fields set by that call. The result
 * object is created before parsing begins, so after a failure getResultData still returns a partly
 * filled object next to the error.
 */
package jp.quatenex.photoalbum.android.push.parser;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.model.PushNotification;
import jp.quatenex.photoalbum.android.push.PushUtils;

import org.json.JSONObject;

public class PushNotificationParser implements JSONParser {
    private static final String TAG = "PushNotificationParser";
    /**
     * Replaced by a fresh object on each parse, and it stays non-null when the parse fails, so
     * callers must check the error message first.
     */
    private PushNotification pushObj;
    /**
     * Assigned only in the catch block, so it is null unless a parse has failed.
     */
    private ErrorMessage errorMessage;

    @Override
    public void parseJsonData(String jsonString) {
        try {
            Logger.d(TAG, "jsonString=" + jsonString);
            pushObj = new PushNotification();
            
            JSONObject entireObj = new JSONObject(jsonString);
            // getJSONObject and getString throw when a key is missing, so data, message,
            // createDttm, mapParam and link are all required, and the catch turns any absence into
            // the error message.
            JSONObject dataObj = entireObj.getJSONObject("data");
            String message = dataObj.getString("message");
            String createDttm = dataObj.getString("createDttm");
            pushObj.setMessage(message);
            pushObj.setCreateDttm(createDttm);

            JSONObject mapParamObj = dataObj.getJSONObject("mapParam");
            JSONObject linkObj = mapParamObj.getJSONObject("link");
		    // The three link ids are optional; uId is read as a string, while pId and aId are read
		    // as longs.
		    if (linkObj.has("uId")) {
			    pushObj.setuId(linkObj.getString("uId"));
		    }
		    if (linkObj.has("pId")) {
			    pushObj.setpId(linkObj.getLong("pId"));
		    }
		    if (linkObj.has("aId")) {
			    pushObj.setaId(linkObj.getLong("aId"));
		    }

            // The type is derived from the link ids just filled in, so this must run after them,
            // and a negative type is treated as an invalid response.
            int type = PushUtils.resolveNotificationType(pushObj);
            if (type < 0) {
            	throw new Exception("invalid response");
            }
            pushObj.setType(type);
        } catch (Exception e) {
        	Logger.w(TAG, e.getMessage());
            errorMessage = new ErrorMessage(e.getMessage());
        }
    }
    
    @Override
    public Object getResultData() {
        return pushObj;
    }

    @Override
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    @Override
    public ConcurrentHashMap<String, String> getResultParams() {
        return null;
    }
}
