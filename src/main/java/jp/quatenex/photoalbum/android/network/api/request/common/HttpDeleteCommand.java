/*
 * Builds a DELETE request addressed by getUrlContentString alone, without the prefix from
 * getUrlPrefixString, and copies every header from getHeaderData onto it.
 */
package jp.quatenex.photoalbum.android.network.api.request.common;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class HttpDeleteCommand extends UrlRequest {

	public HttpUriRequest getRequestClient() {
		HttpDelete httpDelete = new HttpDelete(getUrlContentString());
		for (NameValuePair p : getHeaderData()) {
			httpDelete.addHeader(p.getName(), p.getValue());
		}
		return httpDelete;
	}

}
