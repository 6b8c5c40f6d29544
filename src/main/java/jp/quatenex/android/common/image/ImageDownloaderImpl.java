package jp.quatenex.android.common.image;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.RejectedExecutionException;

import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.android.commons.lang.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Simple wrapper for image adapter view. Handles the bitmap & drawable storage and recycling, keeps track of the url
 * associated with the image view and takes care of the threaded downloads.
 */

public class ImageDownloaderImpl implements ImageDownloader, ConfigurableImageDownloader {


    private ImageFileCacherImpl imageFileCacher = null;

    private OnLoadCompletedListener onLoadCompletedListener = null;

    private OnPreExecuteListener onPreExecuteListener = null;

    OnPreReservedListener onPreReservedListener;

    static final int DEFAULT_MAX_THREAD_COUNT = 10;

    int maxThreadCount = DEFAULT_MAX_THREAD_COUNT;

    int availableThreadCount = maxThreadCount;

    LinkedList<BitmapDownloaderTask> taskQueue = new LinkedList<ImageDownloaderImpl.BitmapDownloaderTask>();

    HashSet<BitmapDownloaderTask> duplicatedTaskSet = new HashSet<ImageDownloaderImpl.BitmapDownloaderTask>();


    DownloadingHolder downloadingHolder = new DownloadingHolder();


    private int imageViewBackgroundColor = Color.TRANSPARENT;

    private final Handler purgeHandler = new Handler();


    private final Runnable purger = new Runnable() {
        public void run() {
            // The purge is posted on the Handler of the thread that created this downloader, and
            // runs there.
            AssertException.assertNotNull(imageMemoryCacher);
            imageMemoryCacher.clearCache();
        }
    };

    private static final int DEFAULT_DELAY_BEFORE_PURGE = 10 * 1000;


    private int delayBeforePurge = DEFAULT_DELAY_BEFORE_PURGE;



    private ImageMemoryCacherImpl imageMemoryCacher;


    private BitmapFactory.Options options; // 안드로이드 상에서의 bitmap option

    boolean suspended = false;

    private BackgroundImageDownloader backgroundImageDownloader;


    public ImageDownloaderImpl() {
        imageMemoryCacher = new ImageMemoryCacherImpl();
    }


    public ImageDownloaderImpl(int hardCacheCapacity) {
        imageMemoryCacher = new ImageMemoryCacherImpl(hardCacheCapacity);
    }


    /**
     * hold ImageFileCacher object, If needed, user can customize an ImageFileCacher object.
     * @param imageFileCacher - ImageFileCacher object
     */
    public void setImageFileCacher(ImageFileCacherImpl imageFileCacher) {
        this.imageFileCacher = imageFileCacher;
    }


    /**
     * set OnPreExecuteListener.
     * If user needed additional effect when the download process start, user can set this listener.
     */
    public void setOnPreExecuteListener(OnPreExecuteListener onPreExecuteListener) {
        this.onPreExecuteListener = onPreExecuteListener;
    }

    /**
     * set onLoadCompletedListener : download completed listener
     * @param onLoadCompletedListener download completed listener
     */
    public void setOnLoadCompletedListener(OnLoadCompletedListener onLoadCompletedListener) {
        this.onLoadCompletedListener = onLoadCompletedListener;
    }

    /**
     * set OnLoadListener : used as both the pre-reserved listener and the download completed listener.
     * @param onLoadListener listener for both events
     */
    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onPreReservedListener = onLoadListener;
        // One object serves both roles. A later setOnLoadCompletedListener or
        // setOnPreReservedListener replaces only that one role.
        this.onLoadCompletedListener = onLoadListener;
    }


    public void setBackgroundImageDownloader(BackgroundImageDownloader backgroundImageDownloader) {
        this.backgroundImageDownloader = backgroundImageDownloader;
    }


    /**
     * download image Mapped by url, and display it to given ImageView.
     * @param url - url mapped to image that ImageView want to set.
     * @param imageView - ImageView want to set.
     */
    public void download(String url, ImageView imageView) {
        download(url, imageView, onLoadCompletedListener);
    }


    protected void executeOnLoadCompletedListener(String url, OnLoadCompletedListener onCompletedListener, ImageView iv, boolean result, SafeBitmap safeBitmap) {
        // The listener must be non-null. download(url, imageView) passes the
        // onLoadCompletedListener field, so that field has to be set first.
        AssertException.assertNotNull(onCompletedListener);
        onCompletedListener.onLoadCompleted(iv, result, safeBitmap);
        // Completion of the last queued task lets background downloads continue.
        if(taskQueue.isEmpty() && backgroundImageDownloader!=null) {
            backgroundImageDownloader.resume();
        }
    }


    public void download(String url, ImageView imageView, OnLoadCompletedListener onCompletedListener) {

        AssertException.assertNotNull(imageView);

        if(onPreReservedListener != null) {
            // Fires before the url is checked, so it is also called for blank urls and while
            // suspended.
            onPreReservedListener.onPreReserved(imageView, url);
        }

        // Blank urls and suspended handling report failure at once, without queuing anything.
        if (StringUtils.isBlank(url) || suspended) {
            executeOnLoadCompletedListener(url, onCompletedListener, imageView, false, null);
            return;
        }

        // Each download call pushes the memory-cache purge back. With the default, the cache is
        // cleared 10 s (10 * 1000 ms) after the last call.
        resetPurgeTimer(); // 타이머 재시작

        SafeBitmap safeBitmap = imageMemoryCacher.getSafeBitmapFromCache(ImageDownloaderHelper.getKeyUrlFromUrl(url));

        // case when failed to get SafeBitmap from imageMemoryCacher
        if (safeBitmap == null) {
            forceDownload(url, imageView, onCompletedListener);
            return;
        }

        // case when success to get SafeBitmap from imageMemoryCacher
        cancelPotentialDownload(url, imageView);
        imageView.setImageBitmap(safeBitmap.getBitmap());
        executeOnLoadCompletedListener(url, onCompletedListener, imageView, true, safeBitmap);
    }


    /**
     * download the specified image from the Internet and binds it to the provided ImageView. The binding is immediate if
     * the image is found in the cache and will be done asynchronously otherwise. A null bitmap will be associated to
     * the ImageView if an error occurs.
     *
     * @param url The URL of the image to download.
     * @param imageView The ImageView to bind the downloaded image to.
     * @param onCompletedListener OnLoadCompletedListener
     */
    private void forceDownload(String url, ImageView imageView, OnLoadCompletedListener onCompletedListener) {
        if (url == null) {
            imageView.setImageDrawable(null);
        } else {
            // Returns false when this view already has a pending task for the same url. No second
            // task is created in that case.
            if (cancelPotentialDownload(url, imageView)) {

                BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, url, onCompletedListener);
                DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
                imageView.setImageDrawable(downloadedDrawable);

                pushTaskIntoQueue(task);
            }
        }
    }


    @Override
    public void setMaxThreadCount(int maxThreadCount) {
        this.maxThreadCount = maxThreadCount;
        availableThreadCount = maxThreadCount;
    }


    private void incrementThreadCount() {
        availableThreadCount--;
    }

    private void decrementThreadCount() {
        availableThreadCount++;
    }


    void handleQueue() {

        // 최대 thread 개수에 걸리지 않는 상태라면, 계속 다운로드 작업을 실행
        while(availableThreadCount>0) {
            final BitmapDownloaderTask task = taskQueue.poll();

            // 실행할 작업이 없다면
            if(task == null) {
                break;
            }

            // 만약 이미 캐시에 있다면
            SafeBitmap safeBitmap = imageMemoryCacher.getSafeBitmapFromCache(task.keyUrl);
            if(safeBitmap != null) {
                //scrap 상태 체크
                ImageView iv = task.getImageViewSafely();
                if(iv != null) {
                    cancelPotentialDownload(task.url, iv);
                }
                downloadingHolder.completed(task.keyUrl);
                task.markTaskCompleted(safeBitmap);
                continue;
            }

            // 만약 이미 다운되고 있다면 downloadingHolder로 중복 처리 검사
            if(downloadingHolder.isInProgress(task.keyUrl)) {
                ImageLogger.debug("* duplicated url : " + task.keyUrl);
                duplicatedTaskSet.add(task);
            } else {

                try {
                    // 다운로드 실행
                    task.execute();
                } catch ( RejectedExecutionException e) {
                    ImageLogger.warn("RejectedExecutionException occurred : ", e);
                    // onPreExecute has already counted this task and registered its key, so both
                    // are released here. The remaining queued tasks are then dropped, and their
                    // views keep the placeholder drawable.
                    task.onPostExecutedSafely();
                    taskQueue.clear();
                    return;
                }
            }
        } // end of while(availableThreadCount>0) {

        // Parked duplicates are re-checked only here, at the end of a handleQueue pass. A task put
        // back into taskQueue by this call waits for the next pass.
        handleDuplicatedTask();
    }


    /**
     * duplicatedTaskSet에 중복된 task들을 모아서 처리한다.
     */
    private void handleDuplicatedTask() {
        if(duplicatedTaskSet.size()==0) {
            return;
        }

        ArrayList<BitmapDownloaderTask> completedTaskList = new ArrayList<ImageDownloaderImpl.BitmapDownloaderTask>();

        Iterator<BitmapDownloaderTask> iterator = duplicatedTaskSet.iterator();
        while(iterator.hasNext()) {
            BitmapDownloaderTask task = iterator.next();

            // 더 이상 task 실행을 요구하지 않는다면, duplicated task 에서 제거. 당연히 실행 큐로도 넣지 않음
            if(task.cancelled() || task.getImageViewSafely()==null) {
                completedTaskList.add(task);
                continue;
            }

            // 중복된 task가 완료되었는지 확인.
            if(!downloadingHolder.isInProgress(task.keyUrl)) {
                completedTaskList.add(task);

                // SafeBitmap을 imageMemoryCacher에서 접근한 시도
                SafeBitmap safeBitmap = imageMemoryCacher.getSafeBitmapFromCache(task.keyUrl);

                // SafeBitmap이 없다면 다시 수행 큐에 넣는다.
                if(safeBitmap==null) {
                    taskQueue.add(task);
                } else {
                    // SafeBitmap 이 있으면 set 처리를 한다.
                    task.markTaskCompleted(safeBitmap);
                }
            } else {
                // 아직 태스크가 진행되는 중이라면 다음 기회를 노린다.
            }
        }

        // 처리가 끝난 task들을 duplicatedTaskSet에서 제거
        iterator = completedTaskList.iterator();
        while(iterator.hasNext()) {
            BitmapDownloaderTask task = iterator.next();
            duplicatedTaskSet.remove(task);
        }

        ImageLogger.debug("duplicatedTaskSet.size : " + duplicatedTaskSet.size());
    }



    private void pushTaskIntoQueue(BitmapDownloaderTask task) {
        ImageLogger.debug("pushTaskIntoQueue : " + task);
        taskQueue.add(task);
        handleQueue();
    }


    private void cancelTask(BitmapDownloaderTask bitmapDownloaderTask) {
        ImageLogger.debug("cancelTask : " + bitmapDownloaderTask);
        // cancel(true) may interrupt a running download. The queue removal covers tasks that have
        // not started yet.
        bitmapDownloaderTask.cancel(true);
        taskQueue.remove(bitmapDownloaderTask);
    }


    public void onMovedToScrapHeap(ImageView imageView) {
        // Called when an adapter recycles the view. The view's pending task is cancelled.
        ImageLogger.debug("onMovedToScrapHeap");

        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
        if(bitmapDownloaderTask != null) {
            cancelTask(bitmapDownloaderTask);
        }
    }


    /**
     * Returns true if the current download has been canceled or if there was no download in progress on this image
     * view. Returns false if the download in progress deals with the same url. The download is not stopped in that
     * case.
     */
    private boolean cancelPotentialDownload(String url, ImageView imageView) {
        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            String bitmapUrl = bitmapDownloaderTask.url;
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                cancelTask(bitmapDownloaderTask);
            } else {
                // The same URL is already being downloaded.
                return false;
            }
        }

        return true;
    }


    /**
     * 특정 imageview 객체에서 진행되고 있는 다운로드 task를 중지한다.
     */
    public void cancelDownload(ImageView imageView) {
        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            cancelTask(bitmapDownloaderTask);
        }
    }


    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active download task (if any) associated with this imageView. null if there is
     *         no such task.
     */
    private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        // Also null when the view shows a real bitmap, or when the weakly held task has been
        // collected.
        return null;
    }


    /**
     * Only paths that download straight into memory hold the background downloader. It is resumed
     * from executeOnLoadCompletedListener once taskQueue is empty.
     */
    private SafeBitmap downloadBitmapEx(String url, CancelableTask task) {
        if(backgroundImageDownloader != null) {
            backgroundImageDownloader.hold();
        }
        return downloadBitmap(url, task);
    }


    public void setBitmapOptions(BitmapFactory.Options options) {
        this.options = options;
    }


    /**
     * Here, downloading bitmap is implemented.
     * @param url mapped with will acquired bitmap.
     * @return SafeBitmap object
     */
    public SafeBitmap downloadBitmap(String url,CancelableTask task) {
        ImageLogger.debug(String.format("downloadBitmap(%s)",url));

        AssertException.assertNotNull(task);

        final HttpGet getRequest;
        try {
            // HttpGet throws IllegalArgumentException for a url that cannot be parsed as a URI.
            getRequest = new HttpGet(url);
        } catch (IllegalArgumentException e) {
            ImageLogger.warn("IllegalArgumentException from " + url, e);
            return null;
        }
        final HttpClient client = AndroidHttpClient.newInstance("Android");
        InputStream inputStream = null;

        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                ImageLogger.warn("Error " + statusCode + " while retrieving bitmap from " + url);
                return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity == null) {
                return null;
            }

            try {
                inputStream = entity.getContent();
                SafeBitmap safeBitmap = new SafeBitmap(BitmapFactory.decodeStream(new CancelableFlushedInputStream(inputStream,task), null, options), url);

                // Cancellation during decoding is checked after decodeStream returns. The decoded
                // bitmap is freed rather than returned.
                if( task.cancelled() ) {
                    if (safeBitmap != null) safeBitmap.release();
                    return null;
                }

                return safeBitmap;

            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                // Consuming the entity releases the connection even when decoding failed.
                entity.consumeContent();
            }
        } catch(OutOfMemoryError ex) {
            ImageLogger.warn("Got oom exception", ex);
            // On out-of-memory, the memory cache is asked to free space, and the download reports
            // failure.
            imageMemoryCacher.handleOutOfMemory();
            return null;
        } catch (IOException e) {
            // Aborting the request drops the connection instead of leaving it half read.
            getRequest.abort();
            ImageLogger.warn("I/O error while retrieving bitmap from " + url, e);
            return null;
        } catch (IllegalStateException e) {
            getRequest.abort();
            ImageLogger.warn("Incorrect URL: " + url, e);
            return null;
        } catch (Exception e) {
            getRequest.abort();
            ImageLogger.warn("Error while retrieving bitmap from " + url, e);
            return null;
        } finally {
            if (client instanceof AndroidHttpClient) {
                ((AndroidHttpClient) client).close();
            }
        }
    }


    @Override
    public void setImageViewBackgroundColor(int color) {
        imageViewBackgroundColor = color;
    }


    class DownloadedDrawable extends ColorDrawable {
        /**
         * The link between view and task runs through this drawable. Both directions are weak, so
         * neither keeps the other alive.
         */
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
            // While loading, the view shows a plain colour taken from imageViewBackgroundColor at
            // creation time.
            super(imageViewBackgroundColor);
            bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }


    /**
     * The actual AsyncTask that will asynchronously download the image.
     */
    class BitmapDownloaderTask extends AsyncTask<Void, Void, SafeBitmap> implements CancelableTask{
        boolean threadCounted = false;
        public String url; // downloading url
        public String keyUrl; // image key url
        private final WeakReference<ImageView> imageViewReference;
        private OnLoadCompletedListener onCompletedListener;

        public BitmapDownloaderTask(ImageView imageView, String url, OnLoadCompletedListener onCompletedListener) {
            this.url = url;
            this.keyUrl = ImageDownloaderHelper.getKeyUrlFromUrl(url);
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.onCompletedListener = onCompletedListener;
        }


        // caution : 이 메소드는 종종 널/캔슬된 ImageView 를 리턴할 수 있음
        public ImageView getImageViewSafely() {
            return (imageViewReference == null) ? null : imageViewReference.get();
        }


        @Override
        public String toString() {
            return "task : " + url;
        }

        private void onPreExecutedSafely() {
            // The threadCounted flag makes slot taking and release happen once per task.
            // onPostExecutedSafely can be reached from onPostExecute, onCancelled and the
            // RejectedExecutionException path, and only the first call frees the slot and the key.
            if(!threadCounted) {
                threadCounted = true;
                // execute() runs onPreExecute synchronously on the calling thread, so this slot is
                // taken before execute() returns. That is what lets the while loop in handleQueue
                // stop after at most availableThreadCount starts.
                ImageDownloaderImpl.this.incrementThreadCount();
                downloadingHolder.register(keyUrl);
            }
        }


        public void onPostExecutedSafely() {
            if(threadCounted) {
                ImageDownloaderImpl.this.decrementThreadCount();
                threadCounted = false;
                downloadingHolder.completed(keyUrl);
                ImageLogger.debug(String.format("=== onPostExecutedSafely (free = %d, used  = %d, capacity = %d) ===", maxThreadCount - availableThreadCount, availableThreadCount, maxThreadCount));
                // Freeing a slot is the only moment queued and parked duplicate tasks get another
                // chance to start. Without this call they would wait for the next download() call.
                handleQueue();
            }
        }


        @Override
        protected void onPreExecute() {
            onPreExecutedSafely();

            if(imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (onPreExecuteListener != null) {
                    onPreExecuteListener.onPreExecute(imageView);
                }
            }
        }


        @Override
        public boolean cancelled() {
            // Also polled during download and decoding, so a suspended downloader or a view that
            // was garbage collected stops work early.
            return suspended || getImageViewSafely() == null ? true : super.isCancelled();
        }


        @Override
        protected SafeBitmap doInBackground(Void... params) {
            ImageLogger.debug(String.format("available thread count : %d",availableThreadCount));

            SafeBitmap safeBitmap = null;
            if(imageFileCacher != null) {
                // 다운로드받기 전에 캐시를 체크하고. 없으면 캐시를 다운로드 받고 그 다음에 캐시에서 비트맵을 읽어들인다.
                safeBitmap = imageFileCacher.getSafeBitmapFromCache(keyUrl, this);
                if(safeBitmap == null) {
                    try {
                        if(!ImageDownloaderHelper.download(url, imageFileCacher,this)) {
                            return null;
                        }
                    } catch (FileNotFoundException e) {
                        // When the file cache cannot be written, the image is downloaded straight
                        // into memory instead.
                        return downloadBitmapEx(url,this);
                    }

                    safeBitmap = imageFileCacher.getSafeBitmapFromCache(keyUrl,this);
                }
            } else {
                safeBitmap = downloadBitmapEx(url,this);
            }

            return safeBitmap;
        }


        @Override
        protected void onCancelled() {
            onPostExecutedSafely();
        }


        /*
         * Once the imageDataSet is downloaded, associates it to the imageView, based on the current download task associated
         * to the imageView.
         */
        @Override
        protected void onPostExecute(SafeBitmap safeBitmap) {
            try {
                // A null result is wrapped so that release() and markTaskCompleted need no null
                // checks further down.
                if(safeBitmap == null) {
                    safeBitmap = new SafeBitmap(null, url);
                }

                // Cancelled covers suspension and a collected ImageView as well as AsyncTask
                // cancellation. In all three cases the bitmap is released and not cached.
                if(cancelled()) {
                    // task가 중지되었다면, task 객체에서 사용하던 비트맵 객체를 해제. 일시적으로 중지되는 경우도 생각해서.
                    safeBitmap.release();
                    return;
                }
                imageMemoryCacher.addSafeBitmapToCache(keyUrl, safeBitmap);


                markTaskCompleted(safeBitmap);
            } finally {
                // Runs even when caching or binding throws, so the slot and the downloading key
                // are always returned.
                onPostExecutedSafely();
            }
        }


        public void markTaskCompleted(SafeBitmap safeBitmap) {
            ImageView imageView = getImageViewSafely();
            if(imageView == null) {
                // imageview 의 생명주기가 비동기 작업도중 null / canceled 될 수 있다. safeBitmap은 해제
                safeBitmap.release();
                return;
            }

            BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

            // imageview 를 재사용하면서 bitmapDownloaderTask / this 가 변했을 수 있다.
            if (this == bitmapDownloaderTask) {
                imageView.setImageBitmap(safeBitmap.getBitmap());
                if(safeBitmap.getBitmap()!=null) {
                    executeOnLoadCompletedListener(url, onCompletedListener, imageView, true, safeBitmap);
                    return;
                } else {
                    executeOnLoadCompletedListener(url, onCompletedListener, imageView, false, null);
                }
            }

            // 리스너에 넘기지 않은 safeBitmap은 해제
            safeBitmap.release();
        }
    }


    @Override
    public void setDelayBeforePurge(int delayBeforePurge) {
        // A purge that is already posted keeps its old delay. Use the two-argument overload to
        // remove it.
        this.delayBeforePurge = delayBeforePurge;
    }


    public void setDelayBeforePurge(int delayBeforePurge, boolean removeCurrentRegisteredHandler) {
        if(removeCurrentRegisteredHandler) {
            purgeHandler.removeCallbacks(purger);
        }
        this.delayBeforePurge = delayBeforePurge;
    }


    private void resetPurgeTimer() {
        // A delay of 0 disables purging, but a purge that is already posted still runs.
        if (delayBeforePurge != 0) {
            purgeHandler.removeCallbacks(purger);
            purgeHandler.postDelayed(purger, delayBeforePurge);
        }
    }


    public int getMaxThreadCount() {
        return maxThreadCount;
    }


    public int getDelayBeforePurge() {
        return delayBeforePurge;
    }


    @Override
    public ClearableCacher getImageFileCacher() {
        return imageFileCacher;
    }


    @Override
    public void setImageMemoryCacher(ImageMemoryCacherImpl imageMemoryCacher) {
        AssertException.assertNotNull(imageMemoryCacher);
        this.imageMemoryCacher = imageMemoryCacher;
    }


    @Override
    public ClearableCacher getImageMemoryCacher() {
        return imageMemoryCacher;
    }


    public static class DownloadingHolder {
        /**
         * Holds the keyUrls that have a started, unfinished task. register is called in
         * onPreExecutedSafely and completed in onPostExecutedSafely.
         */
        HashSet<String> keyUrlSetInDownloading = new HashSet<String>();

        public void register(String keyUrl) {
            keyUrlSetInDownloading.add(keyUrl);
        }

        public void completed(String keyUrl) {
            keyUrlSetInDownloading.remove(keyUrl);
        }

        public boolean isInProgress(String keyUrl) {
            return keyUrlSetInDownloading.contains(keyUrl);
        }

        @Override
        public String toString() {
            return keyUrlSetInDownloading.toString();
        }

        public void clear() {
            keyUrlSetInDownloading.clear();
        }
    }


    @Override
    public void setOnPreReservedListener(OnPreReservedListener onPreReservedListener) {
        this.onPreReservedListener = onPreReservedListener;
    }


    @Override
    public void resumeTaskHandling() {
        ImageLogger.info("=== resumeTaskHandling ===");
        this.suspended = false;
    }


    @Override
    public void suspendTaskHandling() {
        ImageLogger.info("=== suspendTaskHandling ===");
        // Suspension rejects new downloads, and makes running tasks report cancelled() so their
        // results are discarded.
        this.suspended = true;
    }


    @Override
    public void clearTasks() {
        ImageLogger.info("=== clearTasks ===");
        // Running tasks keep their slots, and parked duplicates in duplicatedTaskSet are
        // untouched.
        taskQueue.clear();
        downloadingHolder.clear();
    }

}
