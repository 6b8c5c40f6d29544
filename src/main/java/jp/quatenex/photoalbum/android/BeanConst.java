/*
 * Holds the string keys that name the image downloaders, memory and file cachers and downloader
 * listeners, for a big-image group and a camera group. Two int indexes sit beside the file-cacher
 * keys. The class is abstract and has only constants, so it serves as a holder and is never
 * instantiated.
 */
package jp.quatenex.photoalbum.android;

/**
 * Const values for using bean object.
 */
public abstract class BeanConst {

    public static final String BIG_IMAGE_DOWNLOADER = "bigImageDownloader";

    public static final String BIG_IMAGE_MEMORY_CACHER = "bigImageMemoryCacher";
    
    public static final String BIG_IMAGE_FILE_CACHER = "bigImageFileCacher";
    /**
     * The big-image file cacher has index 1 and the camera common file cacher has index 2, so the
     * two indexes differ.
     */
    public static final int BIG_IMAGE_FILE_CACHER_IDX = 1;

    public static final String CAMERA_COMMON_IMAGE_FILE_CACHER = "cameraImageFileCacher";
    public static final String CAMERA_BIG_IMAGE_MEMORY_CACHER = "cameraBigImageMemoryCacher";
    public static final String CAMERA_IMAGE_DOWNLOADER = "cameraImageDownloader";
    public static final String CAMERA_IMAGE_MEMORY_CACHER = "cameraImageMemoryCacher";
    public static final String CAMERA_BIG_IMAGE_DOWNLOADER = "cameraBigImageDownloader";
    
    public static final int CAMERA_COMMON_IMAGE_FILE_CACHER_IDX = 2;

    public static final String BIG_IMAGE_DOWNLOADER_LISTENER = "bigImageDownloaderListener";
    public static final String CAMERA_COMMON_IMAGE_DOWNLOADER_LISTENER = "cameraImageDownloaderListener";
    
}
