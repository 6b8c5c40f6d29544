/*
 * Sends one Apache HTTP request through the shared client from ConnectionManager, optionally with
 * the stored login cookies, and keeps the response and the client's cookie store for the caller to
 * read. The constructor makes sure a LoginInfo bean exists in the container, and executeRequest
 * later reads its auth cookie from that bean. Failures are only logged, so on a new instance the
 * response simply stays null.
 */
package jp.quatenex.photoalbum.android.network.api.client.async;

import android.content.Context;

import java.io.IOException;
import java.net.UnknownHostException;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.client.ConnectionManager;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class CommonClient {
    private final static String TAG = CommonClient.class.getSimpleName();
    private HttpResponse httpResponse;
    private CookieStore  cookieStore;

    private Context context = null;
    private ErrorMessage errorMessage = null;

    BeanContainer container = BeanContainerImpl.instance();

    public CommonClient(Context context) {
        this.context = context;
        container.registerBeanIfNotRegistered(LoginInfo.class,
                new PersistentLoginInfo(context));
    }

    /**
     * When isNeedCookie is true, the shared client's cookie store is replaced with the login
     * cookies; when false, whatever store the shared client already holds is used. Every exception
     * is caught and logged with the no-connection message, leaving httpResponse and cookieStore at
     * their earlier values, which are null on a new instance.
     */
    public void executeRequest(HttpUriRequest request, Boolean isNeedCookie) {
        DefaultHttpClient client = ConnectionManager.getManager(context);
        if (isNeedCookie) {
            client.setCookieStore(container.getBean(LoginInfo.class).getAuthCookie());
        }
        try {
            if (AppConfig.isDebug()) {
                Logger.v(TAG, request.getURI().toString());
            }
            httpResponse = client.execute(request);
            // Read after execute, so it also holds any cookies the server set in this response.
            cookieStore = client.getCookieStore();
        } catch (ClientProtocolException e) {
            Logger.d(TAG, e + context.getResources().getString(R.string.err_msg_network_no_internet_connection));
        } catch (UnknownHostException e) {
            Logger.d(TAG, e + context.getResources().getString(R.string.err_msg_network_no_internet_connection));
        } catch (IOException e) {
            Logger.d(TAG, e + context.getResources().getString(R.string.err_msg_network_no_internet_connection));
        } catch (Exception e) {
            Logger.d(TAG, e + context.getResources().getString(R.string.err_msg_network_no_internet_connection));
        } finally {
            // Runs on success and failure alike, pruning expired pooled connections of the shared
            // client.
            client.getConnectionManager().closeExpiredConnections();
        }
    }

    /**
     * executeRequest never sets this, so it is null unless setErrorMessage was called.
     */
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }

}
