/*
 * On device boot, starts NaverService only when PushUtils reports that C2DM is unavailable, so the
 * alarm-driven polling runs as a fallback for push; when C2DM is available it only logs.
 */
package jp.quatenex.android.common.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.photoalbum.android.push.PushUtils;

public class BootCompleteReceiver extends BroadcastReceiver {
	private static final LogObject LOG = new LogObject("common");

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        // Every other broadcast action falls through without doing anything.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
        	LOG.debug("BootCompleteReceiver started");
        	if(!PushUtils.isC2DMAvailable(context)) {
        		LOG.debug("C2DM is NOT available. start NaverService");
        		context.startService(new Intent(context, NaverService.class));
        	} else {
        		LOG.debug("C2DM is available. skip BootCompleteReceiver");
        	}
		}
	}
}
