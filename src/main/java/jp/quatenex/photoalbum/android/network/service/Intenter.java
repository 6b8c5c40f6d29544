/*
 * Sends app-wide broadcasts that report the progress of local copying and uploading, through the
 * Context from PhotoAlbumApplication. Every public method builds an Intent with one ActionDefine
 * action, adds extras such as the album id and counts, and calls sendBroadcast. Most of them also
 * write a debug log when AppConfig reports debug mode. The per-file upload events share newIntent,
 * which leaves out an album id or file index that is not set. The run-level events build their
 * intents directly and always include the album id.
 */
package jp.quatenex.photoalbum.android.network.service;

import android.content.Intent;

import java.util.ArrayList;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.model.Photo;

public class Intenter
{
    private static final String LOG_TAG = Intenter.class.getSimpleName();
    
    /**
     * Extra keys that receivers must read with the same strings; other extras below use inline
     * literal keys such as "initCount".
     */
    public static final String EXTRA_NAME_ALBUMID     = "albumId";
    public static final String EXTRA_NAME_FILEINDEX   = "fileIndex";
    public static final String EXTRA_NAME_TOTALCOUNT   = "totalCount";
    public static final String EXTRA_NAME_CURRENTCOUNT   = "currentCount";
    public static final String EXTRA_NAME_DEL_PATH_LIST   = "delPathList";
    
    /**
     * Integer status codes: the local copy codes run from 10000 to 10004 and the upload codes from
     * 1000 to 1004, so the two ranges cannot overlap.
     */
    public interface UploadStatus
    {
    	public static final int LOCAL_COPY_STARTED = 10000;
    	public static final int LOCAL_COPY_ENDED = 10001;
    	public static final int LOCAL_COPY_PROGRESS = 10002;
    	public static final int LOCAL_COPY_CANCEL = 10003;
    	public static final int LOCAL_COPY_ERROR = 10004;
    	
        public static final int UPLOAD_START = 1000;
        public static final int UPLOAD_ENDED = 1001;
        public static final int UPLOAD_PROGRESS = 1002;
        public static final int UPLOAD_CANCEL = 1003;
        public static final int UPLOAD_ERROR = 1004;
    }
    
    /**
     * Private aliases, so each method names its event without repeating the ActionDefine prefix.
     */
    private static final String EVENT_LOCAL_COPY_STARTED = ActionDefine.ACTION_LOCAL_COPY_STARTED;
    private static final String EVENT_LOCAL_COPY_PROGRESS = ActionDefine.ACTION_LOCAL_COPY_PROGRESS;
    private static final String EVENT_LOCAL_COPY_ENDED = ActionDefine.ACTION_LOCAL_COPY_ENDED;

    private static final String EVENT_UPLOAD_STARTED = ActionDefine.ACTION_UPLOAD_STARTED;
    private static final String EVENT_UPLOAD_ENDED = ActionDefine.ACTION_UPLOAD_ENDED;
    private static final String EVENT_UPLOAD_FILE_STARTED = ActionDefine.ACTION_UPLOAD_FILE_STARTED;
    private static final String EVENT_UPLOAD_FILE_COMPLETED = ActionDefine.ACTION_UPLOAD_FILE_COMPLETED;
    private static final String EVENT_UPLOAD_FILE_FAILED = ActionDefine.ACTION_UPLOAD_FILE_FAILED;
    private static final String EVENT_UPLOAD_FILE_DELETED = ActionDefine.ACTION_UPLOAD_FILE_DELETED;
    
    /**
     * The broadcast goes out before the log line; logging happens only in debug mode, and only for
     * the diagnostic output.
     */
    public static void onStartedFileUploadBroadCast(int albumId, int fileIndex) 
    {
        Intent intent = newIntent(EVENT_UPLOAD_FILE_STARTED, albumId, fileIndex);
        PhotoAlbumApplication.getContext().sendBroadcast(intent);

        if (AppConfig.isDebug())
        {
            Logger.d(LOG_TAG, "onStartedFileUploadBroadCast() : " + albumId + ", " + fileIndex);            
        }
    }

    public static void onCompletedFileUploadBroadCast(int albumId, int fileIndex) 
    {
        Intent intent = newIntent(EVENT_UPLOAD_FILE_COMPLETED, albumId, fileIndex);
        PhotoAlbumApplication.getContext().sendBroadcast(intent);

        if (AppConfig.isDebug())
        {
            Logger.d(LOG_TAG, "onCompletedFileUploadBroadCast() : " + albumId + ", " + fileIndex);            
        }
    }

    public static void onFailedFileUploadBroadCast(int albumId, int fileIndex) 
    {
        Intent intent = newIntent(EVENT_UPLOAD_FILE_FAILED, albumId, fileIndex);
        PhotoAlbumApplication.getContext().sendBroadcast(intent);

        if (AppConfig.isDebug())
        {
            Logger.d(LOG_TAG, "onFailedFileUploadBroadCast() : " + albumId + ", " + fileIndex);            
        }
    }

    /**
     * A fileIndex of -1 makes newIntent leave out the file index extra, so this intent carries
     * only the album id and the list of deleted paths.
     */
    public static void onDeletedFileUploadBroadCast(int albumId, ArrayList<String> delPathList)
    {
        Intent intent = newIntent(EVENT_UPLOAD_FILE_DELETED, albumId, -1);
        intent.putStringArrayListExtra(EXTRA_NAME_DEL_PATH_LIST, delPathList);
        PhotoAlbumApplication.getContext().sendBroadcast(intent);

        if (AppConfig.isDebug())
        {
            Logger.d(LOG_TAG, "onDeletedFileUploadBroadCast() : " + albumId + ", " + delPathList.size());            
        }
    }
    
    /**
     * The album id goes in only when it is above 0 and the file index only when it is 0 or more.
     * For example, albumId 0 and fileIndex 3 give an intent with just fileIndex, and receivers
     * reading albumId get their own default.
     */
    private static Intent newIntent(final String action, final int albumId, final int fileIndex)
    {
        Intent intent = new Intent();
        intent.setAction(action);
        if( albumId > 0 )
        {
            intent.putExtra(EXTRA_NAME_ALBUMID, albumId);
        }
        
        if( fileIndex >= 0 )
        {
            intent.putExtra(EXTRA_NAME_FILEINDEX, fileIndex);
        }

        return intent;
    }
    
    /**
     * Unlike newIntent, this puts albumId without a check. The total is stored under the literal
     * key "totalFileCount", not EXTRA_NAME_TOTALCOUNT, so receivers of this action must read that
     * key.
     */
    public static void onStartedUploadBroadCast(int albumId, int initCount, int totalFileCount)
    {
        Intent intent = new Intent();
        intent.setAction(EVENT_UPLOAD_STARTED);
        intent.putExtra(EXTRA_NAME_ALBUMID, albumId);
        intent.putExtra("initCount", initCount);
        intent.putExtra("totalFileCount", totalFileCount);
        PhotoAlbumApplication.getContext().sendBroadcast(intent);

        if (AppConfig.isDebug())
        {
            Logger.d(LOG_TAG, "onStartedUploadBroadCast=" + "initCount= " + initCount + "totalFileCount= " + totalFileCount);            
        }
    }
    
    /**
     * The fail count is derived rather than passed in: successFileCount 7 and totalFileCount 10
     * give failCount 3.
     */
    public static void onEndedUploadBroadCast(int albumId, int successFileCount, int totalFileCount, ArrayList<Photo> uploadList)
    {
        Intent intent = new Intent();
        intent.setAction(EVENT_UPLOAD_ENDED);
        intent.putExtra(EXTRA_NAME_ALBUMID, albumId);
        intent.putExtra("successFileCount", successFileCount);
        intent.putExtra("failCount", totalFileCount - successFileCount);
        // The list goes in through putExtra's Serializable overload, because ArrayList is
        // Serializable.
        intent.putExtra("uploadList", uploadList);
        PhotoAlbumApplication.getContext().sendBroadcast(intent);

        if (AppConfig.isDebug())
        {
            Logger.d(LOG_TAG, "onEndedUploadBroadCast=" + "albumId= " + albumId + "successFileCount= " + successFileCount + "totalFileCount= " + totalFileCount);            
        }
    }
    
    // Builds the intent and broadcasts it.
    public static void onStartedLocalCopyBroadCast(int albumId, int initCount, int totalFileCount)
    {
    	  // Unlike the upload start, this stores the total under EXTRA_NAME_TOTALCOUNT
    	  // ("totalCount"), and it writes no debug log.
    	  Intent intent = new Intent();
          intent.setAction(EVENT_LOCAL_COPY_STARTED);
          intent.putExtra(EXTRA_NAME_ALBUMID, albumId);
          intent.putExtra("initCount", initCount);
          intent.putExtra(EXTRA_NAME_TOTALCOUNT, totalFileCount);
          PhotoAlbumApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Receivers can compute the share done from the two counts: for example, currentCount 4 of
     * totalFileCount 8 is half.
     */
    public static void onProgressLocalCopy(int albumId,
                                                int currentCount,
                                                int totalFileCount)
    {
        Intent intent = new Intent();
        intent.setAction(EVENT_LOCAL_COPY_PROGRESS);
        intent.putExtra(EXTRA_NAME_ALBUMID, albumId);
        intent.putExtra(EXTRA_NAME_CURRENTCOUNT, currentCount);
        intent.putExtra(EXTRA_NAME_TOTALCOUNT, totalFileCount);
        PhotoAlbumApplication.getContext().sendBroadcast(intent);

        if (AppConfig.isDebug())
        {
            Logger.d(LOG_TAG, "onProgressLocalCopy() : "
                    + albumId + ", " + currentCount+ ", "+ totalFileCount);            
        }
    }
    
    /**
     * Like the upload end, this derives failCount as totalFileCount minus successFileCount. It
     * also includes the total under EXTRA_NAME_TOTALCOUNT, which the upload end leaves out.
     */
    public static void onEndedLocalCopy(int albumId, int successFileCount, int totalFileCount)
    {
        Intent intent = new Intent();
        intent.setAction(EVENT_LOCAL_COPY_ENDED);
        intent.putExtra(EXTRA_NAME_ALBUMID, albumId);
        intent.putExtra("successFileCount", successFileCount);
        intent.putExtra("failCount", totalFileCount - successFileCount);
        intent.putExtra(EXTRA_NAME_TOTALCOUNT, totalFileCount);
        PhotoAlbumApplication.getContext().sendBroadcast(intent);
    }
}
