/*
 * Fetches a response through a HandyHttpClient and reads its whole entity as a UTF-8 string. It
 * releases the entity and calls the client's close whether or not reading succeeds.
 */
package jp.quatenex.android.common.http;

import java.io.IOException;

import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.android.commons.lang.LogObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class HandyJsonClientImpl implements HandyJsonClient {
	public static final String TAG = "HandyHttpClient";
	public static final LogObject LOG = new LogObject(TAG);
	
	HandyHttpClient httpClient;
	
	/**
	 * The default client needs HandyHttpClientImpl.init to have run first.
	 */
	public HandyJsonClientImpl() {
		httpClient = new HandyHttpClientImpl();
	}
	
	public HandyJsonClientImpl(HandyHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	@Override
	public String getJsonString(HttpResponse httpResponse) {
		HttpEntity entity = httpResponse.getEntity();
		try {
			return EntityUtils.toString(entity, "UTF-8");
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		} finally {
			try {
				// Consuming the content lets the connection go back to the pool even when reading
				// failed.
				entity.consumeContent();
			} catch (IOException e) {
				throw new InvalidResponseException("consumeContent error : " + httpResponse, e);
			}
			httpClient.close();
		}
	}
	
	@Override
	public String getJsonString(String uri) {
		try {
			long start = System.currentTimeMillis();
			HttpResponse httpResponse = httpClient.getHttpResponse(uri);
			String result = getJsonString(httpResponse);
			// The elapsed time covers both the request and reading the body.
			long intervalTime = System.currentTimeMillis() - start;
			LOG.debug(String.format("getJsonString (%d ms, %s) = %s", intervalTime, uri, result));
			return result;
		} finally {
			// Runs again here so close still happens when getHttpResponse throws before any body
			// is read.
			httpClient.close();
		}
	}
}
