package jp.quatenex.photoalbum.android.network.api.client;

import android.content.Context;

import jp.quatenex.android.commons.net.HttpClientHelper;

import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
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

/**
 * Holds the one HTTP client of the API calls. Its pooled, thread-safe connection manager lets
 * AsyncTasks and the upload thread use it at the same time.
 */
public class ConnectionManager {
	private static final int TIMEOUT_CONNECTION = 20 * 1000;
	private static final int TIMEOUT_SOCKET = 30 * 1000;
	private static final int MAX_CONNECTIONS = 20;
	private static final int MAX_CONNECTIONS_PER_ROUTE = 10;

	private static DefaultHttpClient client;

	private ConnectionManager() {
	}

	/**
	 * The client is made on the first call, with the user agent built from that context.
	 */
	public static synchronized DefaultHttpClient getManager(Context context) {
		if (client == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);
			HttpConnectionParams.setSocketBufferSize(params, 8192);
			HttpProtocolParams.setUserAgent(params, HttpClientHelper.makeUserAgent(context, "androidapp.photoalbum"));
			ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTIONS);
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(MAX_CONNECTIONS_PER_ROUTE));

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return client;
	}
}
