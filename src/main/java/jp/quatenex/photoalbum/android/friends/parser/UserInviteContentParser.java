/*
 * Reads the invite text templates from "data": a title and body for mail and for twitterdm, stored
 * in one UserInviteContent that getResultData returns.
 */
package jp.quatenex.photoalbum.android.friends.parser;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParser;
import jp.quatenex.photoalbum.android.network.model.UserInviteContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class UserInviteContentParser.
 */
public class UserInviteContentParser extends CommonParser {
    /**
     * Created in the constructor, so getResultData never returns null even before parsing. The two
     * details on it are only set by a successful parse.
     */
    private UserInviteContent userInviteContentObj;

    /**
     * Constructor.
     */
    public UserInviteContentParser() {
        userInviteContentObj = new UserInviteContent();
    }

    /*
     * (non-Javadoc)
     * @see
     * jp.quatenex.photoalbum.android.network.api.parser.common.CommonParser#parseByNormalResponse
     * (org.json.JSONObject)
     */
    protected boolean parseByNormalResponse(JSONObject obj) throws JSONException {
        boolean result = false;
        // When "data" is missing, the method returns false and the content object keeps its
        // initial state.
        if (!obj.isNull("data")) {

            JSONObject data = obj.getJSONObject("data");
            // Both "mail" and "twitterdm" must be objects with title and body strings, or
            // getJSONObject or getString throws.
            JSONObject mailData = data.getJSONObject("mail");
            UserInviteContent.UserInviteContentDetail mail = new UserInviteContent.UserInviteContentDetail();
            mail.setBody(mailData.getString("body"));
            mail.setTitle(mailData.getString("title"));
            // Mail is attached before twitterdm is read. If twitterdm fails, the content object
            // already holds the mail detail.
            userInviteContentObj.setMail(mail);

            JSONObject twitterdmData = data.getJSONObject("twitterdm");
            UserInviteContent.UserInviteContentDetail twitterdm = new UserInviteContent.UserInviteContentDetail();
            twitterdm.setBody(twitterdmData.getString("body"));
            twitterdm.setTitle(twitterdmData.getString("title"));
            // The twitterdm detail is stored through setTwitter.
            userInviteContentObj.setTwitter(twitterdm);

            result = true;
        }
        return result;
    }

    /**
     * Get Result Data.
     *
     * @return the invite content object
     */
    public Object getResultData() {
        return userInviteContentObj;
    }

    /**
     * Get Result Params.
     *
     * @return always null
     */
    @Override
    public ConcurrentHashMap<String, String> getResultParams() {
        return null;
    }
}
