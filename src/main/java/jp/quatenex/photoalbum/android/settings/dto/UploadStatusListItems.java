/*
 * Plain mutable holder for one row of upload progress: album id and name, the LocalFile being
 * sent, current and total counts, and a status code. Unlike UploadAlbumItem, the album id here is
 * an int. The class does not implement Parcelable.
 */
package jp.quatenex.photoalbum.android.settings.dto;

import jp.quatenex.photoalbum.android.network.upload.file.LocalFile;

public class UploadStatusListItems {

    /**
     * Text count kept apart from the int counters; neither constructor sets it, so it stays null
     * until setUploadCount is called.
     */
    private String uploadCount;
    private int albumId;
    private String albumName;
    private LocalFile file;
    private int currentUploadCount;
    private int totalCount;
    private int uploadStatus;

    public String getUploadCount() {
        return uploadCount;
    }

    public void setUploadCount(String uploadCount) {
        this.uploadCount = uploadCount;
    }

    /**
     * Leaves the int fields at 0 and the references null, for callers that fill the row through
     * setters.
     */
    public UploadStatusListItems() {
    }

    /**
     * Sets every field except uploadCount.
     */
    public UploadStatusListItems(int albumId, String albumName, LocalFile file, int currentUploadCount,
                                 int totalCount, int uploadStatus) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.file = file;
        this.currentUploadCount = currentUploadCount;
        this.totalCount = totalCount;
        this.uploadStatus = uploadStatus;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public LocalFile getFile() {
        return file;
    }

    public void setFile(LocalFile file) {
        this.file = file;
    }

    public int getCurrentUploadCount() {
        return currentUploadCount;
    }

    public void setCurrentUploadCount(int currentUploadCount) {
        this.currentUploadCount = currentUploadCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
