/*
 * Keeps a process-wide queue of photo albums waiting to be uploaded, saves it through NpaDAO, and
 * sends it one file at a time on a single background UploadThread. Callers add albums, then call
 * start() or restart(), and a connectivity receiver starts or interrupts the thread as the network
 * comes and goes. The queue, the aggregate UploadInfo and albumIndex are shared between callers
 * and the thread under one lock. Each step of a file's progress is written to the database and
 * announced through Intenter broadcasts. When every album is done, the thread waits about five
 * seconds, then removes expired albums and clears the stored queue.
 */
package jp.quatenex.photoalbum.android.network.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.database.dao.MyAlbumDAO;
import jp.quatenex.photoalbum.android.network.database.dao.NpaDAO;
import jp.quatenex.photoalbum.android.network.model.Photo;
import jp.quatenex.photoalbum.android.network.service.Intenter;
import jp.quatenex.photoalbum.android.network.upload.client.UploadApiClient;
import jp.quatenex.photoalbum.android.network.upload.client.UploadCompleteApiClient;
import jp.quatenex.photoalbum.android.network.upload.file.LocalFile;
import jp.quatenex.photoalbum.android.network.upload.network.parser.MediaUploadParser;
import jp.quatenex.photoalbum.android.network.upload.network.parser.UploadCompleteParser;
import jp.quatenex.photoalbum.android.network.upload.request.UploadImageUrlRequest;
import jp.quatenex.photoalbum.android.network.upload.request.UploadPhotoCompleteRequest;
import jp.quatenex.photoalbum.android.network.util.NetworkInfoUtils;

public final class FileUploader {

    public static final String TAG = FileUploader.class.getSimpleName();
    public static final LogObject LOG = new LogObject(TAG);

    /**
     * Created lazily by the synchronized getInstance(), so only one instance exists per process.
     */
    private static FileUploader sigleton;

    /**
     * Application context used for database and API calls; add() sets it only when it is still
     * unset, while restart() always replaces it.
     */
    private volatile Context context;
    /**
     * Volatile because interrupt() reads it without taking lock; it is null or points to a
     * finished thread whenever no upload is running.
     */
    private volatile UploadThread uploadThread;
    /**
     * Guards albumList, albumIndex, uploadInfo and the per-album progress changes made by both
     * callers and UploadThread.
     */
    private final Object lock = new Object();
    /**
     * Aggregate status plus completed and total item counts across every queued album; add and
     * delete paths change the counts, and the thread changes the status.
     */
    private final UploadInfo uploadInfo = new UploadInfo(UploadStatus.IDLE);
    /**
     * Albums in the order they were added; the thread processes from the front, and cleanAlbumList
     * removes expired ones only from the head.
     */
    private final LinkedList<UploadAlbum> albumList = new LinkedList<UploadAlbum>();
    /**
     * Position in albumList of the album the thread is working on; it only moves forward in
     * getNextAlbum and goes back to 0 when head albums are removed.
     */
    private int albumIndex = 0;

    /**
     * Non-null exactly while a connectivity receiver is registered, which makes registReceiver()
     * and unregistReceiver() safe to call repeatedly.
     */
    private NetworkChangeReceiver netChangeReceiver;
    // ----------------------------------------------------------------------
    // Constructor

    private FileUploader() {
    }

    public static synchronized FileUploader getInstance() {
        if (sigleton == null) {
            sigleton = new FileUploader();
        }
        return sigleton;
    }
    // ----------------------------------------------------------------------
    // Public Methods

    public UploadInfo getTotalUploadInfo() {
        // The status and counts are read while holding lock, so they cannot be changed part-way
        // through by the thread.
        synchronized (lock) {
            return uploadInfo.cloneThis();
        }
    }

    /**
     * Returns null when no queued album has this ID; with duplicate IDs, findAlbum's search from
     * the tail picks the most recently added album.
     */
    public UploadInfo getAlbumUploadInfo(int albumId) {
        synchronized (lock) {
            UploadAlbum target = findAlbum(albumId);
            return target == null ? null : target.getUploadInfo().cloneThis();
        }
    }

    public UploadAlbum getUploadAlbum(int albumId) {
        return findAlbum(albumId);
    }

    /**
     * The same album ID can be queued more than once, so the system hash picks a single entry
     * among them.
     */
    public UploadAlbum getUploadAlbum(int albumId, int sysHash) {
        List<UploadAlbum> targetAlbums = getUploadAlbumAll(albumId);
        if (targetAlbums == null || targetAlbums.isEmpty()) {
            return null;
        }

        for (UploadAlbum album : targetAlbums) {
            if (album.getSystemHash() == sysHash) {
                return album;
            }
        }
        // No hash matched, so the newest album with this ID is returned, since findAlbumAll lists
        // matches from the tail first. For example, if albums with hashes 7 then 9 share ID 5 and
        // the query asks for hash 3, the album with hash 9 is returned.
        return targetAlbums.get(0);
    }

    private List<UploadAlbum> getUploadAlbumAll(int albumId) {
        return findAlbumAll(albumId);
    }

    public List<UploadAlbumInfo> getAllUploadAlbumInfo() {
        synchronized (lock) {
            // When the queue is empty, the immutable empty list is returned as is, because the
            // loop below adds nothing to it.
            List<UploadAlbumInfo> infoList = albumList.isEmpty() ?
                    Collections.<UploadAlbumInfo>emptyList() :
                    new ArrayList<UploadAlbumInfo>(albumList.size());

            for (UploadAlbum album : albumList) {
                infoList.add(new UploadAlbumInfo(album));
            }
            return infoList;
        }

    }

    /**
     * Empty or null file lists are ignored. The album is queued but not started, so a caller must
     * call start() afterwards for the upload to begin.
     */
    public void add(Context context, int albumId, String name, ArrayList<LocalFile> files) {
        if (files == null || files.isEmpty()) {
            return;
        }

        if (this.context == null) {
            this.context = context.getApplicationContext();
        }

        if (AppConfig.isDebug()) {
            LOG.verbose("add() : " + albumId + ", " + name + ", size=" + files.size());
        }
        UploadAlbum album = new UploadAlbum(albumId, name, System.currentTimeMillis(), files);

        // The album is stored in the database before it joins the in-memory queue, so restart()
        // can rebuild the queue after the process dies. A failed insert is only logged, and the
        // album is still queued.
        insertInDB(album);
        addToAlbumList(album);

        if (AppConfig.isDebug()) {
            LOG.verbose("add() : " + this.uploadInfo);
        }
    }

    /**
     * Removes one file from an album. It returns false when the album is not queued or
     * album.delete returns null, and the total count then stays unchanged.
     */
    public boolean delete(int albumId, int index) {
        ArrayList<String> delPathList;
        synchronized (lock) {
            final UploadAlbum album = findAlbum(albumId);
            if (album == null) {
                return false;
            }
            delPathList = album.delete(index);
            if (delPathList == null) {
                return false;
            }
            // Exactly one file was removed, so the aggregate total drops by one to keep the
            // completed-versus-total check in start() accurate.
            uploadInfo.minusTotalItemCount(1);
        }

        if (delPathList != null) {
            // The broadcast is sent after lock is released, so receivers that call back into this
            // class do not run while the lock is held.
            broadcastDelete(albumId, delPathList);
        }
        return true;
    }

    /**
     * Removes every file in the album that has not yet been uploaded. The total count drops by the
     * number of removed paths, for example by 4 when four waiting files are dropped.
     */
    public boolean deleteReadyAll(int albumId) {
        ArrayList<String> delPathList;
        synchronized (lock) {
            final UploadAlbum album = findAlbum(albumId);
            if (album == null) {
                return false;
            }

            delPathList = album.deleteReadyAll();
            if (delPathList == null) {
                return false;
            }
            uploadInfo.minusTotalItemCount(delPathList.size());
            // Runs while lock is still held, so the status it checks matches the counts that were
            // just lowered.
            deleteAsync(album);
        }

        if (delPathList != null) {
            broadcastDelete(albumId, delPathList);
        }
        return true;
    }

    /**
     * Only acts once the whole queue has finished. It schedules the same delayed cleanup that
     * UploadThread runs at its end, because no thread may be left to do it, and it reports the
     * album as completed.
     */
    private void deleteAsync(UploadAlbum album) {
        if (uploadInfo.getStatus().equals(UploadStatus.COMPLETE)) {
            // A thread counts as finished when it has died or has cleared its run flag, which is
            // the same test start() uses.
            if (uploadThread == null || (uploadThread != null && (!uploadThread.isAlive() || !uploadThread.run))) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Waits 5100 ms (5 × 1000 + 100) before removing expired albums and
                            // clearing the database, matching the delay at the end of
                            // UploadThread.run.
                            sleep(1000 * 5 + 100);
                            cleanAlbumList();
                            deleteAllAlbumInDB();
                        } catch (InterruptedException ignore) {
                            ignore.printStackTrace();
                        }
                    }
                }.start();
            }

            Intenter.onCompletedFileUploadBroadCast(album.getAlbumId(), album.getCurrentIndex());
        }
    }

    /**
     * Starts a new UploadThread only when some items are still waiting, for example 3 completed
     * out of 5. A finished or stopped thread is replaced, while a live running thread is left
     * alone.
     */
    public void start() {
        synchronized (lock) {
            if (uploadInfo.getCompletedItemCount() < uploadInfo.getTotalItemCount()) {
                if (uploadThread == null || (uploadThread != null && (!uploadThread.isAlive() || !uploadThread.run))) {
                    uploadThread = new UploadThread();
                    uploadThread.start();
                }
            }
        }
    }

    /**
     * Rebuilds the queue from the database, but only when memory holds no albums, so calling it
     * again does not duplicate entries. It then starts uploading and listens for connectivity
     * changes.
     */
    public void restart(Context context) {
        this.context = context.getApplicationContext();
        synchronized (lock) {
            if (albumList.isEmpty()) {
                ArrayList<UploadAlbum> albumList = NpaDAO.getUploadAlbumList(this.context);
                if (albumList != null) {
                    for (UploadAlbum album : albumList) {
                        addToAlbumList(album);
                        // addToAlbumList adds only the album's total to the aggregate, so the
                        // items already uploaded before the restart are added to the completed
                        // count here.
                        uploadInfo.addToCompletedItemCount(album.getCompleted());
                    }
                    LOG.debug(this);
                }
            }
        }

        start();
        registReceiver();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(512);
        sb.append(FileUploader.class.getSimpleName());
        sb.append('{');
        sb.append("\nuploadInfo=").append(uploadInfo);
        sb.append(",\nalbumList=\n[");
        for (UploadAlbum album : albumList) {
            sb.append("\n ").append(album).append(',');
        }
        sb.append("\n]");
        sb.append(",\nalbumIndex=").append(albumIndex);
        sb.append("\n}");
        return sb.toString();
    }

    /**
     * Registers on the application-wide context from PhotoAlbumApplication, so the receiver stays
     * registered after the caller's own context goes away.
     */
    public void registReceiver() {
        LOG.verbose("registReceiver()");
        synchronized (lock) {
            if (netChangeReceiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                netChangeReceiver = new NetworkChangeReceiver();
                PhotoAlbumApplication.getContext().registerReceiver(netChangeReceiver, filter);
            }
        }
    }

    public void unregistReceiver() {
        LOG.verbose("unregistReceiver()");
        synchronized (lock) {
            if (netChangeReceiver != null) {
                PhotoAlbumApplication.getContext().unregisterReceiver(netChangeReceiver);
                netChangeReceiver = null;
            }
        }
    }

    // ----------------------------------------------------------------------
    // Private Methods

    private void deleteAllAlbumInDB() {
        // Database failures here are only logged, so the cleanup never throws back into the upload
        // thread or the delayed cleanup thread.
        try {
            synchronized (lock) {
                // 모두 complete 된 상태에서 실행
                if (uploadInfo.getStatus() == UploadStatus.COMPLETE) {
                    // The COMPLETE status is checked again at this point because addToAlbumList
                    // resets it to READY when an album arrives during the five-second wait, and
                    // that album's rows must be kept.
                    NpaDAO.deleteUploadAlbumAll(context);
                }
            }
        } catch (Exception ignore) {
            LOG.warn("[DB] delete all failed.", ignore);
        }
    }

    private void insertInDB(final UploadAlbum album) {
        try {
            synchronized (lock) {
                NpaDAO.insertUploadAlbum(context, album);
            }
        } catch (Exception ignore) {
            LOG.warn("[DB] insert failed : " + album.getAlbumId(), ignore);
        }
    }

    /**
     * Records a file's state without holding lock. A failed write is logged and the upload carries
     * on.
     */
    private void updateFileInDB(int albumId, String fileName, UploadStatus status) {
        try {
            NpaDAO.updateUploadAlbumDetail(context, albumId, fileName, status);
        } catch (Exception ignore) {
            LOG.warn("[DB] Update file failed : status", ignore);
        }
    }

    /**
     * Used on success to store the server photo ID together with the COMPLETE status, so a
     * restored album knows which files are already uploaded.
     */
    private void updateFileInDB(int albumId, String fileName, UploadStatus status, int photoId) {
        try {
            NpaDAO.updateUploadAlbumDetail(context, albumId, fileName, status, photoId);
        } catch (Exception ignore) {
            LOG.warn("[DB] Update file failed : status, photoId", ignore);
        }
    }

    /**
     * Appends an album and adds its file count to the aggregate total.
     */
    private void addToAlbumList(UploadAlbum album) {
        synchronized (lock) {
            albumList.add(album);
            uploadInfo.addTotalItemCount(album.size());
            // A finished queue goes back to READY, so a delayed cleanup that checks for COMPLETE
            // will not delete the newly added album's database rows.
            if (uploadInfo.getStatus() == UploadStatus.COMPLETE) {
                uploadInfo.update(UploadStatus.READY);
            }
        }
    }

    private void broadcastDelete(int albumId, ArrayList<String> pathList) {
        Intenter.onDeletedFileUploadBroadCast(albumId, pathList);
    }

    /**
     * Removes albums from the head only while they report expired, and stops at the first one that
     * has not. For example, with A (expired, total 3) followed by B (not expired), A is removed, 3
     * is taken off the completed count, and B becomes index 0.
     */
    private void cleanAlbumList() {
        synchronized (lock) {
            while (true) {
                UploadAlbum album = albumList.peek();
                if (album == null || !album.isExpired()) {
                    break;
                }
                UploadAlbum cleanedAlbum = albumList.poll();
                // Removing the head shifts every index down by one, so the thread's position is
                // reset to the front, and getNextAlbum then skips completed albums again.
                albumIndex = 0;

                uploadInfo.minusCompletedItemCount(cleanedAlbum.getTotal());
                cleanedAlbum.close();
            }
        }
    }

    /**
     * Called on network loss. It interrupts the thread and aborts whichever HTTP client is
     * running, and does nothing when the thread is between requests.
     */
    private void interrupt() {
        final UploadThread uploadThread = this.uploadThread;
        if (uploadThread != null) {
            synchronized (uploadThread.interruptLock) {
                // canInterrupt is true only while upload() or complete() is running a client, so a
                // thread that is sleeping or working on the database is not interrupted.
                if (uploadThread.canInterrupt) {
                    try {
                        LOG.debug("interrupt() : interrupt!");
                        uploadThread.interrupt();

                        // Each client reference is cleared before abort() is called, under the
                        // same interruptLock the thread uses to set and clear it, so one client is
                        // never aborted twice.
                        UploadApiClient uploadClient = uploadThread.uploadClient;
                        uploadThread.uploadClient = null;
                        if (uploadClient != null) {
                            uploadClient.abort();
                        }

                        UploadCompleteApiClient completeClient = uploadThread.completeClient;
                        uploadThread.completeClient = null;
                        if (completeClient != null) {
                            completeClient.abort();
                        }
                    } catch (Exception e) {
                        LOG.warn("interrupt() : " + e);
                    }
                }
            }
        }
    }

    /**
     * Searches from the tail, so among albums that share an ID the most recently added one is
     * found.
     */
    private UploadAlbum findAlbum(int albumId) {
        synchronized (lock) {
            UploadAlbum target;
            for (int i = albumList.size() - 1; i >= 0; i--) {
                target = albumList.get(i);
                if (albumId == target.getAlbumId()) {
                    return target;
                }
            }
            return null;
        }
    }

    /**
     * Never returns null. With no match it returns an empty list, and otherwise matches are listed
     * newest first.
     */
    private List<UploadAlbum> findAlbumAll(int albumId) {
        List<UploadAlbum> targetAlbums = new ArrayList<UploadAlbum>();

        synchronized (lock) {
            UploadAlbum target;
            for (int i = albumList.size() - 1; i >= 0; i--) {
                target = albumList.get(i);
                if (albumId == target.getAlbumId()) {
                    targetAlbums.add(target);
                }
            }
        }

        return targetAlbums;
    }

    // ----------------------------------------------------------------------
    // Inner Class : NetworkChangeReceiver

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                final NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // Events without network info, or for connection types that NetworkInfoUtils does
                // not support, are ignored.
                if (netInfo != null && NetworkInfoUtils.isSupportedConnectionType(netInfo.getType())) {
                    // Only the final CONNECTED and DISCONNECTED states act; intermediate states
                    // such as connecting fall through to the default case.
                    switch (netInfo.getState()) {
                    case CONNECTED:
                        FileUploader.this.start();
                        FileUploader.LOG.debug("!!! Network connected !!!");
                        break;
                    case DISCONNECTED:
                        FileUploader.this.interrupt();
                        FileUploader.LOG.debug("!!! Network disconnected !!!");
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    // ----------------------------------------------------------------------
    // Inner Class : UploadThread

    private class UploadThread extends Thread {

        /**
         * Guards canInterrupt and the two client fields shared between this thread and
         * FileUploader.interrupt().
         */
        private final Object interruptLock = new Object();

        /**
         * Cleared when the queue is drained or a file fails, so start() treats this thread as
         * finished even before it actually exits.
         */
        private boolean run;
        private boolean canInterrupt = false;
        private UploadApiClient uploadClient;
        private UploadCompleteApiClient completeClient;

        /**
         * Runs at minimum priority so uploads give way to the rest of the app.
         */
        private UploadThread() {
            setName(UploadThread.class.getSimpleName());
            setPriority(Thread.MIN_PRIORITY);

            run = true;
        }

        /**
         * Works through albums one at a time and their files one at a time. The first failed file
         * stops the whole run, and the caller must call start() again, either directly or through
         * a reconnect, to resume.
         */
        @Override
        public void run() {
            LOG.verbose("--------------- Upload start --------------- " + uploadInfo);

            boolean started = false;
            while (true) {
                final UploadAlbum album = getNextAlbum();
                if (album == null) {
                    break;
                }
                LOG.debug("===== loop start ===== " + album);

                // A negative ID is a local album not yet linked to a server album. It is resolved
                // through MyAlbumDAO, and if no match is found the thread returns at once, leaving
                // the album queued.
                if (album.getAlbumId() < 0) {
                    final int localId = album.getAlbumId();
                    final int albumId = new MyAlbumDAO(context).findAlbumIdMatchingLocalId(localId);
                    if (albumId < 0) {
                        return;
                    }

                    NpaDAO.updateUploadAlbumId(context, localId, albumId);
                    album.updateAlbumId(albumId);
                }

                // The start broadcast is sent only once per run, with the aggregate counts taken
                // when the first album is reached.
                if (!started) {
                    broadcastStart(album);
                    started = true;
                }

                while (true) {
                    LocalFile file = album.getNext();
                    if (file == null) {
                        break;
                    }

                    LOG.verbose("> " + uploadInfo);
                    broadcastFileStart(album);

                    // A null result means failure. A file whose bitmap could not be decoded
                    // returns a non-null empty Photo, so it is treated as done and the queue moves
                    // on.
                    Photo result = upload(album, file);
                    if (result != null) {
                        final int photoId = result.getPhotoId();
                        // The photo ID is kept on the file because complete() later builds the
                        // album's completion request from these IDs.
                        file.setPhotoId(photoId);
                        updateFileInDB(album.getAlbumId(), file.getName(), UploadStatus.COMPLETE, photoId);
                        broadcastFileComplete(album);
                    } else {
                        updateFileInDB(album.getAlbumId(), file.getName(), UploadStatus.FAIL);
                        broadcastFileFail(album);

                        // Clears the shared reference only if it still points to this thread, so a
                        // newer thread that start() has already created is left in place.
                        synchronized (lock) {
                            if (uploadThread == this) {
                                uploadThread = null;
                            }
                        }

                        LOG.debug("!!! failed : " + uploadInfo);
                        LOG.verbose("--------------- Upload end ---------------");
                        return;
                    }
                }

                // Every file in the album has been handled, so the album-level completion request
                // is sent before moving on to the next album.
                complete(album);

                LOG.verbose("===== loop end ===== " + uploadInfo);
            }

            // delay
            try {
                // Waits 5100 ms so receivers can still read the finished state before expired
                // albums are removed. An interrupt only shortens the wait.
                sleep(1000 * 5 + 100);
            } catch (InterruptedException ignore) {
            }

            // Expired albums are removed before the database is cleared, and deleteAllAlbumInDB
            // then deletes rows only if the status is still COMPLETE.
            cleanAlbumList();
            deleteAllAlbumInDB();

            synchronized (lock) {
                if (uploadThread == this) {
                    uploadThread = null;
                }
            }
            LOG.verbose("--------------- Upload end ---------------");
        }

        /**
         * The two counts are read together under lock, so the broadcast never pairs a completed
         * count with a total from a different moment.
         */
        private void broadcastStart(UploadAlbum album) {
            final int completedItemCount;
            final int totalItemCount;
            synchronized (lock) {
                completedItemCount = uploadInfo.getCompletedItemCount();
                totalItemCount = uploadInfo.getTotalItemCount();
            }

            Intenter.onStartedUploadBroadCast(album.getAlbumId(), completedItemCount, totalItemCount);
        }

        /**
         * Moves the aggregate status to UPLOADING before the file is sent, which also replaces
         * READY or a previous FAIL.
         */
        private void broadcastFileStart(UploadAlbum album) {
            synchronized (lock) {
                uploadInfo.update(UploadStatus.UPLOADING);
            }

            Intenter.onStartedFileUploadBroadCast(album.getAlbumId(), album.getCurrentIndex());
        }

        private void broadcastFileComplete(UploadAlbum album) {
            // The index is captured before completeCurrent() is called, so the broadcast reports
            // the position as it was when the file was sent.
            final int index = album.getCurrentIndex();

            synchronized (lock) {
                album.completeCurrent();
                uploadInfo.increaseCompletedItemCount();
            }

            Intenter.onCompletedFileUploadBroadCast(album.getAlbumId(), index);
        }

        /**
         * Marks the file and the whole queue as failed, and clears run so start() will replace
         * this thread.
         */
        private void broadcastFileFail(UploadAlbum album) {
            final int index = album.getCurrentIndex();

            synchronized (lock) {
                album.failCurrent();
                uploadInfo.update(UploadStatus.FAIL);
                run = false;
            }

            Intenter.onFailedFileUploadBroadCast(album.getAlbumId(), index);
        }

        private boolean isConnected() {
            return NetworkInfoUtils.isNetworkAvaliable();
        }

        /**
         * Sends the photo IDs of an album's uploaded files to the server. Files without an ID,
         * meaning a negative one, are left out and lower the success count; null entries neither
         * add to nor lower it. For example, with 4 files where one has ID -1, the request carries
         * 3 photos with success 3 and total 4.
         */
        private void complete(final UploadAlbum uploadAlbum) {
            // send complete(photo IDs)
            final int total = uploadAlbum.size();
            int success = total;
            if (total > 0) {
                ArrayList<Photo> photos = new ArrayList<Photo>(total);
                int photoId;
                for (int i = 0; i < total; i++) {
                    LocalFile localFile = uploadAlbum.get(i);
                    if (localFile != null) {
                        photoId = localFile.getPhotoId();
                        if (photoId >= 0) {
                            photos.add(new Photo(photoId));
                        } else {
                            success--;
                        }
                    }
                }

                final int albumId = uploadAlbum.getAlbumId();
                final UploadCompleteApiClient client = new UploadCompleteApiClient(context, albumId, success, total);
                client.setJsonParser(new UploadCompleteParser());
                // Publishes the client so a network loss can abort it. If the network is down, the
                // request is skipped with only a log entry, and the album is still treated as
                // finished.
                synchronized (interruptLock) {
                    canInterrupt = true;
                    completeClient = client;
                }
                try {
                    if (isConnected()) {
                        client.execute(context, new PhotoAlbumApiPayload(new UploadPhotoCompleteRequest(albumId, photos)));
                    } else {
                        LOG.info("requestAddComplete() : network is disconnected.");
                    }
                } catch (Exception e) {
                    LOG.warn("requestAddComplete() : " + e);
                }
                synchronized (interruptLock) {
                    completeClient = null;
                    canInterrupt = false;
                }
            }
        }

        /**
         * Skips albums whose own status is already COMPLETE, for example moving from index 1 to 2
         * when album 1 is done. Once it passes the end, it marks the whole queue COMPLETE, clears
         * run and returns null.
         */
        private UploadAlbum getNextAlbum() {
            synchronized (lock) {
                UploadAlbum result;
                while (true) {
                    if (albumList.size() <= albumIndex) {
                        uploadInfo.update(UploadStatus.COMPLETE);
                        run = false;
                        return null;
                    }

                    result = albumList.get(albumIndex);
                    if (result.getUploadInfo().getStatus() != UploadStatus.COMPLETE) {
                        break;
                    }
                    albumIndex++;
                }
                return result;
            }
        }

        /**
         * Decodes the file and posts it to the album. It returns the server Photo, an empty Photo
         * when decoding failed, or null when the request failed or the network was down.
         */
        private Photo upload(final UploadAlbum uploadAlbum, final LocalFile file) {
            Photo result = null;
            Bitmap bitmap = null;

            final int albumId = uploadAlbum.getAlbumId();
            final String fileName = file.getName();

            if (AppConfig.isDebug()) {
                LOG.verbose("upload() : start : " + albumId + " : " + fileName);
            }

            // The file is marked UPLOADING in the database before any work is done, so an
            // interrupted process leaves a record of which file was in flight.
            updateFileInDB(albumId, fileName, UploadStatus.UPLOADING);

            // A file of zero bytes is not decoded at all, and running out of memory while decoding
            // is caught, so both cases end with a null bitmap.
            if (file.getSize() != 0) {
                try {
                    bitmap = file.newBitmap(context);
                } catch (OutOfMemoryError outOfMemory) {
                    LOG.warn("Oops!! OOM!!!");
                }
            }

            if (bitmap == null) {
                LOG.warn("upload() : Bitmap load is failed : " + albumId + " : " + file.getAbsolutePath());
                // Returning an empty Photo instead of null lets the run continue past a file that
                // cannot be read, rather than stopping the whole queue.
                result = new Photo();
            } else {
                final UploadApiClient client = new UploadApiClient(PhotoAlbumApplication.getContext(), albumId);
                client.setJsonParser(new MediaUploadParser());
                UploadImageUrlRequest req = new UploadImageUrlRequest(file.getOriginalName(), bitmap);
                synchronized (interruptLock) {
                    canInterrupt = true;
                    uploadClient = client;
                }
                try {
                    if (isConnected()) {
                        // Progress is reported as completed plus one out of the total, for example
                        // 3 of 5 when two items are already done. These counts are read without
                        // holding lock.
                        result = client.execute(context, albumId, new PhotoAlbumApiPayload(req),
                                uploadInfo.getCompletedItemCount() + 1, uploadInfo.getTotalItemCount());

                    } else {
                        LOG.info("upload() : network is disconnected.");
                    }

                } catch (Exception e) {
                    LOG.warn("upload() : " + e);
                }
                // Clears the interrupt hook before releasing resources, so interrupt() cannot
                // abort a client that has already finished.
                synchronized (interruptLock) {
                    uploadClient = null;
                    canInterrupt = false;
                }

                if (AppConfig.isDebug()) {
                    LOG.debug("upload() : end : " + albumId + " : " + fileName + " : " + (result != null));
                }

                // Closes the request and then recycles the bitmap, freeing its pixel memory before
                // the next file is decoded.
                req.close();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            return result;
        }
    }
}
