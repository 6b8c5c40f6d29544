/*
 * Base for HTTP commands: subclasses supply the URL pieces and the concrete request through
 * getRequestClient. This class provides the JSON and gzip Accept headers, an empty default body,
 * and the cookie and header-info flags.
 */
package jp.quatenex.photoalbum.android.network.api.request.common;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public abstract class UrlRequest {
	protected ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

	public String getUrlString() {
		// Joins prefix and path with no separator added, so one of the two must carry the slash
		// between them.
		return new StringBuffer().append(getUrlPrefixString()).append(getUrlContentString()).toString();
	}

	public abstract String getUrlPrefixString();

	public abstract String getUrlContentString();

	public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
		return null;
	}

	public ArrayList<NameValuePair> getHeaderData() {
		headers.add(new BasicNameValuePair("Accept", "application/json"));
		headers.add(new BasicNameValuePair("Accept-Encoding", "gzip"));

		return headers;
	}

	public abstract HttpUriRequest getRequestClient() throws UnsupportedEncodingException, JSONException;

	public Boolean isNeedCookies() {
		return true;
	}

	public Boolean isNeedHeaderInfo() {
		return false;
	}

}
