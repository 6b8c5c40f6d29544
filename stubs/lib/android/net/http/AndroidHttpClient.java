// Stand-in for android.net.http.AndroidHttpClient, which the Android SDK no longer has (gone by
// SDK 35). Built on httpclient 4.5's DefaultHttpClient; only the members the app calls.
package android.net.http;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {
	private static final int TIMEOUT = 20 * 1000;

	private AndroidHttpClient() {
	}

	/**
	 * A client with its own connection manager sending userAgent. close() must be called when it
	 * is no longer used.
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient client = new AndroidHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		HttpProtocolParams.setUserAgent(params, userAgent);
		// As on Android, a redirect is handed back to the caller.
		HttpClientParams.setRedirecting(params, false);
		return client;
	}

	/**
	 * Shuts the connection manager down and releases its connections.
	 */
	@Override
	public void close() {
		getConnectionManager().shutdown();
	}
}
