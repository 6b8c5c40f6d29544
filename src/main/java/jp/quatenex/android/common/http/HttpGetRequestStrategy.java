/*
 * Builds a plain GET for the URI. HandyHttpClientImpl falls back to this strategy when none has
 * been set.
 */
package jp.quatenex.android.common.http;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpGetRequestStrategy implements HandyHttpClient.HttpRequestStrategy {
	@Override
	public HttpUriRequest getHttpUriRequest(String uri) {
		HttpGet httpGet = new HttpGet(uri);
		return httpGet;
	}

}
