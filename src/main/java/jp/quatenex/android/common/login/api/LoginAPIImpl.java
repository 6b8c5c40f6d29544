/*
 * Carries out login against the selected server. It fetches an RSA key descriptor, encrypts the
 * credentials with it, POSTs them to the login endpoint and reads the outcome from response
 * headers. doApiLoginEx chains getAuthKey and doApiLogin. The cookie store captured from the login
 * client is what callers later pass to checkLoginStatusAndGetNewCookie, to refresh the session,
 * and to getMyInfo, to read the member's email and nickname. The target server is a static field
 * shared by all instances. Malformed JSON or a missing result header is reported as
 * InvalidResponseException.
 */
package jp.quatenex.android.common.login.api;

import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.android.common.http.HandyHttpClientImpl;
import jp.quatenex.android.common.http.HandyJsonClient;
import jp.quatenex.android.common.http.HandyJsonClientImpl;
import jp.quatenex.android.common.http.HttpPostRequestStrategy;
import jp.quatenex.android.common.login.model.AuthKey;
import jp.quatenex.android.common.login.model.LoginResultInfo;
import jp.quatenex.android.common.login.model.MyInfo;
import jp.quatenex.android.common.login.util.NHNEncrypt2;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.net.SimpleHttpClient;
import jp.quatenex.android.commons.util.Base64Utils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LoginAPIインターフェースの実装クラス。
 */
public class LoginAPIImpl implements LoginAPI {

    static ServerType serverType = ServerType.REAL;

    /**
     * 認証キー取得URL
     */
    public static final String AUTH_KEY_SUB_URL = "keys";

    /**
     * ログインAPI URL
     */
    public static final String API_LOGIN_SUB_URL = "apiLogin.nhn";

    /**
     * ログイン状態確認URL
     */
    public static final String CERT_STATUS_SUB_URL = "api/certStatus.nhn";

    /**
     * 自身情報確認URL
     */
    public static final String MY_INFO_SUB_URL = "api/myInfo.nhn";

    /**
     * Header names are matched case-insensitively against the login response; this one carries the
     * user hash and the next one the numeric result code.
     */
    public static final String KEY_NID_HASH = "Nid_hash";

    public static final String KEY_RSA_KEY = "rsa_key";

    public static final String KEY_MESSAGE = "message";

    public static final String KEY_NID_LOGIN_RESULT = "Nid_login_result";

    /**
     * Package-private because JoinAPIImpl reads the same key from its replies.
     */
    static final String KEY_RESULT = "result";

    private static final LogObject LOG = new LogObject("login");

    public static void setServerType(ServerType serverType) {
        LoginAPIImpl.serverType = serverType;
    }

    /**
     * Splits the descriptor on commas; e.g. name,abc,10001 gives keyName name, nvalue abc and
     * evalue 10001. Any other field count returns a key with all three fields left unset instead
     * of failing.
     */
    private AuthKey extractRsaKey(String target) {
        AuthKey authKey = new AuthKey();
        // rsa-key形式："${key名},${nvalue},${evalue}"
        String[] keys = TextUtils.split(target, ",");
        if (keys != null && keys.length == 3) {
            authKey.keyName = keys[0];
            authKey.nvalue = keys[1];
            authKey.evalue = keys[2];
        }
        return authKey;
    }

    /**
     * 暗号化計算に使われる情報を要求する。<br/>
     * - rsa-key形式： "${key名},${nvalue},${evalue}"<br/>
     */
    @Override
    public AuthKey getAuthKey() {
        LOG.debug("getAuthKey");

        // URLの最後に乱数を付け加える。
        Random random = new SecureRandom();
        // KEY取得
        HandyJsonClient jsonClient = new HandyJsonClientImpl();
        // A random non-negative number is appended as the query string, e.g. keys?12345, so
        // successive key requests use different URLs.
        String jsonString = jsonClient.getJsonString(String.format("%s%s?%d", serverType.getServer(),
                AUTH_KEY_SUB_URL, Math.abs(random.nextInt())));
        try {
            JSONObject obj = new JSONObject(jsonString);
            // A reply without rsa_key throws JSONException, reported as InvalidResponseException.
            AuthKey authKey = extractRsaKey (obj.getString(KEY_RSA_KEY));
            return authKey;
        } catch (JSONException e) {
            throw new InvalidResponseException(e);
        }
    }

    static ArrayList<NameValuePair> getParams(AuthKey authKey,
            String inputEmail,
            String rawPassword) {
        String rawText = String.format("%02d%s%s", inputEmail.length(), inputEmail, rawPassword);

        // AutoLoginは常にYにする。
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        String encodedString = Base64Utils.encode(rawText);
        // The combined text is Base64-encoded first, and only that encoded form is RSA-encrypted,
        // with the modulus passed in lower case.
        String encodedRsaCryptoString = NHNEncrypt2.encrypt(encodedString, authKey.nvalue.toLowerCase(), authKey.evalue);

        params.add(new BasicNameValuePair("encryptedLoginParam", encodedRsaCryptoString));
        params.add(new BasicNameValuePair("rsaKeyName", authKey.keyName));
        params.add(new BasicNameValuePair("enc", "b"));
        params.add(new BasicNameValuePair("autoLogin", "Y"));
        return params;
    }

    /**
     * Parses the response body and returns its message field; unparseable JSON or a missing field
     * falls back to defaultValue.
     */
    private String getErrorMessage(HttpResponse response, String defaultValue) {
        HandyJsonClient jsonClient = new HandyJsonClientImpl();
        String jsonString = jsonClient.getJsonString(response);
        try {
            JSONObject obj = new JSONObject(jsonString);
            return obj.getString(KEY_MESSAGE);
        } catch (JSONException e) {
        }
        return defaultValue;
    }

    /**
     * Removes the three br spellings in turn, e.g. a<br/>b<br>c becomes abc; other tags stay, and
     * a null source throws NullPointerException.
     */
    public static String removeBrTag(String source) {
        String result = source.replaceAll("<br/>", "");
        result = result.replaceAll("<br />", "");
        result = result.replaceAll("<br>", "");
        return result;

    }

    @Override
    public LoginResultInfo doApiLogin(AuthKey authKey, String inputEmail,
            String rawPassword) {
        LOG.debug(String.format("doApiLogin(%s)", inputEmail));
        AssertException.assertNotNull(authKey);

        HandyHttpClientImpl httpClient = new HandyHttpClientImpl();

        HttpPostRequestStrategy httpPostReqeustStrategy = new HttpPostRequestStrategyWithLang();

        // 設定する。
        httpPostReqeustStrategy.setParams(getParams(authKey, inputEmail, rawPassword));

        // クライアントに適用する。
        httpClient.setHttpReqeustStategy(httpPostReqeustStrategy);

        HttpResponse response = null;

        try {
            // ログイン要請
            response = httpClient.getHttpResponse(serverType.getServer() + API_LOGIN_SUB_URL);
        } finally {
            // The client is closed whether or not the request throws; its cookie store is still
            // read further down.
            httpClient.close();
        }

        LoginResultInfo loginInfo = new LoginResultInfo();

        // Outcome and user hash come from headers, not the body, which is read only on failure.
        LoginResult loginResult = getLoginResultFromHeader(response.getAllHeaders());
        loginInfo.resultCode = loginResult.code;
        loginInfo.userHash = loginResult.userHash;
        // This store becomes the auth cookie that callers hand to checkLoginStatusAndGetNewCookie
        // and getMyInfo.
        loginInfo.authCookie = httpClient.getCookieStore();
        loginInfo.checkResult();
        if (!loginInfo.succeeded()) {
            // The body's message, with br tags stripped, becomes the error text; if it cannot be
            // read, the result code's text is used.
            loginInfo.errorMessage = removeBrTag(
                    getErrorMessage (response, loginInfo.getResultCode().toString()));
        } else {
            // The body is not read on success; consuming it hands the connection back to the pool.
            SimpleHttpClient.consumeContent(response);
        }
        LOG.debug(loginInfo);
        return loginInfo;
    }

    /**
     * code starts at -1 so getLoginResultFromHeader can tell that no result header was seen.
     */
    static class LoginResult {
        public int code = -1;

        public String userHash;
    }

    private static LoginResult getLoginResultFromHeader(Header[] headers) {

        LoginResult loginResult = new LoginResult();
        // If a header repeats, the last value wins; a non-numeric result value throws
        // NumberFormatException.
        for (int i = 0; i < headers.length; i++) {
            Header header = headers[i];
            if (header.getName().equalsIgnoreCase(KEY_NID_LOGIN_RESULT)) {
                loginResult.code = Integer.parseInt(header.getValue());
            }
            if (header.getName().equalsIgnoreCase(KEY_NID_HASH)) {
                loginResult.userHash = header.getValue();
            }
        }

        // code is still -1 only when no result header arrived, and that case is passed to
        // checkTrue as false.
        InvalidResponseException.checkTrue(loginResult.code != -1);

        return loginResult;
    }

    /**
     * 現在のログイン状態をチェックし、ログインセッションが有効な場合は新しいAuthCookieを発行し戻す。
     */
    @Override
    public CookieStore checkLoginStatusAndGetNewCookie(CookieStore prevAuthCookie) {
        LOG.debug("checkLoginStatusAndGetNewCookie()");
        HandyHttpClientImpl httpClient = new HandyHttpClientImpl();

        // The previous cookies go out with the status request, and the client's store after the
        // response is what gets returned.
        httpClient.setCookieStore(prevAuthCookie);
        HandyJsonClient jsonClient = new HandyJsonClientImpl(httpClient);
        String jsonString = jsonClient.getJsonString(serverType.getServer() + CERT_STATUS_SUB_URL);

        JSONObject obj;
        try {
            // A body that is not JSON at all is an invalid response, unlike a valid reply that
            // lacks the result key.
            obj = new JSONObject(jsonString);
        } catch (JSONException e) {
            throw new InvalidResponseException(e);
        }

        try {
            // 認証結果が戻ったことを確認する。
            obj.getString(KEY_RESULT);
            CookieStore authCookie = httpClient.getCookieStore();
            return authCookie;
        } catch (JSONException e) {
            // 認証が失敗したことを意味する。
            return null;
        }
    }

    @Override
    public LoginResultInfo doApiLoginEx(String inputEmail, String rawPassword) {
        // Makes two requests in order: the key fetch, then the login that encrypts with that key.
        AuthKey authKey = getAuthKey ();
        if (authKey == null) {
            // 暗号の直接の取得に失敗したから失敗した。
            throw new InvalidResponseException();
        } else {
            return doApiLogin (authKey, inputEmail, rawPassword);
        }
    }

    /**
     * ログインした会員情報を得ることができる。
     */
    @Override
    public MyInfo getMyInfo(CookieStore authCookie) {

        LOG.debug("getMyInfo()");

        HandyHttpClientImpl httpClient = new HandyHttpClientImpl();

        httpClient.setCookieStore (authCookie);
        HandyJsonClient jsonClient = new HandyJsonClientImpl(httpClient);
        String jsonString = jsonClient.getJsonString(serverType.getServer() + MY_INFO_SUB_URL);

        JSONObject obj = null;
        try {
            obj = new JSONObject(jsonString);
            // result must be a nested object holding both email and nickname; any missing piece
            // throws JSONException, reported as InvalidResponseException.
            JSONObject resultObj = obj.getJSONObject(KEY_RESULT);
            MyInfo myInfo = new MyInfo();
            myInfo.email = resultObj.getString("email");
            myInfo.nickname = resultObj.getString("nickname");
            return myInfo;
        } catch (JSONException e) {
            throw new InvalidResponseException(e);
        }

    }

}
