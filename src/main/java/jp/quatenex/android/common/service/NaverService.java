/*
 * Keeps the polling alarm armed for as long as the service lives. onCreate registers three runtime
 * receivers, resets the state stored by ServiceConfiguration and starts the repeating alarm. Each
 * receiver then re-arms the alarm with an interval recomputed from the stored screen and C2DM
 * flags, and onDestroy unregisters all three. LocalBinder hands this same instance to a client
 * that binds from the same process.
 */
package jp.quatenex.android.common.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import jp.quatenex.android.commons.lang.LogObject;

public class NaverService extends Service {
	private static final LogObject LOG = new LogObject("common");
	/**
	 * A single binder is created per service instance and returned from every onBind call.
	 */
	private LocalBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		LOG.debug("NaverService onBind");
		return binder;
	}
	
	/**
	 * LocalBinder
	 */
	public final class LocalBinder extends Binder {
		public NaverService getService() {
			LOG.debug("LocalBinder: getService");
			return NaverService.this;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LOG.debug("NaverService onCreate");
		
		// Registered here and unregistered in onDestroy, so these receivers act only while the
		// service exists.
		registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		registerReceiver(networkStateChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// init must run before the interval is read. It stores screen ON, C2DM OFF and start time
		// 0, so the first alarm uses the C2DMOFF_SCREENON interval and starts immediately.
		ServiceConfiguration.init();
		ServiceAlarmUtil.startAlarm(this, ServiceConfiguration.getPollingInterval(),
				ServiceConfiguration.getFirstStartTimePref());
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(screenOffReceiver);
		unregisterReceiver(screenOnReceiver);
		unregisterReceiver(networkStateChangeReceiver);

		super.onDestroy();
	}
	
	private BroadcastReceiver networkStateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A connectivity change leaves both flags alone and only re-arms the alarm with the
			// current interval.
			int interval = ServiceConfiguration.getPollingInterval();
			ServiceAlarmUtil.startAlarm(context, interval, ServiceConfiguration.getFirstStartTimePref());
			LOG.debug("networkStateChangeReceiver: onReceive interval : " + interval);
		}
	};
	
	private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The flag is written before getPollingInterval so that the recomputed interval
			// already uses the screen-off values.
			ServiceConfiguration.setScreenStatusPref(ServiceConfiguration.STATUS_OFF);
			int interval = ServiceConfiguration.getPollingInterval();
			ServiceAlarmUtil.startAlarm(context, interval, ServiceConfiguration.getFirstStartTimePref());
			LOG.debug("screenOffReceiver: onReceive interval : " + interval);
		}
	};

	private BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ServiceConfiguration.setScreenStatusPref(ServiceConfiguration.STATUS_ON);
			int interval = ServiceConfiguration.getPollingInterval();
			ServiceAlarmUtil.startAlarm(context, interval, ServiceConfiguration.getFirstStartTimePref());
			LOG.debug("screenONReceiver: onReceive interval : " + interval);
		}
	};


}
