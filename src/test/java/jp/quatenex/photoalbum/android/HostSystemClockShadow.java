package jp.quatenex.photoalbum.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import android.os.Looper;
import android.os.SystemClock;

/**
 * The host's part of SystemClock.sleep, given to every test by robolectric.properties: Robolectric's clock only
 * moves forward there, without waiting, so the app's polling threads (the background image downloader's workers
 * sleep 100 ms between looks at their queue) would spin, eat the processor and race the test's clock. On a device
 * the calling thread waits; the main (test) thread keeps Robolectric's clock.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class HostSystemClockShadow extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long ms) {
		if (Looper.getMainLooper().isCurrentThread()) {
			ShadowPausedSystemClock.sleep(ms);
			return;
		}
		// As SystemClock.sleep: an interrupt does not end the wait, and is kept for the thread.
		boolean interrupted = false;
		long end = System.currentTimeMillis() + ms;
		for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}
}
