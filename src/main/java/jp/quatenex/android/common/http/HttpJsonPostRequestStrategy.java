/*
 * Supplies a POST as the base request, and HttpJsonRequestStrategy then adds the JSON content type
 * header and body.
 */
package jp.quatenex.android.common.http;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;

public class HttpJsonPostRequestStrategy extends HttpJsonRequestStrategy {
	@Override
	protected HttpEntityEnclosingRequestBase getRequestBase(String uri) {
		HttpPost postRequest = new HttpPost(uri);
		return postRequest;
	}
}
