/*
 * Parses a feedback list response string into a FeedBackList holding three counters and one
 * FeedBack per array entry. parseJsonData reads the data object and copies totalCount, updateCount
 * and hasNext. It then converts each feedbackList element through parseFeedBackObj, which also
 * passes the two timestamp strings through EndPageDateUtil.parseByServerConvention. Any failure is
 * caught and stored as an ErrorMessage, so callers check getErrorMessage before using
 * getResultData.
 */
package jp.quatenex.photoalbum.android.endpage2.parser;

import java.text.ParseException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.endpage2.util.EndPageDateUtil;
import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.model.FeedBack;
import jp.quatenex.photoalbum.android.network.model.FeedBackList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackListParser implements JSONParser {

    private ErrorMessage errorMessage;
    private FeedBackList feedbackListObj;

    @Override
    public void parseJsonData(String jsonData) {
	try {
	    Logger.d("FeedBackListParser jsonData = ", jsonData);
	    JSONObject obj = new JSONObject(jsonData);
	    // There is no check for a missing data key, so obj.get throws JSONException. The catch
	    // below turns that into an error message, and feedbackListObj stays null on a fresh
	    // parser.
	    JSONObject objData = (JSONObject)obj.get("data");
	    int totalCount = objData.getInt("totalCount");
	    int updateCount = objData.getInt("updateCount");
	    boolean hasNext = objData.getBoolean("hasNext");
	    
	    // Created after the three counters are read but before the array, so a failure inside the
	    // loop leaves getResultData returning a list with only the entries parsed so far.
	    feedbackListObj = new FeedBackList();
	    feedbackListObj.setTotalCount(totalCount);
	    feedbackListObj.setUpdateCount(updateCount);
	    feedbackListObj.setHasNext(hasNext);
	    
	    JSONArray jsonFeedbackList = objData.getJSONArray("feedbackList");
	    List<FeedBack> feedbackList = feedbackListObj.getFeedBackList();

	    // Entries are appended in server order. An element that is not an object makes the cast
	    // throw ClassCastException.
	    for(int i=0; i<jsonFeedbackList.length(); i++) {
		feedbackList.add(parseFeedBackObj((JSONObject)jsonFeedbackList.get(i)));
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    errorMessage = new ErrorMessage(e.getMessage());
	}
    }
    
    private FeedBack parseFeedBackObj(JSONObject jsonObj) throws JSONException, ParseException {
	FeedBack feedBackObj;
	
	int feedbackId = jsonObj.getInt("feedbackId");
	String userHash = jsonObj.getString("userHash");
	String userNick = jsonObj.getString("userNick");
	String imagePath = jsonObj.getString("imagePath");
	int feedbackType = jsonObj.getInt("feedbackType");
	String comment = jsonObj.getString("comment");
	String createDttm = jsonObj.getString("createDttm");
	String updateDttm = jsonObj.getString("updateDttm");
	int deleteFlag = jsonObj.getInt("deleteFlag");

	feedBackObj = new FeedBack();
	feedBackObj.setFeedbackId(feedbackId);
	feedBackObj.setUserHash(userHash);
	feedBackObj.setUserNick(userNick);
	feedBackObj.setImagePath(imagePath);
	feedBackObj.setFeedbackType(feedbackType);
	feedBackObj.setComment(comment);
	feedBackObj.setCreateDttm(EndPageDateUtil.parseByServerConvention(createDttm));
	feedBackObj.setUpdateDttm(EndPageDateUtil.parseByServerConvention(updateDttm));
	feedBackObj.setDeleteFlag(deleteFlag);
	
	return feedBackObj;
    }

    @Override
    public Object getResultData() {
	return feedbackListObj;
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
