/*
 * Replaces the request that HttpPostRequestStrategy's getRequestBase returns with a PUT for the
 * same URI and inherits everything else.
 */
package jp.quatenex.android.common.http;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPut;

public class HttpPutRequestStrategy extends HttpPostRequestStrategy {
	@Override
	protected HttpEntityEnclosingRequestBase getRequestBase(String uri) {
		HttpPut httpPut = new HttpPut(uri);
		return httpPut;
	}
}
