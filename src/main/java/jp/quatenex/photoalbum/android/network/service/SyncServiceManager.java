/*
 * Starts and binds the sync service, then passes workers to its LocalBinder on either the calling
 * thread or a new thread. The binder arrives asynchronously in onServiceConnected some time after
 * startService returns, so workers handed over before that point are not run. stopService unbinds,
 * stops the service and clears the stored binder.
 */
package jp.quatenex.photoalbum.android.network.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.quatenex.photoalbum.android.common.log.Logger;

public class SyncServiceManager {
	private static final String TAG = SyncServiceManager.class.getSimpleName();
	private Context mContext = null;
	private SyncService.LocalBinder mLocalBinder;
	private boolean mBound = false;
	
	/**
	 * Stores the binder only when it is SyncService's LocalBinder, and clears it only when the
	 * component that disconnected is SyncService.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Logger.d(TAG, "onServiceConnected className="+className.getClassName());
			Logger.d(TAG, "service.getClass().getName()="+service.getClass().getName());
			if(service instanceof SyncService.LocalBinder){
				mLocalBinder = (SyncService.LocalBinder)service;
				Logger.i(TAG, "Success Start SyncService");
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			Logger.d(TAG, "onServiceDisconnected className="+className.getClassName());
			if(SyncService.class.getName().equals(className.getClassName())){
				mLocalBinder = null;
				Logger.i(TAG, "Success Stop SyncService");
			}
		}
	};
	
	/**
	 * If the context is null, startService and stopService do nothing.
	 */
	public 	SyncServiceManager(Context context){
		mContext = context;
	}
	
	public void startService(){
		if(mContext != null){
			Intent intent = new Intent();
			intent.setClass(mContext, SyncService.class);
			// Because the service is started as well as bound, it keeps running after unbind until
			// stopService is called.
			mContext.startService(intent);
			// mBound records whether the bind was accepted, so stopService unbinds only a binding
			// that exists.
			mBound = mContext.bindService(new Intent(mContext, SyncService.class), mConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	public void stopService(){
		// mLocalBinder is only set in onServiceConnected, so the binding is tracked separately
		// and a stop before the connection arrives still unbinds and stops the service.
		if(mContext != null){
			if(mBound){
				mContext.unbindService(mConnection);
				mBound = false;
			}
			// stopService returns true only if the service was running, and only in that case are
			// the binder cleared and success logged.
			if(mContext.stopService(new Intent(mContext, SyncService.class))){
				mLocalBinder = null;
				Logger.i(getClass().getSimpleName(), "Success Stop Service");
			}
		}
		
	}
	
	public void runWorker(Worker worker){
		// The binder is null before the connection arrives or after a stop, and in that case the
		// worker is skipped.
		if(mLocalBinder != null){
			mLocalBinder.runWorkerMethod(worker);
			Logger.i(getClass().getSimpleName(), "Success Called Worker");
		}
	}
	
	public void runWorkerThread(final Worker worker){
		final SyncService.LocalBinder binder = mLocalBinder;
		if(binder != null){
			// The binder is read when the thread is created, not when it runs.
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					binder.runWorkerMethod(worker);
				}
			});
			t.setName(getClass().getSimpleName() + "::runWorkerThread");
			t.start();
			Logger.i(getClass().getSimpleName(), "Success Called Thread Worker");
		}
	}
	
	/**
	 * SyncService의 runWorkerMethod의 위임자
	 * 
	 *
	 */
	public interface Worker{
		public abstract void run();
	}
}
