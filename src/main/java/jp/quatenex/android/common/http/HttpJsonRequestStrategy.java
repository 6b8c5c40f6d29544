/*
 * Turns a URI into a request that carries a body. Subclasses choose the HTTP method through
 * getRequestBase, and this class adds a JSON content type header and sets the stored JSON string
 * as the UTF-8 body.
 */
package jp.quatenex.android.common.http;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

abstract public class HttpJsonRequestStrategy implements HandyHttpClient.HttpRequestStrategy {
	private String jsonString;
	
	/**
	 * Must be set before getHttpUriRequest, because every request built takes its body from this
	 * field.
	 */
	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}
	
	@Override
	public HttpUriRequest getHttpUriRequest(String uri) {
		HttpEntityEnclosingRequestBase requestBase = getRequestBase(uri);

		// request entity
		String contentTypeHeader = "application/json; charset=UTF-8";
		requestBase.setHeader("Content-Type", contentTypeHeader);
		
		try {
			requestBase.setEntity(new StringEntity(jsonString, HTTP.UTF_8));
			return requestBase;
		} catch (UnsupportedCharsetException e) {
			throw new IllegalArgumentException(e);
		}
	}

	abstract HttpEntityEnclosingRequestBase getRequestBase(String uri);
}
