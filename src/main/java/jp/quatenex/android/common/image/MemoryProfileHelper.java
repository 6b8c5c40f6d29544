/*
 * Builds native heap status strings for debug logs. Each string gives the percent used, the change
 * since the previous call, the heap size, and the allocated and free bytes.
 * debugNativeHeapMemoryInfo logs it, together with SafeBitmap's list of unreleased bitmaps, only
 * in debug mode.
 */
package jp.quatenex.android.common.image;

import android.os.Debug;

public class MemoryProfileHelper {
    /**
     * Starts at the allocation when the class loads and is overwritten on every status call.
     */
    static long lastAllocated = Debug.getNativeHeapAllocatedSize();
        
    public static void debugNativeHeapMemoryInfo(String action){
        
        if(ImageLogger.isDebugMode()){
            ImageLogger.debug(getMemoryStatusStr(action));
            ImageLogger.debug(SafeBitmap.getRemainedInMemoryStr());
        }
        
    }
    
    public static String getMemoryStatusStr(String action) {
        long allocated = Debug.getNativeHeapAllocatedSize();
        String data = String.format("action => [%s], status => [used : %d percent, diff : %d, native heap size : %d, allocated : %d, free : %d]",
                action,
                ( allocated * 100 ) / Debug.getNativeHeapSize(),
                allocated - lastAllocated,
                (Debug.getNativeHeapSize()),
                allocated ,
                (Debug.getNativeHeapFreeSize()));
        lastAllocated = allocated;
        return data;
    }
}
