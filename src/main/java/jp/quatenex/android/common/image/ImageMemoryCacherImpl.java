/*
 * Keeps SafeBitmaps in an access-ordered map capped by entry count, and calls release on each
 * bitmap when it is evicted, replaced, trimmed or cleared. Both adding and reading call
 * increase(), so every stored or returned bitmap carries a counted reference. On out-of-memory the
 * cache empties and its capacity drops by one. Once the capacity falls to the minimum, it resets
 * to the initial capacity and notifies a listener, or throws when none is set. Map access is
 * synchronized on the map itself.
 */
package jp.quatenex.android.common.image;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class ImageMemoryCacherImpl implements MemoryCacheHandler {

    public static final int INITIAL_HARD_CACHE_CAPACITY = 4;
    public static final int DEFAULT_HARD_CACHE_CAPACITY = 10;
    
    /**
     * The default minimum is 30% of capacity, truncated, so a capacity of 10 gives 3.
     */
    static final float MINIMUM_MEMORY_RATIO = 0.3f;
    static final float FACTOR_OF_MEMORY_REDUCTION = 0.75f;
    /**
     * Floor used by setMinimumHardCacheCapacity only. The constructor does not apply it, so a
     * capacity of 3 gives a minimum of (int) 0.9 = 0.
     */
    static final int MIN_CACHE_LIMIT = 1;
    
    OnOutOfMemoryListener outOfMemoryListener = null;
    
    /*
     * Hard cache: an LRU linked hash map with a maximum capacity.
     */
    private LinkedHashMap<String, SafeBitmap> hardBitmapCache;
    /**
     * Kept so handleOutOfMemory can restore the starting capacity after repeated shrinking reaches
     * the minimum.
     */
    private int initialHardCacheCapacity;
    private int hardCacheCapacity;
    private int minimumHardCacheCapacity = MIN_CACHE_LIMIT;
    
    public ImageMemoryCacherImpl() {
        this(DEFAULT_HARD_CACHE_CAPACITY);
    }
    
    public ImageMemoryCacherImpl(int hardCacheCapacity) {
        this(hardCacheCapacity, (int)(hardCacheCapacity * MINIMUM_MEMORY_RATIO));
    }
    
    public ImageMemoryCacherImpl(int hardCacheCapacity, int minimumHardCacheCapacity) {
        this.initialHardCacheCapacity = hardCacheCapacity;
        this.hardCacheCapacity = hardCacheCapacity;
        this.minimumHardCacheCapacity = minimumHardCacheCapacity;
        
        ImageLogger.debug(String.format("ImageMemoryCacherImpl (capacity : %d, min : %d)", hardCacheCapacity, minimumHardCacheCapacity));
        
        init();
    }
    
    public void setOnOutOfMemoryListener(OnOutOfMemoryListener listener) {
        outOfMemoryListener = listener;
    }
    
    public void setHardCacheCapacity(int capacity) {
        ImageLogger.info(String.format("setHardCacheCapacity (new : %d, old : %d)", capacity, hardCacheCapacity));
        hardCacheCapacity = capacity;
        adjustCacheSize();
    }
    
    public void setMinimumHardCacheCapacity(int capacity) {
    
        // Any value at or below 1 becomes 1.
        if (capacity <= MIN_CACHE_LIMIT) {
            minimumHardCacheCapacity = MIN_CACHE_LIMIT;
        }
        else {
            minimumHardCacheCapacity = capacity;
        }
    }
    
    /**
     * Walks from the eldest entry while delCount counts down from the size, so the first
     * size-minus-capacity entries are released and collected. With 7 entries and a capacity of 4,
     * delCount is 7, 6 and 5 for the three eldest, which are removed. They are removed only after
     * iterating, so the map is not changed during iteration.
     */
    void adjustCacheSize() {
        synchronized (hardBitmapCache) {
            
            if (hardBitmapCache.size() > hardCacheCapacity) {
                ImageLogger.info("adjust cache size");
                int delCount = hardBitmapCache.size();
                
                ArrayList<String> deletedList = new ArrayList<String>();
                Iterator<Entry<String, SafeBitmap>> iter = hardBitmapCache.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<String, SafeBitmap> entry = iter.next();
                    
                    if (delCount > hardCacheCapacity) {
                        deletedList.add(entry.getKey());
                        entry.getValue().release();
                    }
                    
                    delCount--;
                }
                
                Iterator<String> keyIter = deletedList.iterator();
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    
                    hardBitmapCache.remove(key);
                }
            }
        }
    }
    
    private void init() {
        // When the hard cache is full, the least recently used bitmap is released and removed
        hardBitmapCache = new LinkedHashMap<String, SafeBitmap>(INITIAL_HARD_CACHE_CAPACITY, 0.75f, true) {
            
            // Runs after each put; because one put adds at most one entry, releasing the single
            // eldest brings the size back to the capacity.
            protected boolean removeEldestEntry(final Map.Entry<String, SafeBitmap> eldest) {
                if (size() > hardCacheCapacity) {                    
                    eldest.getValue().release();
                    ImageLogger.debug("bitmap released in memory cache : " + eldest.getKey());
                    
                    return true;
                }
    
                return false;
            }
        };
    }
    
    public void addSafeBitmapToCache(final String url, final SafeBitmap bitmap) {
        // Wrappers that are null or hold no Bitmap are not stored.
        if (bitmap != null && bitmap.getBitmap() != null) {
            synchronized (hardBitmapCache) {
                SafeBitmap oldBitmap = hardBitmapCache.get(url);
                if (oldBitmap != null) {
                    ImageLogger.warn("* release existing safe bitmap : " + url);
                    
                    // 기존 Bitmap의 reference count release
                    oldBitmap.release();
                }
    
                // increase doCount
                bitmap.increase();
                // This put can evict and release the least recently used entry.
                hardBitmapCache.put(url, bitmap);
            }
        }
    }
    
    public SafeBitmap getSafeBitmapFromCache(final String url) {

        synchronized (hardBitmapCache) {
            // First try the hard reference cache
            final SafeBitmap bitmap = hardBitmapCache.get(url);
            if (bitmap != null) {
    
                // Bitmap found in hard cache
                // Move element to first position, so that it is removed last
                hardBitmapCache.remove(url);

                Bitmap copied = bitmap.getBitmap();
                if (copied == null) {
                    
                } else {
                    bitmap.increase();
                    hardBitmapCache.put(url, bitmap);
                    
                    ImageLogger.debug("memory cache hit : " + url);
                    
                    return bitmap;
                }
            }
        }

        return null;
    }

    /**
     * With an initial capacity of 10 and a minimum of 3, each call clears the cache and lowers the
     * capacity: 9, 8, and so on. When it reaches 3, the capacity is reset to 10 and the listener
     * is notified, or OutOfMemoryError is thrown when there is none.
     */
    @Override
    public void handleOutOfMemory() {
        
        ImageLogger.warn(String.format("handleOutOfMemory (hardCacheCapaccity : %d)", hardCacheCapacity));
        clearCache();
        
        hardCacheCapacity--;
        
        if (hardCacheCapacity <= minimumHardCacheCapacity) {
            setHardCacheCapacity(initialHardCacheCapacity);
            
            if (outOfMemoryListener == null) {
                throw new OutOfMemoryError();
            }
            else {
                outOfMemoryListener.onOutOfMemory();
            }
        }
        
        // After a reset, hardCacheCapacity already holds the initial value, so this call applies
        // it again.
        setHardCacheCapacity(hardCacheCapacity);
    }
    
    @Override
    public void clearCache() {
         ImageLogger.info("=== ImageMemoryCacherImpl.clearCache begin ===");
        
        synchronized (hardBitmapCache) {
            Iterator<Entry<String, SafeBitmap>> iter = hardBitmapCache.entrySet().iterator();
            
            while (iter.hasNext()) {
                Entry<String, SafeBitmap> entry = iter.next();
                
                // Each stored bitmap gets one release, matching the increase made when it was
                // added.
                entry.getValue().release();
            }
    
            hardBitmapCache.clear();
        }
        
        ImageLogger.info("=== ImageMemoryCacherImpl.clearCache end ===");
        
        // request a GC so the released bitmaps can be reclaimed
        System.gc();
        // Logs native heap figures after the cache is cleared.
        MemoryProfileHelper.debugNativeHeapMemoryInfo("clearCache");        
    }
}
