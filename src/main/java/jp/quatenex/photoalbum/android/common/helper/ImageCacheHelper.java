/*
 * Static helpers that free bitmaps held by image views and that clear, suspend or resume the image
 * downloaders and their memory and file caches. Each downloader or cache is looked up in a shared
 * bean container, either by type or by name. Releasing a view's bitmap relies on the SafeBitmap
 * stored under safe_bitmap_tag, which the download listener sets after a successful load.
 */
package jp.quatenex.photoalbum.android.common.helper;

import android.os.Handler;
import android.widget.ImageView;

import java.util.HashSet;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.BackgroundImageDownloader;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.android.common.image.ImageFileCacherImpl;
import jp.quatenex.android.common.image.ImageLogger;
import jp.quatenex.android.common.image.MemoryCacheHandler;
import jp.quatenex.android.common.image.SafeBitmap;
import jp.quatenex.photoalbum.android.R;

public abstract class ImageCacheHelper {

    static final int RELEASE_DELAY = 200;

    /**
     * Shared container for the downloaders and caches; lookups by type alone fetch one instance,
     * and named lookups select the big-image or camera ones.
     */
    static BeanContainer container = BeanContainerImpl.instance();

    /**
     * Runs the task on the calling thread's Looper after 200 ms; the calling thread must have a
     * Looper, because new Handler() binds to it.
     */
    public static void releaseBitmapWithDelay(Runnable runnable) {
        Handler handler = new Handler();
        handler.postDelayed(runnable, RELEASE_DELAY);
    }

    // Bitmap解放と、ImageViewのクリア
    public static void releaseBitmapInHashSet(HashSet<ImageView> imageViewSet) {
        ImageLogger.debug(String.format("releaseBitmapInHashSet size : %d", imageViewSet.size()));
        for (ImageView iv : imageViewSet) {
            releaseBitmapInImageView(iv);
        }
    }

    public static void releaseBitmapInArray(ImageView[] ivArray) {
        for (ImageView iv : ivArray) {
            releaseBitmapInImageView(iv);
        }
    }

    // Bitmap解放と、ImageViewのクリア
    public static void releaseBitmapInImageView(ImageView iv) {
        if (iv != null) {
            // Views with no stored SafeBitmap are left untouched, so a second call on the same
            // view does nothing.
            SafeBitmap safeBitmap = (SafeBitmap) iv.getTag(R.id.safe_bitmap_tag);
            if (safeBitmap != null) {
                safeBitmap.release();
                // Clearing the tag and the drawable after release stops the view from drawing the
                // freed bitmap or releasing it again later.
                iv.setTag(R.id.safe_bitmap_tag, null);
                iv.setImageDrawable(null);
            }
        }
    }

    public static void clearCameraMemoryCache() {
        container.getBean("cameraImageMemoryCacher", MemoryCacheHandler.class).clearCache();
        container.getBean("cameraBigImageMemoryCacher", MemoryCacheHandler.class).clearCache();
    }

    /**
     * Asks the default, big-image and both camera memory caches to respond to low memory.
     */
    public static void handleOutOfMemory() {
        container.getBean(MemoryCacheHandler.class).handleOutOfMemory();
        container.getBean("bigImageMemoryCacher", MemoryCacheHandler.class).handleOutOfMemory();
        container.getBean("cameraImageMemoryCacher", MemoryCacheHandler.class).handleOutOfMemory();
        container.getBean("cameraBigImageMemoryCacher", MemoryCacheHandler.class).handleOutOfMemory();
    }

    public static void clearMemoryCache() {
        // Clears pending tasks of the default, big-image and camera downloaders, then the default
        // and big-image memory caches, then both camera caches through clearCameraMemoryCache.
        container.getBean(ImageDownloader.class).clearTasks();
        container.getBean("bigImageDownloader", ImageDownloader.class).clearTasks();
        container.getBean("cameraImageDownloader", ImageDownloader.class).clearTasks();
        container.getBean(MemoryCacheHandler.class).clearCache();
        container.getBean("bigImageMemoryCacher", MemoryCacheHandler.class).clearCache();
        clearCameraMemoryCache();
    }

    public static void suspendImageDownloader() {
        // Only the default and big-image downloaders are paused; the camera downloader keeps
        // handling tasks.
        container.getBean(ImageDownloader.class).suspendTaskHandling();
        container.getBean("bigImageDownloader", ImageDownloader.class).suspendTaskHandling();
    }

    public static void resumeImageDownloader() {
        container.getBean(ImageDownloader.class).resumeTaskHandling();
        container.getBean("bigImageDownloader", ImageDownloader.class).resumeTaskHandling();
    }

    public static void clearFileCahce() {
        container.getBean(ImageFileCacherImpl.class).clearCache();
        container.getBean("bigImageFileCacher", ImageFileCacherImpl.class).clearCache();
        container.getBean("cameraImageFileCacher", ImageFileCacherImpl.class).clearCache();
    }

    public static void clearBackgroundImageDownload() {
        BeanContainer container = BeanContainerImpl.instance();
        container.getBean(BackgroundImageDownloader.class).clearReservation();
    }

}
