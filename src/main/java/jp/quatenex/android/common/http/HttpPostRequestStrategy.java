/*
 * getHttpUriRequest asks getRequestBase for the request, adds each stored header to it, then sets
 * the form body from the stored params. Both lists start empty, so a request made before any
 * setter is called has no extra headers and an empty body.
 */
package jp.quatenex.android.common.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HTTP;

/**
 * Sends the params as a UTF-8 form body (application/x-www-form-urlencoded), with the headers
 * added to the request. Subclasses may change the method through getRequestBase.
 */
public class HttpPostRequestStrategy implements HandyHttpClient.HttpRequestStrategy {
	private List<NameValuePair> params = new ArrayList<NameValuePair>();
	private List<NameValuePair> headers = new ArrayList<NameValuePair>();

	public void setParams(List<NameValuePair> params) {
		// Keeps the caller's list itself, so changes the caller makes to it later show up in the
		// next request built.
		this.params = params;
	}

	public void setHeaders(List<NameValuePair> headers) {
		this.headers = headers;
	}

	@Override
	public HttpUriRequest getHttpUriRequest(String uri) {
		HttpEntityEnclosingRequestBase requestBase = getRequestBase(uri);

		// addHeader adds rather than replaces, so two entries with the same name send that header
		// twice.
		for (NameValuePair header : headers) {
			requestBase.addHeader(header.getName(), header.getValue());
		}

		try {
			requestBase.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			return requestBase;
		} catch (UnsupportedEncodingException e) {
			// Java guarantees UTF-8 support, so this only turns the checked exception into an
			// unchecked one.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * A subclass can return another entity-enclosing method here, such as HttpPut, and it gets the
	 * same headers and form body.
	 */
	protected HttpEntityEnclosingRequestBase getRequestBase(String uri) {
		HttpPost httpPost = new HttpPost(uri);
		return httpPost;
	}
}
