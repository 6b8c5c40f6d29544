/*
 * Wraps one local photo file queued for upload, together with its album id, a server photo id and
 * a volatile upload status. A null path gives a placeholder whose size is 0, whose name and path
 * are empty and whose isFile is false, so delete, newBitmap and newThumbnail do nothing or return
 * null for it. convertTempName and restoreOriginalName form a pair: a name prefixed by the first
 * is reduced back to the original by the second.
 */
package jp.quatenex.photoalbum.android.network.upload.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;

import jp.quatenex.photoalbum.android.common.util.ImageUtils;
import jp.quatenex.photoalbum.android.network.upload.FileUploader;
import jp.quatenex.photoalbum.android.network.upload.UploadStatus;
import jp.quatenex.photoalbum.android.network.util.GraphicsUtils;

public class LocalFile {

    /**
     * Separator between the timestamp prefix and the original name; restoreOriginalName cuts at
     * its first occurrence.
     */
    private final static String TEMP_KEYWORD = "___";

    private final File file;

    private int photoId;

    private final int albumId;

    /**
     * Volatile so a status set by one thread is seen by other threads reading getStatus without
     * locking.
     */
    private volatile UploadStatus status = UploadStatus.READY;

    public LocalFile(int albumId, String fullFilePath, int photoId) {
        this.albumId = albumId;
        // A null path is the placeholder of a photo that could not be copied.
        this.file = fullFilePath == null ? null : new File(fullFilePath);
        this.photoId = photoId;
    }

    /**
     * Leaves photoId at -1 until setPhotoId is called.
     */
    public LocalFile(int albumId, String fullFilePath) {
        this(albumId, fullFilePath,  -1);
    }

    /**
     * Prefixes the current time in milliseconds and the separator, e.g. "a.jpg" at 1234 ms gives
     * "1234___a.jpg"; the extra 16 only sizes the builder's initial buffer.
     */
    public static String convertTempName(String thumnailPath) {
        StringBuilder fileNameBuilder = new StringBuilder(thumnailPath.length() + 16).
                        append(System.currentTimeMillis()).
                        append(TEMP_KEYWORD).
                        append(thumnailPath);
        return fileNameBuilder.toString();
    }

    public static String restoreOriginalName(String thumnailPath) {
        int pos = thumnailPath.indexOf(TEMP_KEYWORD);
        // Returns everything after the first separator, so "1234___x___y.jpg" gives "x___y.jpg"; a
        // name without the separator is returned unchanged.
        return pos >= 0 ? thumnailPath.substring(pos + TEMP_KEYWORD.length()) : thumnailPath;
    }

    public String getName() {
        return file == null ? "" : file.getName();
    }

    /**
     * Works on the bare file name rather than the path, so a separator inside a directory name
     * does not affect the result.
     */
    public String getOriginalName() {
        return restoreOriginalName(getName());
    }

    public long getSize() {
        return file == null ? 0 : file.length();
    }

    public String getAbsolutePath() {
        return file == null ? "" : file.getAbsolutePath();
    }

    public boolean isFile() {
        return file == null ? false : file.isFile();
    }

    /**
     * Returns false when there is no regular file or when deletion throws; the exception is
     * logged, not rethrown.
     */
    public boolean delete() {
        try {
            if (isFile()) {
                return file.delete();
            }
        } catch (Exception e) {
            Log.i(FileUploader.TAG, "file delete is failed.", e);
        }
        return false;
    }

    public Bitmap newBitmap(Context context) {
        if (!isFile()) {
            return null;
        }
        return GraphicsUtils.getUploadBitmap(context.getApplicationContext(), file.getAbsolutePath()); 
    }

    public Bitmap newThumbnail(Context context) {
        if (!isFile()) {
            return null;
        }
        // Unlike newBitmap, this builds the bitmap straight from the path, at 160 by 160.
        return ImageUtils.createThumbnail(file.getAbsolutePath(), 160, 160);
    }

    /**
     * Closing removes the underlying file from disk, so call it only once nothing needs to read
     * the file any more.
     */
    public void close() {
        delete();
    }

    public int getAlbumId() {
        return albumId;
    }

    public File getFile() {
        return file;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public UploadStatus getStatus() {
        return status;
    }

    public void setStatus(UploadStatus uploadStatus) {
        this.status = uploadStatus;
    }
}
