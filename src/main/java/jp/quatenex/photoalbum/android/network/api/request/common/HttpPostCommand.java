/*
 * Builds a POST request against the Config server URL plus the subclass path, and attaches the
 * headers and the body from getHttpEntity. It also supplies a list of default version and locale
 * pairs.
 */
package jp.quatenex.photoalbum.android.network.api.request.common;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.photoalbum.android.network.util.Config;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public abstract class HttpPostCommand extends UrlRequest {

	public HttpUriRequest getRequestClient() throws UnsupportedEncodingException, JSONException {
		HttpPost httpPost = new HttpPost(getUrlString());
		for (NameValuePair pair : getHeaderData()) {
			httpPost.addHeader(pair.getName(), pair.getValue());
		}

		// getHttpEntity returns null in UrlRequest unless a subclass overrides it to provide the
		// body.
		httpPost.setEntity(getHttpEntity());

		return httpPost;
	}

	public List<NameValuePair> getDefaultPairs(Context context) {

		List<NameValuePair> d = new ArrayList<NameValuePair>();

		d.add(new BasicNameValuePair("version", "1.1"));
		// Keeps the first two characters of the locale string; for example, en_US becomes en.
		d.add(new BasicNameValuePair("locale", context.getResources().getConfiguration().locale.toString().substring(0, 2)));

		return d;
	}

	@Override
	public String getUrlPrefixString() {
		return Config.getServerUrl();
	}

}
