/*
 * Holds compile-time boolean switches for network and logging in nested classes, and a timer task
 * type carrying memory counters and a byte-size formatter. Its outer start and stop entry points
 * are static.
 */
package jp.quatenex.photoalbum.android.network.util;

import java.util.Timer;
import java.util.TimerTask;

public class MemoryAutoChecker {

	private static final String LOG_TAG = MemoryAutoChecker.class.getSimpleName();
	private static Timer mTimer;

	public static class Network {
		public static final boolean FORCE_3G_CONNECT = false;
	}

	public static class Log {
		public static final boolean IS_SHOW = false;
		public static final boolean IS_ONE_TAG = true;
		public static final boolean IS_VERBOSE = true;
		public static final boolean IS_SHOW_NETWORK = false;
		public static final boolean IS_MEMORY_CHECK = false;
		public static final boolean IS_SPEED_CHECK = false;
	}

	@SuppressWarnings("unused")
	private static class WriteMemoryStatusTimerTask extends TimerTask {

		long minUsedMemory = 0;
		long maxUsedMemory = 0;

		long mTotalMemory = 0;
		long mFreeMemory = 0;

		@Override
		public void run() {
		}

		@SuppressWarnings("unused")
		private String getFileSizeStr(long fileSize) {
			String strFileSize = "0" + "KB";

			if (fileSize > 0) {
				long nKB = fileSize / 1024;

				if (nKB < 1000) {
					strFileSize = nKB + "KB";
				} else {
					float fMB = (int) (nKB / 1024f * 100) / (float) 100;

					if (fMB < 1000) {
						if (fMB > 10)
							fMB = (int) (fMB * 10) / (float) 10;
						if (fMB > 100)
							strFileSize = (int) fMB + "MB";
						else
							strFileSize = fMB + "MB";
					} else {
						float fGB = (int) (nKB / 1024f / 1024f * 100) / (float) 100;
						if (fGB > 10)
							fGB = (int) (fGB * 10) / (float) 10;
						if (fGB > 100)
							strFileSize = (int) fGB + "GB";
						else
							strFileSize = fGB + "GB";
					}
				}
			}

			return strFileSize;
		}
	}

	public static void stop() {
	}

	public static void start() {
	}
}
