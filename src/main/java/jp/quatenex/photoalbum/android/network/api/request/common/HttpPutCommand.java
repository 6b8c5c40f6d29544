/*
 * Builds a PUT request addressed by getUrlContentString alone, with no prefix applied. It carries
 * the headers from getHeaderData and the body from getHttpEntity, which a subclass supplies by
 * overriding that method.
 */
package jp.quatenex.photoalbum.android.network.api.request.common;

import java.io.UnsupportedEncodingException;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;

public abstract class HttpPutCommand extends UrlRequest {

	@Override
	public HttpUriRequest getRequestClient() throws UnsupportedEncodingException, JSONException {
		HttpPut httpPut = new HttpPut(getUrlContentString());
		for (NameValuePair header : getHeaderData()) {
			httpPut.addHeader(header.getName(), header.getValue());
		}

		httpPut.setEntity(getHttpEntity());
		return httpPut;
	}

}
