/*
 * Builds a DELETE request with no body for the given URI, for use as a HandyHttpClient request
 * strategy.
 */
package jp.quatenex.android.common.http;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpDeleteRequestStrategy implements HandyHttpClient.HttpRequestStrategy {
	@Override
	public HttpUriRequest getHttpUriRequest(String uri) {
		HttpDelete httpDelete = new HttpDelete(uri);
		return httpDelete;
	}
}
