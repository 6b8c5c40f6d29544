package jp.quatenex.photoalbum.android.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders of the app. Each is on external storage when it is mounted, and otherwise under the
 * app's own files or cache folder. Every folder returned exists.
 */
public class FileUtils {
	private static final String DOWNLOADS_FOLDER = "download";
	private static final String IMAGES_FOLDER = "images";

	private static final FileUtils instance = new FileUtils();

	private FileUtils() {
	}

	public static FileUtils getInstance() {
		return instance;
	}

	public void createFolders(Context context) {
		getAvailableCacheFolder(context);
		getExternalDownloadsFolder(context);
		getExternalImagesFolderPath(context);
	}

	public File getAvailableCacheFolder(Context context) {
		File dir = isExternalStorageMounted() ? context.getExternalCacheDir() : null;
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return makeFolder(dir);
	}

	/**
	 * Where photos saved from albums go.
	 */
	public File getExternalDownloadsFolder(Context context) {
		File dir = isExternalStorageMounted() ? context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : null;
		if (dir == null) {
			dir = new File(context.getFilesDir(), DOWNLOADS_FOLDER);
		}
		return makeFolder(dir);
	}

	/**
	 * Where copies of the photos to upload are kept.
	 */
	public String getExternalImagesFolderPath(Context context) {
		File dir = isExternalStorageMounted() ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : null;
		if (dir == null) {
			dir = new File(context.getFilesDir(), IMAGES_FOLDER);
		}
		return makeFolder(dir).getAbsolutePath();
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static File makeFolder(File dir) {
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}
}
