/*
 * Contract for a queue of image URLs fetched by worker threads that can be started, held, resumed,
 * stopped and awaited.
 */
package jp.quatenex.android.common.image;

public interface BackgroundImageDownloader {
	void setThreadSize(int threadSize);

	void waitUntilCompleted();

	void reserveDownload(String url);

	public void reserveDownload(String url, int idx);

	void clearReservation();

	void start();

	void stop();

	void hold();

	void resume();
}
