/*
 * Runs one UrlRequest synchronously and writes its outcome into a PhotoAlbumApiPayload: either the
 * raw body string, gunzipped when the server says gzip, or an ErrorMessage. setUrlRequest must be
 * called before execute. execute builds the request, sends it through a CommonClient, converts any
 * response and then releases it. The request in flight is kept in a volatile field so that abort,
 * called from another thread, can cancel it. execute clears the context afterward, so each
 * instance serves one call.
 */
package jp.quatenex.photoalbum.android.network.api.client.async;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

import jp.quatenex.android.commons.net.SimpleHttpClient;
import jp.quatenex.photoalbum.android.network.api.request.common.UrlRequest;
import jp.quatenex.photoalbum.android.network.util.ErrorMessageUtil;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;

/**
 * PhotoAlbum API Java client.
 */
public class PhotoAlbumApiAsyncClient {

    /**
     * Set only while execute runs; volatile so abort sees the current request from another thread.
     */
    private volatile HttpUriRequest req;
    private UrlRequest urlRequest;

    private Context context;

    public PhotoAlbumApiAsyncClient(Context context) {
        this.context = context;
    }

    /**
     * A failure building the request is recorded on the payload, and the request is not sent. With
     * no response, the payload's response is set to null. The error stays unset when sending
     * failed inside CommonClient, since that only logs.
     */
    public void execute(PhotoAlbumApiPayload payload) {
        CommonClient client = new CommonClient(context);
        try {
            req = urlRequest.getRequestClient();
            client.executeRequest(req, urlRequest.isNeedCookies());
        } catch (UnsupportedEncodingException e) {
            payload.setErrorMessage(ErrorMessageUtil.getJsonException(e));
        } catch (JSONException e) {
            payload.setErrorMessage(ErrorMessageUtil.getJsonException(e));
        } catch (Exception e) {
            payload.setErrorMessage(ErrorMessageUtil.getJsonException(e));
        }

        // The body is converted only when a response arrived. Otherwise the response is cleared
        // and the client's error, if any, is copied over.
        if (null == client.getErrorMessage() && null != client.getHttpResponse()) {
            convertHttpResponseToPayload(client.getHttpResponse(), payload);
        } else {
            payload.setResponse(null);
            if (null != client.getErrorMessage()) {
                payload.setErrorMessage(client.getErrorMessage());
            }
        }

        // Cleared so the request can no longer be aborted and the context is not held; a later
        // execute on this instance would pass a null context to CommonClient.
        req = null;
        context = null;
        SimpleHttpClient.consumeContent(client.getHttpResponse());
    }

    /**
     * 멈추지 않는 네트워크 요청으로 인해 APP이 죽는 일을 방지한다.
     */
    public void abort() {
        // Copied to a local first, so execute clearing the field between the check and the call
        // cannot cause a NullPointerException.
        HttpUriRequest req = this.req;
        if (null != req) {
            req.abort();
        }
    }

    /**
     * Converter HttpResponse to Payload.
     *
     * @param httpResponse
     * @param payload
     */
    private void convertHttpResponseToPayload(HttpResponse httpResponse,
            PhotoAlbumApiPayload payload) {

        // Header requests go to setUserInfo, which returns at once, so their body is not read and
        // the payload's response is left as it was.
        if(urlRequest.isNeedHeaderInfo()) {
            setUserInfo(payload, httpResponse.getAllHeaders());
        } else {
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                handleEntity(httpResponse, payload, entity);
            }
        }
    }

    /**
     * @param httpResponse
     * @param payload
     * @param entity
     */
    private void handleEntity(HttpResponse httpResponse, PhotoAlbumApiPayload payload,
            HttpEntity entity) {
        InputStream instream = null;
        try {
            instream = entity.getContent();
            Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");

            // 압축으로 응답받은 경우 알맞은 stream 을 생성한다.
            if (contentEncoding != null && contentEncoding.getValue().contains("gzip")) {
                instream = new GZIPInputStream(instream);
            }

            payload.setResponse(StringUtils.convertStreamToString(instream));
        }
        catch (IllegalStateException e) {
            payload.setErrorMessage(ErrorMessageUtil.getJsonException(e));
        }
        catch (IOException e) {
            // Reading or gunzip errors are reported as network errors; all other failures are
            // reported as JSON errors.
            payload.setErrorMessage(ErrorMessageUtil.getNetworkException(e));
        }
        catch (Exception e) {
            payload.setErrorMessage(ErrorMessageUtil.getJsonException(e));
        }
        finally {
            // InputStream을 close()하지 않으면 연결 Pool을 전부 소진하여 애플리케이션에서 더이상 네트워크
            // 접근할 수 없게 되기 때문에 반드시 close()해 주어야 한다.
            if (instream != null) {
                // If the GZIPInputStream constructor throws, instream is still the raw stream, so
                // it is closed here too.
                try {
                    instream.close();
                }
                catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private void setUserInfo(PhotoAlbumApiPayload payload, Header[] allHeaders) {
        return;
    }

    public UrlRequest getUrlRequest() {
        return urlRequest;
    }

    public void setUrlRequest(UrlRequest urlRequest) {
        this.urlRequest = urlRequest;
    }

}
