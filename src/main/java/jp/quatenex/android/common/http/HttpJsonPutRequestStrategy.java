/*
 * Supplies a PUT as the base request, so the JSON header and body added by the parent go out with
 * PUT.
 */
package jp.quatenex.android.common.http;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPut;

public class HttpJsonPutRequestStrategy extends HttpJsonRequestStrategy {
	@Override
	protected HttpEntityEnclosingRequestBase getRequestBase(String uri) {
		HttpPut putRequest = new HttpPut(uri);
		return putRequest;
	}
}
