/*
 * Wraps an Apache DefaultHttpClient: the static init builds the user agent, the shared parameters
 * and one thread-safe connection manager, and every instance then reuses that manager.
 * getHttpResponse turns a URI into a request through the current strategy and runs it. It returns
 * the response only when the status is 200 and aborts the request otherwise. init must run before
 * the first instance is built.
 */
package jp.quatenex.android.common.http;

import android.content.Context;

import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.android.common.exception.InvalidStatusCodeException;
import jp.quatenex.android.common.exception.NetworkException;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.net.HttpClientHelper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HandyHttpClientImpl implements HandyHttpClient {
	public static final String TAG = "HandyHttpClient";
	public static final LogObject LOG = new LogObject(TAG);
	
	/**
	 * Shared by all instances. Both stay null until init runs, and manager is built from params,
	 * so params must exist first.
	 */
	static HttpParams params;
	static ClientConnectionManager manager;
    public static String userAgent = null;
    
    HttpRequestStrategy httpRequestStrategy = null;
	DefaultHttpClient httpClient;
	
	private static void populateHttpParams() {
		params = new BasicHttpParams();
		
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // Connecting and waiting for socket data each time out after 20 * 1000 = 20000 ms.
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSoTimeout(params, 20 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // With redirects off, a 301 or 302 comes back unchanged, and checkHttpResponse then
        // rejects it because it is not 200.
        HttpClientParams.setRedirecting(params, false);
        HttpProtocolParams.setUserAgent(params, userAgent);

        AssertException.assertNotNull(userAgent);
        HttpProtocolParams.setUserAgent(params, userAgent);
	}
    
    private static void populateConnectionManager() {
    	SchemeRegistry registry = new SchemeRegistry();
    	registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    	registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    	
    	manager = new ThreadSafeClientConnManager(params, registry);
    }
    
    private static void buildUserAgent(Context context) {
        userAgent = HttpClientHelper.makeUserAgent(context, "androidapp.photoalbum");
    }
    
    public HandyHttpClientImpl() {
    	// Needs init to have filled manager and params. Instances share the connection pool, but
    	// each has its own cookie store and strategy.
    	httpClient = new DefaultHttpClient(manager, params);
    }
    
    /**
     * Order matters: params need userAgent, and the connection manager is built from params.
     */
    public static void init(Context context) {
    	buildUserAgent(context);
    	populateHttpParams();
    	populateConnectionManager();
    }
	
	@Override
	public void setCookieStore(CookieStore cookieStore) {
		httpClient.setCookieStore(cookieStore);
	}

	@Override
	public CookieStore getCookieStore() {
		return httpClient.getCookieStore();
	}

	@Override
	public void setHttpReqeustStategy(HttpRequestStrategy httpRequestStrategy) {
		this.httpRequestStrategy = httpRequestStrategy;
	}
	
	@Override
	public HttpResponse getHttpResponse(String uri) {
		LOG.debug("getHttpResponse : " + uri);

		// The GET default is stored, so later calls keep using it until another strategy is set.
		if (httpRequestStrategy == null) {
			httpRequestStrategy = new HttpGetRequestStrategy();
		}
		HttpUriRequest httpRequest = httpRequestStrategy.getHttpUriRequest(uri);
		
		HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(httpRequest);
		} catch (Exception e) {
			// Aborting frees the pooled connection before the failure is rethrown as
			// NetworkException.
			httpRequest.abort();
			throw new NetworkException(e);
		}
		
		try {
			checkHttpResponse(httpResponse);
		} catch (RuntimeException e) {
			// A rejected response is aborted so its connection goes back to the shared pool.
			httpRequest.abort();
			throw e;
		}
		return httpResponse;
	}

	/**
	 * Throws when the response or its status line is null, or when the status code is anything but
	 * 200, so a 204 also fails.
	 */
	public static void checkHttpResponse(HttpResponse httpResponse) {
		InvalidResponseException.checkNotNull(httpResponse);
		InvalidResponseException.checkNotNull(httpResponse.getStatusLine());
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		InvalidStatusCodeException.checkEquals(HttpStatus.SC_OK, statusCode);
	}
	
	@Override
	public void close() {
		if (httpClient != null) {
			// Only expired pooled connections are closed. The shared manager keeps running, so the
			// instance can still be used.
			httpClient.getConnectionManager().closeExpiredConnections();
		}
	}
}
