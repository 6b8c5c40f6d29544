/*
 * Lazily creates one shared downloader on the first getInstance call and declares a listener that
 * takes a total task count with progress, and a completion callback.
 */
package jp.quatenex.photoalbum.android.network.download;

import java.util.List;

import jp.quatenex.photoalbum.android.network.model.AlbumDetail;

public class ImageFileDownloader {

	private static ImageFileDownloader instance = null;

	public static ImageFileDownloader getInstance() {
		if (instance == null)
			instance = new ImageFileDownloader();

		return instance;
	}

	public interface DownloadStateListener {
		void onProgress(int totalTaskCount, int currentProgress);

		void onComplete();

	}

	public void startDownload(List<AlbumDetail.Photo> photoList) {

	}

}
