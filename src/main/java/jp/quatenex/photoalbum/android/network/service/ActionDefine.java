/*
 * Defines the action strings for broadcast intents about copying files locally and about uploading
 * them. Each value is the app's package prefix followed by the constant's own name. Senders and
 * receivers must use the same constant for an intent to match.
 */
package jp.quatenex.photoalbum.android.network.service;

public class ActionDefine
{
    /**
     * Actions for the local copy phase: progress, cancel, error, started and ended.
     */
    public static final String ACTION_LOCAL_COPY_PROGRESS        =  "jp.quatenex.photoalbum.android.action.ACTION_LOCAL_COPY_PROGRESS";
    public static final String ACTION_LOCAL_COPY_CANCEL          =  "jp.quatenex.photoalbum.android.action.ACTION_LOCAL_COPY_CANCEL";
    public static final String ACTION_LOCAL_COPY_ERROR           =  "jp.quatenex.photoalbum.android.action.ACTION_LOCAL_COPY_ERROR";
    public static final String ACTION_LOCAL_COPY_STARTED         =  "jp.quatenex.photoalbum.android.action.ACTION_LOCAL_COPY_STARTED";
    public static final String ACTION_LOCAL_COPY_ENDED           =  "jp.quatenex.photoalbum.android.action.ACTION_LOCAL_COPY_ENDED";
    
    /**
     * Actions for a whole upload run, apart from the per-file events below.
     */
    public static final String ACTION_UPLOAD_STATUS         = "jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_STATUS";
    public static final String ACTION_UPLOAD_STARTED        = "jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_STARTED";
    public static final String ACTION_UPLOAD_ENDED          = "jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_ENDED";
    
    /**
     * Actions reporting one file inside an upload: started, completed, failed or deleted.
     */
    public static final String ACTION_UPLOAD_FILE_STARTED      = "jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_STARTED";
    public static final String ACTION_UPLOAD_FILE_COMPLETED    = "jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_COMPLETED";
    public static final String ACTION_UPLOAD_FILE_FAILED       = "jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_FAILED";
    public static final String ACTION_UPLOAD_FILE_DELETED      = "jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_DELETED";
    
}
