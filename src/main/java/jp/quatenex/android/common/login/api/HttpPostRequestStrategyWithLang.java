/*
 * Adds one app language header to every POST request. The header starts from the current language
 * at construction, and setLanguage can replace it later.
 */
package jp.quatenex.android.common.login.api;

import java.util.ArrayList;

import jp.quatenex.android.common.http.HttpPostRequestStrategy;
import jp.quatenex.android.common.login.util.LanguageUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpPostRequestStrategyWithLang extends HttpPostRequestStrategy {
    ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

    public HttpPostRequestStrategyWithLang() {
        setLanguage(LanguageUtil.getLanguage());
    }

    public void setLanguage(LanguageUtil.Language language) {
        // Clearing first keeps exactly one language header, so a second setLanguage call replaces
        // the value rather than adding a duplicate.
        headers.clear();
        headers.add(new BasicNameValuePair("NJ-App-Accept-Language", language.toString()));
        super.setHeaders(headers);
    }
}
