/*
 * Uploads one photo and then registers it with a second request, blocking the calling thread for
 * both. execute runs a PhotoAlbumApiAsyncClient on the payload, reads the response from the
 * payload afterwards and parses it with the parser set through setJsonParser. On success it hands
 * the returned URLs to the inner PhotoAdd, which waits up to ten seconds for its listener
 * callback. abort may be called from another thread while the first request is running.
 */
package jp.quatenex.photoalbum.android.network.upload.client;

import android.content.Context;
import android.os.AsyncTask;

import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiAsyncClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.model.Photo;
import jp.quatenex.photoalbum.android.network.model.PhotoUpload;
import jp.quatenex.photoalbum.android.network.upload.FileUploader;
import jp.quatenex.photoalbum.android.network.upload.network.parser.UploadPhotoAddParser;
import jp.quatenex.photoalbum.android.network.upload.request.UploadPhotoAddUrlRequest;

public class UploadApiClient {

    private static final LogObject LOG = FileUploader.LOG;

    private JSONParser jsonParser = null;

    private volatile PhotoAlbumApiAsyncClient client;

    public UploadApiClient(Context context, int albumId) {
    }

    /**
     * Returns the registered Photo, or null on an error response, missing result params,
     * interruption, a failed or timed-out registration, or unparsable registration fields. A
     * parser must be set first or this throws NullPointerException.
     */
    public Photo execute(Context context, int albumId, PhotoAlbumApiPayload payLoad, int count, int total) {
        Photo photo = null;
        if (getJsonParser() == null) {
            throw new NullPointerException("JSONParser is null.");
        }

        PhotoAlbumApiPayload payload = payLoad;

        client = new PhotoAlbumApiAsyncClient(context);
        client.setUrlRequest(payload.getUrlRequest());

        LOG.verbose("[API] (ImageUpload) start");
        client.execute(payload);
        // Clears the field after the request so a later abort call does nothing.
        client = null;

        // With no response text, an error message already set on the payload is kept; otherwise a
        // generic network error message is added.
        if (StringUtils.isNotEmpty(payload.getResponse())) {
            getJsonParser().parseJsonData(payload.getResponse());
            payload.setParsedResultData(getJsonParser().getResultData());
            payload.setParsedResultParams(getJsonParser().getResultParams());
            payload.setErrorMessage(getJsonParser().getErrorMessage());
        }
        else if (payload.getErrorMessage() == null) {
            LOG.verbose("[API] (ImageUpload) Unexpected network error occured at: UploadApiClient.onPostExecute()");
            payload.setErrorMessage(new ErrorMessage(context.getResources().getString(R.string.npa_network_error)));
        }

        if (payload.getErrorMessage() == null) {
            LOG.debug("[API] (ImageUpload) success");

            PhotoUpload upload = new PhotoUpload();
            upload.setAlbumId(albumId);

            // Without parsed params no registration is sent, and the method still returns null
            // despite the success log.
            if (payload.getParsedResultParams() != null) {
                upload.setUrl(payload.getParsedResultParams().get("url"));
                upload.setThumbnailUrl(payload.getParsedResultParams().get("thumbnailUrl"));
                upload.setOriginalFileName(payload.getParsedResultParams().get("originalFileName"));

                // A new PhotoAdd per call, so its result and informed flag are never shared
                // between uploads.
                photo = new PhotoAdd().request(context, upload);
            }
        }
        else {
            ErrorMessage errorMessage = payload.getErrorMessage();
            LOG.info("[API] (ImageUpload) fail : " + errorMessage);
        }

        return photo;
    }

    public void abort() {
        PhotoAlbumApiAsyncClient client = this.client;
        if (client != null) {
            client.abort();
        }
    }

    /**
     * Turns the asynchronous listener callbacks of PhotoAlbumApiClient into a blocking return
     * value: request starts the call, checkAndWait blocks, and a callback stores result and wakes
     * the waiter.
     */
    private class PhotoAdd implements AsyncTaskRequestListener {

        private static final long MAX_WAIT = 10000L;

        private volatile Photo result;

        /**
         * Set only inside the callbacks' synchronized blocks; checkAndWait re-reads it after each
         * wait returns.
         */
        private boolean informed = false;

        private PhotoAdd() {
        }

        private Photo request(Context context, PhotoUpload upload) {
            // Does not start the second request if the thread was interrupted, for example during
            // the upload.
            if (Thread.currentThread().isInterrupted()) {
                LOG.verbose("[API] (PhtoAdd) interrupted. cancel to start.");
                return null;
            }

            PhotoAlbumApiClient client = new PhotoAlbumApiClient(this, context);
            client.setJsonParser(new UploadPhotoAddParser());
            
            LOG.verbose("[API] (PhtoAdd) start");
            client.execute(new PhotoAlbumApiPayload(new UploadPhotoAddUrlRequest(upload)));
            checkAndWait(client);

            return result;
        }

        /**
         * Wakes on notifyAll or every 100 ms and checks informed, giving up after MAX_WAIT. An
         * interrupt restores the thread's interrupt flag and stops the wait early; result is then
         * still null.
         */
        private void checkAndWait(PhotoAlbumApiClient client) {
            long startTime = System.currentTimeMillis();

            while (System.currentTimeMillis() - startTime < MAX_WAIT) {
                if (informed) {
                    return; // return normal
                }

                try {
                    synchronized (this) {
                        // 응답이 올 때 notifyAll() 을 해주어야 한다. (타입아웃 범위내)
                        wait(100);
                    }
                }
                catch (InterruptedException e) {
                    LOG.debug("[API] (PhtoAdd) interrupted");
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            LOG.verbose("[API] (PhtoAdd) loop out");

            // 보통은 아래 로직에 들어오지 않지만
            // 무한 대기가 발생하는 것을 피하기 위한 최후의 방어선.
            if (client.getStatus() != AsyncTask.Status.FINISHED) {
                // 루프를 나왔다는 것은 잘못된 상황 이다.
                client.cancel(true);
            }
        }

        @Override
        public void onRequestComplete(PhotoAlbumApiPayload apiPayload) {
            LOG.debug("[API] (PhtoAdd) success");
            Photo photo = null;

            String photoId = apiPayload.getParsedResultParams().get("photoId");

            // An empty photoId yields null. A non-numeric photoId or updateCount throws a parse
            // exception, which is logged and also yields null.
            if (StringUtils.isNotEmpty(photoId)) {
                try {
                    photo = new Photo();
                    photo.setPhotoId(Integer.parseInt(photoId));
                    photo.setUpdateCount(Integer.parseInt(apiPayload.getParsedResultParams().get("updateCount")));
                    photo.setUpdateDttm(apiPayload.getParsedResultParams().get("updateDttm"));
                } catch (Exception e) {
                    LOG.warn(e);
                    photo = null;
                }
            }

            // The result is stored before informed is set, both under the lock, so a waiter that
            // sees informed also gets the result.
            synchronized (this) {
                result = photo;
                informed = true;
                notifyAll();
            }
        }

        @Override
        public void onRequestFailed(PhotoAlbumApiPayload apiPayload) {
            LOG.debug("[API] (PhtoAdd) fail");

            synchronized (this) {
                result = null;
                informed = true;
                notifyAll();
            }
        }
    }

    public JSONParser getJsonParser() {
        return jsonParser;
    }

    public void setJsonParser(JSONParser jsonParser) {
        this.jsonParser = jsonParser;
    }

}
