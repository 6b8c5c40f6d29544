/*
 * Registers a new member by POSTing email, password, nickname, newsletter choice and origin URL to
 * the join endpoint, then turns the JSON reply into a JoinResult. doJoin builds the form fields
 * with getParams, puts them on a language-tagged POST strategy, and reads the reply body through
 * the JSON client. The target server is a static field shared by every instance, so setServerType
 * changes all later joins. Reply keys and the br-stripping helper are borrowed from LoginAPIImpl.
 * A reply that cannot be parsed surfaces as InvalidResponseException.
 */
package jp.quatenex.android.common.login.api;

import java.util.ArrayList;

import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.android.common.http.HandyHttpClientImpl;
import jp.quatenex.android.common.http.HandyJsonClient;
import jp.quatenex.android.common.http.HandyJsonClientImpl;
import jp.quatenex.android.common.http.HttpPostRequestStrategy;
import jp.quatenex.android.common.login.model.JoinResult;
import jp.quatenex.android.commons.lang.LogObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信規登録処理を行うJoinAPIインターフェースの実装クラス。
 */
public class JoinAPIImpl implements JoinAPI {

    static final String API_JOIN_SUB_URL = "apiJoin.nhn";

    /**
     * Kept apart from LoginAPIImpl's own server setting, so pointing login and join at the same
     * server needs both setters.
     */
    static ServerType serverType = ServerType.REAL;

    private ArrayList<NameValuePair> getParams (String inputEmail,
                                                String rawPassword,
                                                String nickname,
                                                boolean newsLetterFlag) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", inputEmail));
        params.add(new BasicNameValuePair("password", rawPassword));
        params.add(new BasicNameValuePair("nickname", nickname));
        // The boolean goes over the wire as a letter, e.g. true is sent as Y and false as N.
        params.add(new BasicNameValuePair("newsletterFlag", (newsLetterFlag ? "Y" : "N")));
        // Reads the instance field at call time, so it carries whatever value the constructor
        // stored.
        params.add(new BasicNameValuePair("fromUrl", fromUrl));
        return params;
    }

    String fromUrl;
    public JoinAPIImpl(String fromUrl) {
        this.fromUrl = fromUrl;
    }

    public static void setServerType(ServerType serverType) {
        JoinAPIImpl.serverType = serverType;
    }

    private static final LogObject LOG = new LogObject("login");

    @Override
    public JoinResult doJoin(String inputEmail, String rawPassword, String nickname,
            boolean newsLetterFlag) {
        // set params
        HandyHttpClientImpl httpClient = new HandyHttpClientImpl();
        HttpPostRequestStrategy httpPostReqeustStrategy = new HttpPostRequestStrategyWithLang();
        httpPostReqeustStrategy.setParams (getParams (inputEmail, rawPassword, nickname,
                newsLetterFlag));
        httpClient.setHttpReqeustStategy(httpPostReqeustStrategy);

        // do joinAPI
        JoinResult joinResult = new JoinResult();
        // Set to failure up front, so only an explicit success value in the reply can turn it
        // true.
        joinResult.result = false;
        HandyJsonClient jsonClient = new HandyJsonClientImpl(httpClient);
        String jsonString = jsonClient.getJsonString(serverType.getServer() + API_JOIN_SUB_URL);
        try {
            JSONObject obj = new JSONObject(jsonString);
            // Only the exact string success counts, so any other value leads to reading the error
            // messages. A reply without the result key throws JSONException.
            joinResult.result = obj.getString(LoginAPIImpl.KEY_RESULT).equals("success");

            if (!joinResult.result) {
                // On failure the message object is required; if it is absent, getJSONObject throws
                // and the call ends in InvalidResponseException.
                JSONObject messageObj = obj.getJSONObject(LoginAPIImpl.KEY_MESSAGE);
                // optString returns an empty string for a missing field, so each error field is
                // non-null even when the server reports nothing for it.
                joinResult.emailError = LoginAPIImpl.removeBrTag(messageObj.optString("email"));
                joinResult.nicknameError = LoginAPIImpl.removeBrTag(messageObj.optString("nickname"));
                joinResult.passwordError = LoginAPIImpl.removeBrTag(messageObj.optString("password"));
                joinResult.loginError = LoginAPIImpl.removeBrTag(messageObj.optString("login"));
            }
        } catch (JSONException e) {
            // doJoin declares no checked exceptions, so parse errors are rethrown wrapped in this
            // unchecked exception.
            throw new InvalidResponseException(e);
        }
        LOG.debug(joinResult);
        return joinResult;
    }

}
