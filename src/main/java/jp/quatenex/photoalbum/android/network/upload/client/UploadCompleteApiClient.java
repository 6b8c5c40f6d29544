/*
 * Sends the request that finishes an album upload and, when it succeeds, broadcasts the end of the
 * upload. The request runs on the calling thread in the same way as UploadApiClient. The album id
 * and counts passed to the constructor are the ones reported in the broadcast. abort may be called
 * from another thread while the request is in flight.
 */
package jp.quatenex.photoalbum.android.network.upload.client;

import android.content.Context;

import java.util.ArrayList;

import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiAsyncClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.model.Photo;
import jp.quatenex.photoalbum.android.network.service.Intenter;
import jp.quatenex.photoalbum.android.network.upload.FileUploader;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

public class UploadCompleteApiClient {

    private static final LogObject LOG = FileUploader.LOG;

    private JSONParser jsonParser = null;

    private volatile PhotoAlbumApiAsyncClient client;

    private ArrayList<Photo> uploadList;

    private int albumId;

    private int successCount;

    private int totalCount;

    public UploadCompleteApiClient(Context context, int albumId, int count, int total) {
        this.albumId = albumId;
        this.successCount = count;
        this.totalCount = total;
    }

    public void execute(Context context, PhotoAlbumApiPayload payLoad) {
        PhotoAlbumApiPayload payload = payLoad;

        client = new PhotoAlbumApiAsyncClient(context);
        client.setUrlRequest(payload.getUrlRequest());

        LOG.verbose("[API] (PhotoAddComplete) start");
        client.execute(payload);
        client = null;

        // Unlike UploadApiClient, a missing parser does not throw. It takes the else branch, which
        // adds a generic network error only if no error message was already set.
        if (getJsonParser() != null && StringUtils.isNotNull(payload.getResponse())) {
            getJsonParser().parseJsonData(payload.getResponse());
            payload.setParsedResultData(getJsonParser().getResultData());
            payload.setParsedResultParams(getJsonParser().getResultParams());
            payload.setErrorMessage(getJsonParser().getErrorMessage());
        }
        else if (payload.getErrorMessage() == null) {
            LOG.info("[API] (PhotoAddComplete) : Unexpected network error occured at: UploadApiClient.onPostExecute()");
            payload.setErrorMessage(new ErrorMessage(context.getResources().getString(R.string.npa_network_error)));
        }

        // A failure is only logged: no broadcast is sent and the caller is not told, since execute
        // returns nothing.
        if (payload.getErrorMessage() == null) {
            LOG.debug("[API] (PhotoAddComplete) success");
            Intenter.onEndedUploadBroadCast(albumId, successCount, totalCount, uploadList);
        }
        else {
            ErrorMessage errorMessage = payload.getErrorMessage();
            LOG.warn("[API] (PhotoAddComplete) fail " + errorMessage);
        }
    }

    /**
     * Copies the volatile field once, so a concurrent execute clearing it cannot cause a null
     * dereference between the check and the call.
     */
    public void abort() {
        PhotoAlbumApiAsyncClient client = this.client;
        if (client != null) {
            client.abort();
        }
    }

    public JSONParser getJsonParser() {
        return jsonParser;
    }

    public void setJsonParser(JSONParser jsonParser) {
        this.jsonParser = jsonParser;
    }

}
