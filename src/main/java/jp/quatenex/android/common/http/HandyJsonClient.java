/*
 * Reads a response body as a JSON string, either from a URI or from a response.
 */
package jp.quatenex.android.common.http;

import org.apache.http.HttpResponse;

public interface HandyJsonClient {
	String getJsonString(String uri);
	String getJsonString(HttpResponse httpResponse);
}
