/*
 * Stand-in for the notice-board client library's NoticesCounter, which is not available as a
 * library. Written from this project's callers (MainTabActivity); only the members they call.
 * The board protocol is described in BBSNoticeClient.
 */
package jp.quatenex.android.navernotice.bbs;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

/**
 * Asks the board how many notices are new since the board was last read (BBSNoticeActivity),
 * on a background thread, and reports to the handler: 128 when the request starts, 160 with
 * obj = Integer count when it is done, 192 on an error.
 */
public class NoticesCounter {

	private static final String TAG = "NoticesCounter";

	private static final int MSG_REQUEST_STARTED = 128;
	private static final int MSG_REQUEST_COMPLETED = 160;
	private static final int MSG_REQUEST_FAILED = 192;

	private final Context context;
	private final BBSNoticeNetConfig config;
	private final Handler handler;

	public NoticesCounter(Context context, BBSNoticeNetConfig config, Handler handler) {
		this.context = context.getApplicationContext();
		this.config = config;
		this.handler = handler;
	}

	public void requestNewNoticesCount() {
		handler.sendEmptyMessage(MSG_REQUEST_STARTED);
		new Thread(TAG) {
			@Override
			public void run() {
				try {
					int count = BBSNoticeClient.requestNewCount(context, config);
					handler.sendMessage(handler.obtainMessage(MSG_REQUEST_COMPLETED, Integer.valueOf(count)));
				} catch (Exception e) {
					Log.w(TAG, "new notice count request failed", e);
					handler.sendEmptyMessage(MSG_REQUEST_FAILED);
				}
			}
		}.start();
	}
}
