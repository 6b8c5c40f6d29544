/*
 * States shared by album progress records and individual upload files.
 */
package jp.quatenex.photoalbum.android.network.upload;

public enum UploadStatus {

    IDLE,
    READY,
    UPLOADING,
    COMPLETE,
    FAIL;
    
}
