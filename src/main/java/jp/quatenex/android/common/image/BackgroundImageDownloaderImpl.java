/*
 * Downloads queued image URLs into file cachers using a pool of worker threads that poll one
 * shared concurrent queue. reserveDownload adds an item and raises remainedCount, and each worker
 * lowers it once per item it takes, so waitUntilCompleted blocks until every reservation has been
 * tried or cleared. hold suspends the workers at once and cuts off reads in progress, while resume
 * lifts the suspension after a short delay through a Handler. stop clears the queue and ends the
 * threads, and setThreadSize only takes effect at the next start.
 */
package jp.quatenex.android.common.image;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import jp.quatenex.android.commons.lang.StringUtils;

public class BackgroundImageDownloaderImpl implements BackgroundImageDownloader 
{
    /**
     * Delay in milliseconds between resume() and the workers actually leaving suspension; a hold()
     * inside this window cancels it.
     */
    private static final int RESUME_AFTER_A_WHILE = 100;	// 약간 기다려서 resume 되도록 한다.
	/**
	 * Polling interval in milliseconds used by waitUntilCompleted.
	 */
	static final int CHECK_INTERVAL = 100;	
	
	/**
	 * One queued request: the URL and the index into fileCacherArray whose cacher receives the
	 * file.
	 */
	static class ReserveItem {
		String url;
		int cacherIdx;
		
		public ReserveItem(String url, int idx){
			this.url = url;
			this.cacherIdx = idx;
		}
	}
	
	int threadSize = 3;

	ConcurrentLinkedQueue<ReserveItem> reservedList = new ConcurrentLinkedQueue<ReserveItem>();

	/**
	 * Counts reservations not yet finished; raised on each reserve and lowered once per item taken
	 * off the queue, whether it succeeded, failed or was cleared.
	 */
	AtomicInteger remainedCount = new AtomicInteger();

    List<FileDownloaderThread> downloaderThreadList = new ArrayList<FileDownloaderThread>();;

    @Override
	public void setThreadSize(int threadSize) {
		this.threadSize = threadSize;
	}

	/**
	 * Worker that loops until terminated, taking one item at a time and passing itself as the
	 * CancelableTask, so its suspended flag stops the read in progress.
	 */
	class FileDownloaderThread extends Thread implements Runnable, CancelableTask
	{
		/**
		 * volatile because hold, resume and stop set these flags from other threads while run
		 * reads them.
		 */
		volatile boolean suspended = false;

		volatile boolean terminated = false;

		@Override
		public void run() {
			ImageLogger.debug("=== FileDownloaderThread started ===");
			while(!this.terminated) {
				// While held, the worker idles and leaves items in the queue.
				if(cancelled()) {
					SystemClock.sleep(100);
					continue;
				}

				ReserveItem item = reservedList.poll();
				if(item == null){
					SystemClock.sleep(100);
					continue;
				}

				try {
				    // 캐시된 파일이 있으면, ImageDownloaderHelper에서 다운로드를 skip한다.
					ImageDownloaderHelper.download(item.url, fileCacherArray[item.cacherIdx], this);
					// A download cut short by hold is queued again so it runs after resume, while
					// one cut short by terminate is dropped. The re-queue raises remainedCount
					// before finally lowers it for this attempt, so the count stays positive.
					if(cancelled() && !this.terminated) {
						reserveDownload(item.url, item.cacherIdx);
					}
				}
				catch(Exception e) {
					// Failures, including a cacher index outside fileCacherArray, are logged and
					// the worker moves on to the next item.
					ImageLogger.warn("download exception", e);
				}
				finally {
					remainedCount.decrementAndGet();
				}
			}
			ImageLogger.debug("=== FileDownloaderThread terminated ===");
		}

		@Override
		public boolean cancelled() {
			// hold 되면, 여기서 true가 리턴되도록 한다.
			// 현재 처리 중인게 있다면 다운로드 중간에 처리가 중단될것이다.
			return suspended;
		}

		public void setSuspended(boolean suspended) {
			this.suspended = suspended;
		}

		/**
		 * Setting suspended as well makes a download in progress end at its next read instead of
		 * running to completion.
		 */
		public void terminate() {
			this.terminated = true;
			setSuspended(true);
		}

		@Override
		public String toString() {
			return "BackgroundImageDownloader.FileDownloaderThread";
		}
	}

	/**
	 * 이미지 캐시 파일을 저장할 ImageFileCacherImpl를 설정한다.
	 */
	DirectDownloadSupportFileCacher fileCacherArray[];
	/**
	 * Wraps the single cacher at index 0, which is the index reserveDownload(url) uses.
	 */
	public void setImageFileCacherImpl(DirectDownloadSupportFileCacher fileCacher) {
		this.fileCacherArray = new DirectDownloadSupportFileCacher[1];
		this.fileCacherArray[0] = fileCacher;
	}	
	public void setImageFileCacherArray(ImageFileCacherImpl fileCacherArray[]) {
		this.fileCacherArray = fileCacherArray;
	}
	@Override
	public void reserveDownload(String url) {
		reserveDownload(url, 0);
	}
	public void reserveDownload(String url, int idx) {
		// Empty URLs are dropped without touching the count.
		if(!StringUtils.isEmpty(url)) {
			reservedList.add(new ReserveItem(url, idx));
			remainedCount.incrementAndGet();
		}
	}
	@Override
	public void clearReservation() {
		// One decrement per removed item keeps remainedCount matching the queue; items already
		// taken by workers stay counted until those workers finish them.
		while(this.reservedList.poll() != null) {
			this.remainedCount.decrementAndGet();
		}
		ImageLogger.debug("clearReservation()");
	}
	@Override
	public void start() {
		// Only the threads created here are reached by hold, resume and stop.
		this.downloaderThreadList.clear();
		for(int i=0;i<threadSize;i++) {
			FileDownloaderThread t = new FileDownloaderThread();
			this.downloaderThreadList.add(t);
			t.start();
		}
	}
	@Override
	public void waitUntilCompleted() {
		// While held, interrupted items are re-queued, so this keeps waiting until resume or stop
		// lets the count reach zero.
		while(remainedCount.get() != 0){
			SystemClock.sleep(CHECK_INTERVAL);
		}
	}
	/**
	 * Outer flag that makes hold and resume act once per change of state; the workers read only
	 * their own flags.
	 */
	boolean suspended = false; 
	/**
	 * Created with no Looper argument, so resumeRunnable is posted to the thread that constructed
	 * this object.
	 */
	Handler handler = new Handler();
	@Override
	public void hold() {
		if(!suspended){
			ImageLogger.debug("=== hold ===");
			suspended = true;
			// Cancels a pending delayed resume; for example, resume() followed by hold() 50 ms
			// later leaves the workers suspended.
			handler.removeCallbacks(resumeRunnable);
			for(FileDownloaderThread thread : downloaderThreadList){
				thread.setSuspended(true);
			}
		}
	}
	Runnable resumeRunnable = new Runnable() {
		@Override
		public void run() {
			ImageLogger.debug("=== resume ===");
			for(FileDownloaderThread thread : downloaderThreadList){
				thread.setSuspended(false);
			}
		}
	};
	@Override
	public void resume() {
		if(suspended) {
			suspended = false;
			handler.postDelayed(resumeRunnable, RESUME_AFTER_A_WHILE);
		}
	}
	@Override
	public void stop() {
		// Clearing first keeps the workers from picking up new items before they see the
		// terminated flag.
		clearReservation();
		for(FileDownloaderThread thread : downloaderThreadList){
			thread.terminate();
		}
	}
}
