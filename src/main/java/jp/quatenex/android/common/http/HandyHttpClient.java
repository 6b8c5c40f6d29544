/*
 * Declares a client that builds each request from a URI through a pluggable strategy, runs it with
 * a settable cookie store, and is closed after use.
 */
package jp.quatenex.android.common.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;

public interface HandyHttpClient {
	public interface HttpRequestStrategy {
		HttpUriRequest getHttpUriRequest(String uri);
	}
	void setCookieStore(CookieStore cookieStore);
	CookieStore getCookieStore();
	void setHttpReqeustStategy(HttpRequestStrategy strategy);
	HttpResponse getHttpResponse(String uri);
	void close();
}
