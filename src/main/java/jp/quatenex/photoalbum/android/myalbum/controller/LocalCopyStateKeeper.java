/*
 * Process-wide singleton that records which albums are being copied locally, mapping album id to a
 * count, and applies photo-deletion broadcasts to the local database. init(context) must run
 * first: it registers the receiver for eight actions, creates both DAOs and clears the map. Only
 * ACTION_UPLOAD_FILE_DELETED is acted on. Its listed paths are deleted from the photo table on a
 * background thread, the album's photo count is lowered, and registered listeners get
 * onDeletePhoto on the main thread. Map access goes through synchronized methods; the listener
 * list has no locking.
 */
package jp.quatenex.photoalbum.android.myalbum.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.database.dao.MyAlbumDAO;
import jp.quatenex.photoalbum.android.network.database.dao.MyAlbumPhotoDAO;
import jp.quatenex.photoalbum.android.network.model.Album;

/*
 * LocalCopy중인 앨범들과 그 개수를 저장해 두어,
 * 서로다른 Activity에서도 LocalCopy가 끝났는지 여부를 알수 있게 한다.
 */
public class LocalCopyStateKeeper
{
	private Context context;
	private HashMap<Integer, Integer> localCopyingAlbumInfoMap;
	
	private static final String TAG = "LocalCopyStateKeeper";
	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	private static LocalCopyStateKeeper instance;
	
	private MyAlbumDAO albumDao;
	private MyAlbumPhotoDAO photoDao;
	
	private static final String[] ACTIONS = {
		"jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_STARTED",
		"jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_STARTED",
		"jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_COMPLETED",
		"jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_FAILED",
		"jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_DELETED",

		"jp.quatenex.photoalbum.android.action.ACTION_LOCAL_COPY_STARTED",
		"jp.quatenex.photoalbum.android.action.ACTION_LOCAL_COPY_PROGRESS",
		"jp.quatenex.photoalbum.android.action.ACTION_LOCAL_COPY_ENDED",
	};

	public static LocalCopyStateKeeper getInstance() {
		if ( instance == null ) {
			instance = new LocalCopyStateKeeper();
		}
		return instance;
	}
	
	private LocalCopyStateKeeper() {
		localCopyingAlbumInfoMap = new HashMap<Integer, Integer>();
	}
	
	/**
	 * Clearing the map here drops any album tracked before init.
	 */
	public void init(Context context) {
		this.context = context;
		registerReceiver();
		
		albumDao = new MyAlbumDAO(context);
		photoDao = new MyAlbumPhotoDAO(context);
		
		localCopyingAlbumInfoMap.clear();
	}
	
	/**
	 * The count moves through addToMap, so if newAlbumId is already tracked its existing count
	 * stays and the old album's count is dropped.
	 */
	public void replaceAlbumId(int albumid, int newAlbumId) {
		if ( localCopyingAlbumInfoMap.containsKey(albumid) ) {
			int totalCount = localCopyingAlbumInfoMap.get(albumid);
			localCopyingAlbumInfoMap.remove(albumid);
			this.addToMap(newAlbumId, totalCount);
		}
	}
	
	public void release() {
		unregisterReceiver();
	}
	
	/**
	 * The first count wins: addToMap(7, 10) then addToMap(7, 12) leaves 10.
	 */
	public synchronized void addToMap(int albumId, int totalCount) {
		if ( !localCopyingAlbumInfoMap.containsKey(albumId) ) {
			localCopyingAlbumInfoMap.put(albumId, totalCount);
		}
	}
	
	public synchronized void removeFromMap(int albumId) {
		if ( localCopyingAlbumInfoMap.containsKey(albumId) ) {
			localCopyingAlbumInfoMap.remove(albumId);
		}
	}
	
	/**
	 * Returns 0 both for an untracked album and for one tracked with count 0; isAlbumLocalCopying
	 * tells them apart.
	 */
	public synchronized int getLocalCopyingCount(int albumId) {
		return localCopyingAlbumInfoMap.containsKey(albumId) ? localCopyingAlbumInfoMap
				.get(albumId) : 0;
	}

	/**
	 * Sums every tracked count, e.g. {1:3, 2:4} gives 7.
	 */
	public synchronized int getLocalCopyingTotalCount() {
		int ret = 0;
		for (Integer count : localCopyingAlbumInfoMap.values()) {
			ret += count;
		}
		return ret;
	}
	
	public synchronized boolean isAlbumLocalCopying(int albumId) {
		return localCopyingAlbumInfoMap.containsKey(albumId);
	}
	
	/**
	 * Returns the map's live key view rather than a copy, so later adds and removes show through
	 * it and iterating it is outside the lock.
	 */
	public synchronized Set<Integer> getLocalCopyingAlbumSet() {
		return localCopyingAlbumInfoMap.keySet();
	}
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		for( String action : ACTIONS ) {
			filter.addAction(action);
		}
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}
	
	private void unregisterReceiver() {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ( intent != null && intent.getAction() != null ) {
				final String action = intent.getAction();
				
				Logger.d(TAG, "==== " + action + " ====");
				
				// A missing extra gives -1; if reading it throws, the broadcast is ignored.
				int albumId = -1;
				try {
					albumId = intent.getIntExtra("albumId", -1);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				
				if ( "jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_DELETED".equals(action) ) {
					final ArrayList<String> deleteList = intent.getStringArrayListExtra("delPathList");
					deleteFromDBAsync(albumId, deleteList);
				}
			}
		}
	};
	
	// 삭제된 파일들을 DB에서 지우고 앨범의 사진 수를 갱신한다.
	private void deleteFromDBAsync(final int albumId, final ArrayList<String> deleteList) {
		// Adds up the value returned by each per-path delete, subtracts the total from the stored
		// photo count and clamps at zero, e.g. count 3 minus 5 deleted gives 0. A missing album
		// skips the update, but listeners are still notified.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				int deletedCnt = 0;
				for( String path : deleteList ) {
					deletedCnt += photoDao.deletePhotoByImagePath(albumId, path);
				}
				
				Logger.d(TAG, "deleteFromDBAsync : deletedCount=" + deletedCnt);
				
				Album albumObj = albumDao.getAlbumInfo(albumId);
				if ( albumObj != null ) {
					int oldPhotoCount = albumObj.getPhotoCount();
					int newPhotoCount = oldPhotoCount - deletedCnt;
					if ( newPhotoCount < 0 ) {
						newPhotoCount = 0;
					}
					albumObj.setPhotoCount(newPhotoCount);
					albumDao.updateAlbum(albumObj);
				}
				
				// Posting to the main looper makes listeners run on the UI thread, not on the
				// worker thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						notifyDeletePhoto(albumId);
					}
				});
			}
		};
		
		// Each deletion broadcast starts its own thread.
		Thread t = new Thread(r);
		t.start();
	}
	
	// ==================================================
	// SaveToDB Complete Listener
	// ==================================================
	private ArrayList<LocalCopyStateChangedListener> listenerList = new ArrayList<LocalCopyStateKeeper.LocalCopyStateChangedListener>();
	
	/**
	 * A listener already in the list, by equals, is not added twice.
	 */
	public void registerDBCompleteListener( LocalCopyStateChangedListener listener ) {
		if ( listenerList.contains(listener) == false ) {
			listenerList.add(listener);
		}
	}
	
	public void unregisterDBCompleteListener( LocalCopyStateChangedListener listener ) {
		if ( listenerList.contains(listener) == true ) {
			listenerList.remove(listener);
		}
	}
	
	/**
	 * Calls each listener in registration order on the calling thread.
	 */
	public void notifyCompleteSavingToDB(int localId) {
		Iterator<LocalCopyStateChangedListener> iter = listenerList.iterator();
		while( iter.hasNext() ) {
			iter.next().onCompleteSavingToDB(localId);
		}
	}
	
	/**
	 * deleteFromDBAsync passes the broadcast's album id here as localId.
	 */
	public void notifyDeletePhoto(int localId) {
		Iterator<LocalCopyStateChangedListener> iter = listenerList.iterator();
		while( iter.hasNext() ) {
			iter.next().onDeletePhoto(localId);
		}
	}
	public interface LocalCopyStateChangedListener {
		public void onCompleteSavingToDB(int localId);
		public void onDeletePhoto(int localId);
	}
}
