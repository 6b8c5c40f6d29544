/*
 * Reports device state through Android system services obtained from the application context:
 * whether an active network of a supported type is connected, the app's version name and code, and
 * heap usage. It also keeps at most one Wi-Fi lock and one partial wake lock in static fields, so
 * each acquire call is meant to be paired with its release call before the next acquire takes
 * effect.
 */
package jp.quatenex.photoalbum.android.network.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.PowerManager;

import java.text.DecimalFormat;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.common.log.Logger;

public final class NetworkInfoUtils {

	/**
	 * Only mobile, Wi-Fi and WiMAX count; any other type, such as Ethernet or Bluetooth, is
	 * reported unsupported.
	 */
	public static boolean isSupportedConnectionType(final int connType) {
		boolean ret = true;

		switch (connType) {
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_WIFI:
		case ConnectivityManager.TYPE_WIMAX:
			ret = true;
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	public static boolean isNetworkAvailable(final NetworkInfo networkInfo) {
		// Null-safe, and only the CONNECTED state passes, so a network still connecting counts as
		// unavailable.
		boolean ret = (networkInfo != null) && isSupportedConnectionType(networkInfo.getType())
				&& (networkInfo.getState() == NetworkInfo.State.CONNECTED);
		return ret;
	}

	public static boolean isNetworkAvaliable() {
		ConnectivityManager cm = (ConnectivityManager) PhotoAlbumApplication.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// This is null when the device has no active network, which isNetworkAvailable turns into
		// false with a warning.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (isNetworkAvailable(networkInfo)) {
			return true;
		} else {
			Logger.w(NetworkInfoUtils.class.getSimpleName(), "[isNetworkAvailable] Network Connection is NOT available.");
		}
		return false;
	}

	private static WifiManager.WifiLock mWifiLock = null;

	public static void wifiLock() {
		// Repeat calls while a lock is held do nothing, so the single acquire is balanced by the
		// single release in wifiLockRelease, which clears the field so a later call creates a
		// fresh lock.
		if (mWifiLock == null) {
			final WifiManager wm = (WifiManager) PhotoAlbumApplication.getContext().getSystemService(Context.WIFI_SERVICE);

			mWifiLock = wm.createWifiLock("wifilock");
			mWifiLock.setReferenceCounted(true);
			mWifiLock.acquire();
		}
	}

	public static void wifiLockRelease() {
		if (mWifiLock != null) {
			mWifiLock.release();
			mWifiLock = null;
		}
	}

	private static PowerManager.WakeLock mWakeLock = null;

	public static void wakeLock() {
		if (mWakeLock == null) {
			final android.os.PowerManager pm = (android.os.PowerManager) PhotoAlbumApplication.getContext().getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while letting the screen turn off.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock");
			mWakeLock.acquire();
		}
	}

	public static void wakeLockRelease() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	public static String getClientVersion(Context ctx) {
		// Returns "0.0" when the package lookup fails.
		String ver = "0.0";

		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			if (info != null)
				ver = info.versionName;
		} catch (PackageManager.NameNotFoundException exc) {
		}

		return ver;
	}

	public static int getClientVersionCode(Context ctx) {
		int verCode = 0;

		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			if (info != null)
				verCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return verCode;
	}

	public static void logHeapInfo(Class cls) {
		// Bytes are divided by 1048576 (2^20) to get MB, shown with exactly two decimals, so
		// 3145728 bytes prints "3.00".
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1048576));
		Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
		Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		Logger.i(NetworkInfoUtils.class.getSimpleName(), "debug. =================================");
		Logger.i(
				NetworkInfoUtils.class.getSimpleName(),
				"debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB ("
						+ df.format(free) + "MB free) in [" + cls.getName().replaceAll("com.myapp.android.", "") + "]");
		Logger.i(
				NetworkInfoUtils.class.getSimpleName(),
				"debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576.0))
						+ "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576.0)) + "MB ("
						+ df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576.0)) + "MB free)");

		System.gc();
		System.gc();

		// Compares native allocated MB with the Java heap maximum and ends the app's own process
		// once native use reaches it.
		if (allocated >= new Double(Runtime.getRuntime().maxMemory()) / new Double(1048576)) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

}
