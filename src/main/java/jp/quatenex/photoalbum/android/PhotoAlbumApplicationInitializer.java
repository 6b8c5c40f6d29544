package jp.quatenex.photoalbum.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;

import java.io.File;

import jp.quatenex.photoalbum.android.push.PushUtils;

/**
 * Wipes the app's data directory, except for the listed preference and database files, then kills
 * the process.
 */
public class PhotoAlbumApplicationInitializer {
	
	private static PhotoAlbumApplicationInitializer instance ;
	
	private static final String DIR_NAME_SHARED_PREFERENCES = "shared_prefs";
	private static final String DIR_NAME_DATABASE = "databases";
	
	private static final String PREF_PERM_CONFIG = "npa_keeping_preferences.xml";
	private static final String PREF_BBS_NOTICE = "read_notices.xml";
	private static final String DB_EVENT_NOTICE = "notice_pref.db";
	private static final String DB_BBS_NOTICE = "bbs_notice_timestamp.db";
	
	private static final String[] KEEPING_SHARED_PREFS = new String[]{ 
	    PREF_PERM_CONFIG,
	    PREF_BBS_NOTICE
	};
	
	private static final String[] KEEPING_DATABASES = new String[]{
		DB_EVENT_NOTICE,
		DB_BBS_NOTICE
	};
	
	public static PhotoAlbumApplicationInitializer getInstance() {
		if (instance == null) {
			instance = new PhotoAlbumApplicationInitializer();
		}
		return instance;
	}
	
	private PhotoAlbumApplicationInitializer() {
		
	}
	
	/**
	 * The order matters. Notification and push cleanup must happen before the files are deleted
	 * and the process is killed, because nothing runs after killProcess.
	 */
	public void initilizeAndKillMe(Activity activity) {
		initialize(activity);
		clearDataDirectory(activity);
		killMe();
	}

	private void initialize(Activity activity) {
		NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// This cancels only the notification with id 0.
		notificationManager.cancel(0);
		PushUtils.unregister(activity);
	}
	
	private void clearDataDirectory(Activity activity) {
		// The app's own data directory, /data/data/<package> on a device; a hard-coded path misses it where the
		// platform keeps it elsewhere.
		String dir = activity.getApplicationInfo().dataDir;
		File rootDirectory = new File(dir);
		clearDirectory(rootDirectory);
	}
	
	private void killMe() {
		Process.killProcess(Process.myPid());
	}
	
	/**
	 * A null listing, such as a missing or unreadable directory, does nothing. Contents are
	 * cleared before each entry is deleted, because File.delete cannot remove a non-empty
	 * directory.
	 */
	private void clearDirectory(File dir) {
		File[] list = dir.listFiles();
		if(list == null) {
			return;
		}

		String dirName;
		for(File subFile : list) {
			if(subFile.isDirectory()) {
				dirName = subFile.getName();
				if(isSharedPreferenceDir(dirName) || isDatabaseDir(dirName)) {
					clearUnnecessaryFilesOnly(dirName, subFile);
				} else {
					clearDirectory(subFile);
				}				
			}
			// shared_prefs and databases directories still holding kept files are not removed by
			// this call.
			subFile.delete();
		}
	}
	
	private void clearUnnecessaryFilesOnly(String dirName, File dir) {
		File[] list = dir.listFiles();
		if(list == null) {
			return;
		}
		
		for(File file : list) {
			if(file.isDirectory()) {
				clearDirectory(file);
			}
			// Kept databases also keep their companion files, such as journals and write-ahead
			// logs, whose names are the database name followed by a hyphen.
			if(!isNeeded(dirName, file)) {
				 file.delete();
			}
		}
	}
	
	/**
	 *  SharedPreference 폴더 Directory 여부 체크
	 *  
	 * @param dirName 현재 폴더명
	 * @return SharedPrefence 폴더 여부
	 */
	private boolean isSharedPreferenceDir(String dirName) {
		return DIR_NAME_SHARED_PREFERENCES.equals(dirName);
	}
	
	/**
	 *  Database 폴더 Directory 여부 체크
	 *  
	 * @param dirName 현재 폴더명
	 * @return Database 폴더 여부
	 */
	private boolean isDatabaseDir(String dirName) {
		return DIR_NAME_DATABASE.equals(dirName);
	}
	
	/**
	 * 보존해야할 파일인지 리소스 중에서 체크
	 * 
	 * @param dirName 부모폴더 이름
	 * @param file 파일
	 * @return 보존해야할 파일인지 여부
	 */
	private boolean isNeeded(String dirName, File file) {
		String fileName = file.getName();
		
		if(isDatabaseDir(dirName)) {
			for(String keep : KEEPING_DATABASES) {
				if(keep.equals(fileName) || fileName.startsWith(keep + "-")) {
					return true;
				}				
			}
		} else if(isSharedPreferenceDir(dirName)) {
			for(String keep : KEEPING_SHARED_PREFS) {
				if(keep.equals(fileName)) {
					return true;
				}				
			}	
		}	
		return false;
	}
}
