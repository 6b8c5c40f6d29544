/*
 * AsyncTask that runs one payload's request off the UI thread through PhotoAlbumApiAsyncClient.
 * Back on the UI thread, it parses the body with the configured JSONParser and calls the
 * listener's complete or failed method, depending on whether the payload ends with an error. An
 * optional DefaultProgressDialog is shown before the work and dismissed after the listener, and
 * the task registers itself as that dialog's cancel listener. A parser must be set before execute,
 * since without one every result is reported as failed.
 */
package jp.quatenex.photoalbum.android.network.api.client.async;

import android.app.LauncherActivity;
import android.content.Context;
import android.os.AsyncTask;

import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

/**
 * PhotoAlbum API Java client.
 */
public class PhotoAlbumApiClient extends AsyncTask<PhotoAlbumApiPayload, Integer, PhotoAlbumApiPayload>
implements ProgressDialogCancelListener {

    /**
     * The listener that will be called when execution is finished
     */
    private AsyncTaskRequestListener listener = null;

    private Context context = null;

    private DefaultProgressDialog progressDialog = null;

    private JSONParser jsonParser = null;

    /**
     * The listener object must be both an AsyncTaskRequestListener and a Context, or a cast
     * throws.
     */
    public PhotoAlbumApiClient(Object listener) {
        this.listener = (AsyncTaskRequestListener)listener;
        this.context = (Context)listener;
    }

    public PhotoAlbumApiClient(Object listener, Context context) {
        this.listener = (AsyncTaskRequestListener)listener;
        this.context = context;
    }

    @Override
    protected PhotoAlbumApiPayload doInBackground(PhotoAlbumApiPayload... params) {
        // Only the first payload is used, and the blocking request runs on this background thread.
        PhotoAlbumApiPayload payload = params[0];
        PhotoAlbumApiAsyncClient pickApiAysncClient = new PhotoAlbumApiAsyncClient(context);
        pickApiAysncClient.setUrlRequest(payload.getUrlRequest());
        pickApiAysncClient.execute(payload);
        return payload;
    }

    @Override
    protected void onPreExecute() {
        if (null != progressDialog) {
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(PhotoAlbumApiPayload payload) {
        // Without a parser or a response, a default network error is supplied when none is set, so
        // the failure path always has a message.
        if (getJsonParser() == null || !StringUtils.isNotNull(payload.getResponse())) {
            if (payload.getErrorMessage() == null) {
                Logger.i("PhotoAlbumApiClient",
                        "Unexpected network error occured at: PickApiClient.onPostExecute()");
                payload.setErrorMessage(new ErrorMessage(context.getResources().getString(R.string.npa_network_error)));
            }
        } else {
            getJsonParser().parseJsonData(payload.getResponse());

            payload.setParsedResultData(getJsonParser().getResultData());
            payload.setParsedResultParams(getJsonParser().getResultParams());
            // Overwrites any earlier error with the parser's, which may be null.
            payload.setErrorMessage(getJsonParser().getErrorMessage());
        }

        if (payload.getErrorMessage() == null) {
            listener.onRequestComplete(payload);
        } else {
            listener.onRequestFailed(payload);
        }
        if (null != progressDialog) {
            progressDialog.dismiss();
        }

        super.onPostExecute(payload);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    public JSONParser getJsonParser() {
        return jsonParser;
    }

    public void setJsonParser(JSONParser jsonParser) {
        this.jsonParser = jsonParser;
    }

    public void setProgressDialog(DefaultProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
        // The dialog must be non-null; this task becomes its cancel listener.
        progressDialog.setCancelListener(this);
    }

    @Override
    public void onProgressDialogCancelled() {
        // Only a LauncherActivity context cancels. After cancel, AsyncTask calls onCancelled
        // instead of onPostExecute, so the listener is not notified and the dialog is not
        // dismissed here.
        if (context instanceof LauncherActivity) {
            this.cancel(true);
            ((LauncherActivity)context).finish();
        }
    }
}
