/*
 * Builds the User-Agent text the app sends, made from the app id, the package's version name and
 * the device's Android release and model.
 */
package jp.quatenex.android.commons.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class HttpClientHelper {

	private HttpClientHelper() {
	}

	/**
	 * Builds "appId/versionName (Android release; model)", e.g.
	 * "androidapp.photoalbum/1.0 (Android 4.0.3; Nexus S)". Never null.
	 */
	public static String makeUserAgent(Context context, String appId) {
		String versionName;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package and a null version name both print as "unknown", so the result
			// never contains "null".
			versionName = null;
		}
		return String.format("%s/%s (Android %s; %s)", appId, versionName == null ? "unknown" : versionName,
				Build.VERSION.RELEASE, Build.MODEL);
	}
}
