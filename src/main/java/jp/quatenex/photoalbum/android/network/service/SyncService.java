/*
 * Keeps a sync service alive and holds Wi-Fi and CPU wake locks for the whole process. Creating
 * the service calls FileUploader's registReceiver, and destroying it calls unregistReceiver, so
 * the receiver lives exactly as long as the service. Clients bind to get a LocalBinder that runs
 * their workers. The lock methods are static and share two static fields, so any code can set or
 * release them whether or not the service is running.
 */
package jp.quatenex.photoalbum.android.network.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.upload.FileUploader;

public class SyncService extends Service{
	private static final String LOG_TAG = SyncService.class.getSimpleName();
	
	private final IBinder mBinder = new LocalBinder();
	
	private static WifiManager.WifiLock wifiLock = null;
	private static PowerManager.WakeLock cpuwakeLock = null;
	
	/**
	 * Read once when the class is loaded, so the application instance must already exist by then;
	 * the static lock methods use it to reach system services.
	 */
	private static Context mcontext = PhotoAlbumApplication.getInstance().getApplicationContext();
	
	@Override
	public void onCreate(){
		Logger.i(LOG_TAG, "onCreate:Called...");
		FileUploader.getInstance().registReceiver();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		Logger.i(LOG_TAG, "onStartCommand:Called...");
		
		// Not sticky, so if the system kills the process the service is not recreated until
		// something starts it again.
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy(){
		Logger.i(LOG_TAG, "Called...");
		FileUploader.getInstance().unregistReceiver();
	}
	
	@Override
	public IBinder onBind(Intent intent){
		Logger.i(LOG_TAG, "Called...");
		return mBinder;
	}
	
	/**
	 * 로컬 바인더 구성
	 * 
	 *
	 */
	public static class LocalBinder extends Binder{
		/**
		 * Runs the worker on the caller's thread, not on a thread owned by the service.
		 */
		public void runWorkerMethod(SyncServiceManager.Worker worker){
			worker.run();
		}
	}

	
	public static void setWifiWakeLock() {
		Logger.d(LOG_TAG, "WIFI is wakelock");
		// Only the first call creates and acquires the lock; later calls do nothing until it is
		// released and the field is set back to null.
		if(wifiLock == null){
			WifiManager wManager = (WifiManager)mcontext.getSystemService(Context.WIFI_SERVICE);
			wifiLock = wManager.createWifiLock("wifilock");
			// Without reference counting, one release frees the lock however many times it was
			// acquired.
			wifiLock.setReferenceCounted(false);
			wifiLock.acquire();
		}
	}

	public static void setWifiReleaseWakeLock() {
		Logger.d(LOG_TAG, "WIFI release wakelock");
		if(wifiLock != null){
			wifiLock.release();
			wifiLock = null;
		}
	}

	// CPU를 잠들지 않게 하는 WakeLock을 설정한다.
	public static void setCPUWakeLock() {
		Logger.d(LOG_TAG, "CPU is wakelock");
		if(cpuwakeLock == null){
			PowerManager pm = (PowerManager)mcontext.getSystemService(Context.POWER_SERVICE);
			cpuwakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG + " CPU wakelock");
			cpuwakeLock.setReferenceCounted(false);
			cpuwakeLock.acquire();
		}
	}

	// WakeLock을 해제한다.
	public static void setCPUReleaseWakeLock() {
		Logger.d(LOG_TAG, "CPU release wakelock");
		if(cpuwakeLock != null){
			cpuwakeLock.release();
			cpuwakeLock = null;
		}
	}
}
