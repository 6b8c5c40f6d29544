/*
 * Handles image download callbacks. Before a load, it frees any bitmap the view already holds.
 * After a load, it shows a fallback image on failure, or releases the bitmap when the view is gone
 * or belongs to a context that is no longer current. Otherwise it stores the SafeBitmap on the
 * view under safe_bitmap_tag, so ImageCacheHelper can release it later.
 */
package jp.quatenex.photoalbum.android.common.helper;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.android.common.image.ImageLogger;
import jp.quatenex.android.common.image.SafeBitmap;
import jp.quatenex.photoalbum.android.R;

public class ImageDownloaderListenerImpl implements ImageDownloader.OnLoadListener {

    int defaultImageNotFoundResourceId;
    /**
     * Only loads whose view belongs to this context are kept, so setCurrentContext must follow
     * screen changes; while it is null, successful loads are discarded.
     */
    Context currentContext = null;

    public ImageDownloaderListenerImpl() {
        this(R.drawable.npa_empty, null);
    }

    public ImageDownloaderListenerImpl(int defaultImageNotFoundResourceId, Context currentContext) {
        this.defaultImageNotFoundResourceId = defaultImageNotFoundResourceId;
        this.currentContext = currentContext;
    }

    public void setCurrentContext(Context currentContext) {
        ImageLogger.debug("ImageDownloaderListenerImpl.currentContext = " + currentContext);
        this.currentContext = currentContext;
    }

    @Override
    public void onLoadCompleted(ImageView iv, boolean result, SafeBitmap safeBitmap) {
        ImageLogger.debug(String.format("onLoadCompleted (%s, %s)", result, safeBitmap));
        if (iv == null) {
            // With no view to show it in, a loaded bitmap is released at once.
            if (safeBitmap != null) {
                safeBitmap.release();
            }
        } else {
            hideProgress(iv);
            if (!result) {
                // A resource id of 0 means there is no fallback image, so a transparent drawable
                // is shown instead.
                if (defaultImageNotFoundResourceId == 0) {
                    iv.setImageDrawable(new ColorDrawable(0));
                } else {
                    iv.setImageResource(defaultImageNotFoundResourceId);
                }
            } else if (currentContext != iv.getContext()) {
                ImageLogger.info("** onLoadCompleted cancelled **");
                safeBitmap.release();
                iv.setImageDrawable(null);
            } else {
                ImageLogger.debug(String.format("currentContext : %s, safeBitmap : %s", currentContext, safeBitmap));
                AssertException.assertNotNull(safeBitmap);
                iv.setTag(R.id.safe_bitmap_tag, safeBitmap);
            }
        }
    }

    private boolean isPreloadedImageView(ImageView iv) {
        Boolean isPreloaded = (Boolean) iv.getTag(R.id.image_preload_tag);
        return isPreloaded == null || isPreloaded.equals(false) ? false : true;
    }

    private void hideProgress(ImageView iv) {
        if (!isPreloadedImageView(iv)) {
        }
    }

    private void showProgress(ImageView iv) {
        if (!isPreloadedImageView(iv)) {
        }
    }

    @Override
    public void onPreReserved(ImageView iv, String url) {
        if (iv != null) {
            ImageLogger.debug(String.format("onPreReserved (%s)", url));
            // Frees the view's previous bitmap before the new load is reserved, so a reused view
            // does not hold it while waiting.
            ImageCacheHelper.releaseBitmapInImageView(iv);
            showProgress(iv);
        }
    }

}
