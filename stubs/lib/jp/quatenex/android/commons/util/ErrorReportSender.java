// Stand-in for the crash-reporting library, which is not available. Written from the app's calls
// only: a report is written to the log, not sent.
package jp.quatenex.android.commons.util;

import android.util.Log;

import jp.quatenex.android.commons.lang.Phase;

public enum ErrorReportSender {
	INSTANCE;

	private static final String TAG = "ErrorReportSender";

	public void send(String projectId, Phase phase, String report) {
		Log.e(TAG, String.format("[%s/%s] %s", projectId, phase, report));
	}
}
