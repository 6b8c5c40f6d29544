/*
 * Logs a warning and the current memory status when the image library reports memory exhaustion,
 * then throws OutOfMemoryError so the condition reaches the caller instead of being absorbed.
 */
package jp.quatenex.photoalbum.android.common.helper;

import jp.quatenex.android.common.image.ImageLogger;
import jp.quatenex.android.common.image.MemoryProfileHelper;
import jp.quatenex.android.common.image.OnOutOfMemoryListener;

public class OnOutOfMemoryListenerImpl implements OnOutOfMemoryListener {

    @Override
    public void onOutOfMemory() {
        ImageLogger.warn("***** onOutOfMemory *****");
        ImageLogger.warn(MemoryProfileHelper.getMemoryStatusStr("onOutOfMemory"));
        throw new OutOfMemoryError();
    }

}
