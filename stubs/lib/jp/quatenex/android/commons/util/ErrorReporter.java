// Stand-in for the crash-reporting library, which is not available. Written from the app's calls
// only: it hooks nothing and sends nothing.
package jp.quatenex.android.commons.util;

import android.content.Context;
import android.util.Log;

import jp.quatenex.android.commons.lang.Phase;

public class ErrorReporter {
	private static final String TAG = "ErrorReporter";

	private ErrorReporter() {
	}

	public static void setup(Context context, String projectId, Phase phase) {
		Log.i(TAG, String.format("crash reports of %s (%s) are not collected", projectId, phase));
	}
}
