package jp.quatenex.photoalbum.android.network.api.client.async;

/**
 * Both callbacks run from PhotoAlbumApiClient.onPostExecute, and exactly one of them fires per
 * finished request, chosen by whether the payload's error message is null. Neither runs if the
 * task was cancelled.
 */
public interface AsyncTaskRequestListener {

    /**
     * This method is called by the PhotoAlbumApiClient upon success.
     */
    public void onRequestComplete(PhotoAlbumApiPayload payload);

    /**
     * This method is called by the PhotoAlbumApiClient each time one request has
     * failed.
     */
    public void onRequestFailed(PhotoAlbumApiPayload payload);
}
