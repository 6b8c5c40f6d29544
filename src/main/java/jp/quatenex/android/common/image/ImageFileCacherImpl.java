/*
 * Keeps bitmaps as compressed files in one cache directory, one file per URL named from the URL's
 * hash code. It records each file's byte size in an access-ordered map, so the least recently used
 * files are deleted once the running total passes a rough byte limit. save() writes the map with
 * Java serialization, and the first lookup restores it through doLazyLoading(), which also
 * recomputes the running total. setCacheDir or setCacheDirIntelligently must run before load or
 * save, since both assert the directory is set. Reads decode through a cancelable stream and pass
 * out-of-memory failures to an optional handler.
 */
package jp.quatenex.android.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.photoalbum.android.common.util.FileUtils;

import junit.framework.Assert;

public class ImageFileCacherImpl implements ClearableCacher, DirectDownloadSupportFileCacher {

    static final String PERSISTENT_FILE_NAME = "/imagedownloader.map";

    static final int INITIAL_HASH_SET_CAPACITY = 256;

    /**
     * Ten mebibytes, that is 10,485,760 bytes.
     */
    static final int DEFAULT_ROUGH_CACHE_SIZE = 1024 * 1024 * 10;

    static final int DEFAULT_COMPRESS_RATE = 90;

    /**
     * Compared with curTotalSize only when a map entry is inserted, and at most one eldest file is
     * evicted per insertion, so the total can stay above this limit.
     */
    private long roughCacheSize = DEFAULT_ROUGH_CACHE_SIZE;

    /**
     * Sum of the file sizes recorded in cachedFileMap. Add, lookup and clear change it under the
     * map's lock, and load recomputes it from the map.
     */
    private long curTotalSize = 0;

    private String cacheDir;

    OutOfMemoryHandler memoryHandler = null;

    /**
     * Set by doLazyLoading even when no file was found or reading failed. save does nothing until
     * then, so an empty, unloaded map never replaces the persisted one.
     */
    boolean loaded = false;

    public void setRoughCacheSize(long cacheSize) {
        roughCacheSize = cacheSize;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public String toString() {
        return cacheDir;
    }

    /**
     * 일반적인 파일 경로의 경우 자동적으로 외부 스토리지를 선택해서 파일 캐싱이 가능하도록 맵핑하는 함수
     */
    public void setCacheDirIntelligently(Context ctx, String cacheRootPath) {
        // Appends the given relative root to the folder chosen by FileUtils, so a root of "thumbs"
        // becomes a "thumbs" directory inside that folder.
        setCacheDir(String.format("%s/%s", FileUtils.getInstance().getAvailableCacheFolder(ctx)
                .getAbsolutePath(), cacheRootPath));
    }

    public boolean setCacheDir(String path) {

        cacheDir = path;

        File f = new File(path);

        if (!f.exists() || !f.isDirectory()) {
            // mkdir creates only the last path component and its result is ignored; if the
            // directory still doesn't exist, the .nomedia creation below throws and the method
            // returns false.
            f.mkdir();
        }

        try {
            // A .nomedia file tells Android's media scanner to skip this directory, so cached
            // images stay out of media listings.
            File nomedia = new File(f, ".nomedia");
            // Returns false without throwing when the marker already exists, so calling
            // setCacheDir again on the same path succeeds.
            nomedia.createNewFile();

        } catch (IOException ioe) {
            ImageLogger.warn("fail to create nomedia", ioe);
            return false;
        }

        ImageLogger.info("setCacheDir : " + path);

        return true;
    }

    public String getFilePathFromUrl(String url) {
        // The name comes only from String.hashCode, and a negative hash keeps its sign, e.g.
        // "cached-42.png". The extension is fixed whatever compressFormat is.
        return String.format("%s/cached%d.png", cacheDir, url.hashCode());
    }

    String getPersistentFilePath() {
        return cacheDir + "/" + PERSISTENT_FILE_NAME;
    }

    /**
     * The third constructor argument selects access order, so get and put move an entry to the
     * tail and the head is the least recently used URL. Values are file sizes in bytes.
     */
    protected HashMap<String, Long> cachedFileMap = new LinkedHashMap<String, Long>(
            INITIAL_HASH_SET_CAPACITY, 0.75f, true) {

        // LinkedHashMap calls this after each insertion. Callers raise curTotalSize before
        // inserting, so with a limit of 100 and a total of 95, adding 10 gives 105 and evicts the
        // eldest; if that entry is 30 bytes, its file is deleted and the total drops to 75.
        protected boolean removeEldestEntry(final Map.Entry<String, Long> eldest) {
            if (curTotalSize > roughCacheSize) {
                ImageLogger.debug(String.format("ImageFileCacherImpl.removeEldestEntry (%s, %d, %s)",
                        eldest.getKey(), eldest.getValue(), getFilePathFromUrl(eldest.getKey())));
                curTotalSize -= eldest.getValue();
                File delFile = new File(getFilePathFromUrl(eldest.getKey()));
                delFile.delete();
                return true;
            }

            return false;
        }
    };

    public void setOutOfMemoryHandler(OutOfMemoryHandler handler) {
        memoryHandler = handler;
    }

    public void save() {
        if (!loaded) {
            return;
        }

        ImageLogger.debug("=== ImageFileCacherImpl.save ===");
        debugStatus();

        AssertException.assertNotNull(cacheDir);

        FileOutputStream fout = null;
        ObjectOutputStream objOut = null;

        // Copying under the lock and serializing outside it keeps disk writes from blocking
        // lookups. A plain HashMap drops access order, so after reloading, recency follows HashMap
        // iteration order.
        HashMap<String, Long> tempMap = new HashMap<String, Long>();

        synchronized (cachedFileMap) {
            tempMap.putAll(cachedFileMap);
        }

        try {
            fout = new FileOutputStream(getPersistentFilePath());
            objOut = new ObjectOutputStream(fout);
            objOut.writeObject(tempMap);

        } catch (Exception e) {
            ImageLogger.warn(e);

        } finally {
            if (objOut != null) {
                try {
                    objOut.flush();
                } catch (IOException e1) {
                    ImageLogger.warn(e1);
                }
            }

            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    ImageLogger.warn(e);
                }
            }

        }
    }

    /**
     * Synchronized on this instance, so concurrent first lookups load only once; after that,
     * loaded stays true and load is never retried.
     */
    public synchronized void doLazyLoading() {
        if (!loaded) {
            load();
            loaded = true;
        }
    }

    protected void load() {
        ImageLogger.debug("=== ImageFileCacherImpl.load begin ===");

        AssertException.assertNotNull(cacheDir);

        File persistentFile = new File(getPersistentFilePath());

        // On a first run there is no file, and the map stays as it is.
        if (!persistentFile.exists()) {
            ImageLogger.debug("=== ImageFileCacherImpl.load end (no persistent file not found)===");
            debugStatus();
            return;
        }

        FileInputStream fin = null;
        ObjectInputStream objIn = null;

        try {
            fin = new FileInputStream(getPersistentFilePath());
            objIn = new ObjectInputStream(fin);

            // A file that holds some other object raises an exception here. The catch below leaves
            // the map unchanged and returns before the total is recomputed.
            HashMap<String, Long> tempMap = (HashMap<String, Long>) objIn.readObject();
            synchronized (cachedFileMap) {
                // putAll runs removeEldestEntry for each key, but it compares the total from
                // before loading, not the incoming sizes.
                cachedFileMap.putAll(tempMap);
            }
        } catch (Exception e) {
            ImageLogger.warn(e);
            return;

        } finally {
            if (objIn != null) {
                try {
                    objIn.close();
                } catch (IOException e) {
                    ImageLogger.warn(e);
                }
            }

            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    ImageLogger.warn(e);
                }
            }
        }

        synchronized (cachedFileMap) {
            // Recounted from scratch because putAll does not change curTotalSize.
            curTotalSize = 0;

            Set<Entry<String, Long>> entry = cachedFileMap.entrySet();
            Iterator<Entry<String, Long>> iter = entry.iterator();
            while (iter.hasNext()) {
                curTotalSize += iter.next().getValue();
            }
        }

        ImageLogger.debug("=== ImageFileCacherImpl.load end ===");
        debugStatus();
    }

    void debugStatus() {
        if (ImageLogger.isDebugMode()) {
            // The percentage uses integer division: 5,242,880 used of 10,485,760 logs 50.
            ImageLogger.debug(String.format(
                    "file cacher status (disk-cache size : %d, allocated = %d, used : %d percent, map size = %d) in %s",
                            roughCacheSize, curTotalSize, curTotalSize * 100 / roughCacheSize,
                            cachedFileMap.size(), cacheDir));
        }
    }

    /**
     * Defaults to JPEG at quality 90 until setBitmapCompressQuality changes them.
     */
    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    int compressRate = DEFAULT_COMPRESS_RATE;

    public void setBitmapCompressQuality(Bitmap.CompressFormat format, int rate) {
        compressFormat = format;
        compressRate = rate;
    }

    public void addBitmapToCache(String url, Bitmap bitmap) {
        // A null bitmap is ignored; the URL must be non-null because it names the file.
        Assert.assertNotNull(url);

        if (bitmap == null) {
            return;
        }

        File cacheFile = new File(getFilePathFromUrl(url));

        FileOutputStream fout = null;

        try {
            fout = new FileOutputStream(cacheFile);
            bitmap.compress(compressFormat, compressRate, fout);
            fout.flush();

        } catch (Exception e) {
            ImageLogger.warn("failed to save file cache", e);

        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }

                // Runs in finally, so the size is recorded even after a failed compress, using
                // whatever length the file has (File.length gives 0 for a missing file).
                addCachedFileMap(url, cacheFile.length());
            } catch (IOException e) {
                ImageLogger.warn(e);
            }
        }
    }

    /**
     * Adds the new size, then subtracts the size it replaced. A URL stored at 300 bytes and
     * rewritten at 500 raises the total by 200. removeEldestEntry runs inside put, before the old
     * size is subtracted, so a replacement is judged against a total that still includes it.
     */
    public void addCachedFileMap(String url, long size) {
        if (ImageLogger.isDebugMode()) {
            ImageLogger.debug(String.format("addCachedFileMap (%s, %s, %d)", url,
                    getFilePathFromUrl(url), size));
        }

        synchronized (cachedFileMap) {
            curTotalSize += size;
            Long prevSize = cachedFileMap.put(url, size);
            if (prevSize != null) {
                curTotalSize -= prevSize;
            }
        }

        debugStatus();
    }

    public boolean existsAsFile(String url) {
        // Checks only the disk, not the map, after making sure the persisted map is loaded.
        doLazyLoading();

        File file = new File(getFilePathFromUrl(url));
        if (file.exists()) {
            return true;
        }

        return false;
    }

    private BitmapFactory.Options options;

    public void setBitmapOptions(BitmapFactory.Options opt) {
        options = opt;
    }

    public SafeBitmap getSafeBitmapFromCache(String url, CancelableTask cancelable) {
        doLazyLoading();

        ImageLogger.debug(String.format("FileCacher.getSafeBitmapFromCache(%s, %s)", url, cancelable));

        Long oldSize = null;

        synchronized (cachedFileMap) {
            oldSize = cachedFileMap.get(url);

            // update LH Map for the LRU policy
            if (oldSize != null) {
                // The get above already moved the entry in access order; removing it and putting
                // it back repeats that and also lets removeEldestEntry run.
                cachedFileMap.remove(url);
                cachedFileMap.put(url, oldSize);
            }

            // A map entry whose file is gone is dropped and its size subtracted, so the total
            // matches the files on disk.
            if (!existsAsFile(url)) {
                if (oldSize != null) { // cachedFileMap에 들어가 있다면 정보를
                                       // 리셋해 주어야 함
                    cachedFileMap.remove(url);
                    curTotalSize -= oldSize;
                }
                return null;
            }
        }

        // 파일은 있지만 cachedFileMap에 없는 경우 맵 정보를 복구함
        if (oldSize == null) {
            ImageLogger.debug(String.format("file cache mismatch occurred in (%s), so recover it", url));
            File file = new File(getFilePathFromUrl(url));
            addCachedFileMap(url, file.length());
        }

        FileInputStream fin = null;

        // This placeholder holds a null bitmap, so the catch blocks can call release even when
        // decoding never produced a result.
        SafeBitmap sbmp = new SafeBitmap(null, url);

        try {
            try {
                fin = new FileInputStream(getFilePathFromUrl(url));

                // Reads through CancelableFlushedInputStream with the caller's task; options may
                // be null, which makes BitmapFactory use its defaults.
                sbmp = new SafeBitmap(
                        BitmapFactory.decodeStream(new CancelableFlushedInputStream(fin, cancelable),
                                null, options),
                        url);
            } finally {
                if (fin != null) {
                    fin.close();
                }
            }

        } catch (OutOfMemoryError oome) {
            // The partial result is released and the optional handler is told, so a memory cache
            // can shrink before the caller retries.
            ImageLogger.warn("Got oom exception", oome);

            sbmp.release();

            if (memoryHandler != null) {
                memoryHandler.handleOutOfMemory();
            }

            return null;

        } catch (Exception e) {
            ImageLogger.warn(e);
            sbmp.release();

            return null;
        }

        // A task cancelled during decoding gets null, and the decoded bitmap is released rather
        // than returned.
        if (cancelable != null && cancelable.cancelled()) {
            sbmp.release();
            sbmp = null;
        }

        return sbmp;
    }

    public SafeBitmap getBitmapFromCache(String url) {
        return getSafeBitmapFromCache(url, null);
    }

    /**
     * Deletes every entry in the directory, including .nomedia and the persisted map file;
     * File.delete fails on non-empty subdirectories.
     */
    private void clearCacheDir() {
        File folder = new File(cacheDir);
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void clearCache() {
        ImageLogger.debug("=== ImageFileCacherImpl.clearCache ===");

        clearCacheDir();

        // Runs after the files are deleted, so the map and total end empty together.
        synchronized (cachedFileMap) {
            cachedFileMap.clear();
            curTotalSize = 0;
        }

        debugStatus();
    }
}
