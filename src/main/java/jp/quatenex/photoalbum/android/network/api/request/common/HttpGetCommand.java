/*
 * Builds a GET request for the server base URL from Config joined with the subclass path. It
 * carries the headers from getHeaderData and sends no body.
 */
package jp.quatenex.photoalbum.android.network.api.request.common;

import jp.quatenex.photoalbum.android.network.util.Config;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class HttpGetCommand extends UrlRequest {

	public HttpUriRequest getRequestClient(){
		HttpGet httpGet = new HttpGet(getUrlString());
		for (NameValuePair p : getHeaderData()) {
			httpGet.addHeader(p.getName(), p.getValue());
		}
		return httpGet;
	}

	@Override
	public String getUrlPrefixString() {
		return Config.getServerUrl();
	}

}
