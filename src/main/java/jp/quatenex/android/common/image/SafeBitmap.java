/*
 * Wraps an Android Bitmap with a manual reference count. Constructing it with a non-null bitmap
 * counts as the first reference. increase adds one, and release subtracts one and recycles the
 * bitmap once the count is zero or below, after which getBitmap returns null. In debug mode, live
 * wrappers are kept in a static set, guarded by synchronizing on that set, so MemoryProfileHelper
 * can list bitmaps not yet released.
 */
package jp.quatenex.android.common.image;

import android.graphics.Bitmap;

import java.util.HashSet;

public class SafeBitmap {
    public SafeBitmap(Bitmap bitmap, String url) {
        this.bitmap = bitmap;
        this.url = url;
        
        // A null bitmap is neither counted nor tracked, and release on it does nothing.
        if(bitmap != null){
            increase();
            addRemainedInMemorySet(this);
            MemoryProfileHelper.debugNativeHeapMemoryInfo(String.format("* bitmap.created (%s) *", url));
        }
    }
    
    private Bitmap bitmap;
    
    public String url;
    
    private int referenceCount = 0;
    
    @Override
    public String toString(){
        // url must be non-null, since url.hashCode() is called here and the debug tracking methods
        // log this string.
        return String.format("url : %s, referenceCount : %d, hashCode : %d", url, referenceCount, url.hashCode());
    }
    
    public Bitmap getBitmap(){
        // Returns null both for a wrapper built with null and after release has recycled the
        // bitmap.
        if(bitmap == null || bitmap.isRecycled()){
            return null;
        }
        return bitmap;
    }
    
    public synchronized void increase() {
        referenceCount++;
        
        ImageLogger.debug(String.format("** increase bitmap (%s, %d) **", url, referenceCount));
    }
    
    public synchronized void release() {
        if(bitmap != null){
            // Example: construct (count 1), increase (2), release (1), release (0) recycles and
            // untracks. A further release is skipped because bitmap is then null.
            referenceCount--;
            ImageLogger.debug(String.format("** release bitmap (%s, %d) **", url, referenceCount));
            if(referenceCount <= 0){
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                    MemoryProfileHelper.debugNativeHeapMemoryInfo(String.format("* bitmap.released (%s) *", url));
                }
                
                removeRemainedInMemorySet(this);
                // Clearing the field makes every later release a no-op, so the count stops at the
                // value that triggered recycling.
                bitmap = null;
            }
        }
        
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Static methods for Profiling
    ///////////////////////////////////////////////////////////////////////////////////////////////
    
    static HashSet<SafeBitmap> remainedInMemory = new HashSet<SafeBitmap>();
    
    /**
     * Returns an empty string outside debug mode. SafeBitmap keeps the default equals and
     * hashCode, so the set holds wrappers by identity and lists two wrappers for one url
     * separately.
     */
    public static String getRemainedInMemoryStr(){
        String str = "";
        if(ImageLogger.isDebugMode()){
            synchronized (remainedInMemory) {
                str = String.format("bitmap (not released) size  = %d, contents = %s", remainedInMemory.size(), remainedInMemory.toString());
            }
        }
        return str;
    }
    
    /**
     * Only empties the profiling set; it neither recycles bitmaps nor changes any reference count.
     */
    public static void clearSafeBitmapSet(){
        synchronized (remainedInMemory) {
            remainedInMemory.clear();
        }
    }
    
    
    /**
     * Does nothing outside debug mode, so the set reflects only changes made while debug mode was
     * on.
     */
    static void removeRemainedInMemorySet(SafeBitmap bmp) {
        if(ImageLogger.isDebugMode()){
            ImageLogger.debug("removeRemainedInMemorySet : " + bmp.toString());
            synchronized(remainedInMemory) {
                remainedInMemory.remove(bmp);
            }
            
        }
    }
    
    
    /**
     * Same debug-only rule as removal; wrappers created while debug mode was off are never listed.
     */
    static void addRemainedInMemorySet(SafeBitmap bmp) {
        if(ImageLogger.isDebugMode()){
            ImageLogger.debug("addRemainedInMemorySet : " + bmp.toString());
            synchronized(remainedInMemory){
                remainedInMemory.add(bmp);
            }
        }
    }
}
