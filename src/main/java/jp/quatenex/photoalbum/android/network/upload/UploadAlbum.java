/*
 * Tracks one album's queue of local files during upload, keeping a cursor at the first file not
 * yet complete and mirroring progress into the inherited UploadInfo counts and status. The caller
 * drives it in order: getNext marks the file at the cursor as uploading, then completeCurrent or
 * failCurrent records the outcome, and only completeCurrent moves the cursor forward. delete and
 * deleteReadyAll remove files that have not been uploaded, adjusting the total. When the queue
 * runs out, complete() stamps completeTime, and isExpired turns true five seconds later. The
 * methods that read or change the file list are synchronized on the album.
 */
package jp.quatenex.photoalbum.android.network.upload;

import java.util.ArrayList;

import jp.quatenex.photoalbum.android.network.upload.file.LocalFile;

public class UploadAlbum extends UploadAlbumInfo {

    static final long EXPIRE_WAIT_TIME = 5000L;

    private final long createTime;

    /**
     * Stays Long.MAX_VALUE until complete() runs, so now minus this value is hugely negative and
     * isExpired returns false. Volatile because isExpired reads it without the lock.
     */
    private volatile long completeTime = Long.MAX_VALUE;

    /**
     * Cursor into files: index of the file getNext hands out, equal to files.size() once every
     * file has been processed.
     */
    private int listIndex;

    private final ArrayList<LocalFile> files;


    public UploadAlbum(int albumId, String albumName, long createTime, ArrayList<LocalFile> uploadFiles) {
        super(albumId, albumName);
        this.createTime = createTime;
        int size = uploadFiles.size();
        // Copies the list, so later removals here do not change the caller's list; the file
        // objects themselves are shared.
        files = new ArrayList<LocalFile>(uploadFiles);

        // Scans for the first file not COMPLETE. For statuses [COMPLETE, COMPLETE, READY] the
        // cursor becomes 2 and the info becomes 2/3 UPLOADING. For an empty list the cursor is 0,
        // so the READY branch runs with 0/0.
        int index = size;
        LocalFile file;
        for (int i = 0; i < size; i++) {
            file = uploadFiles.get(i);
            if (file.getStatus() != UploadStatus.COMPLETE) {
                index = i;
                break;
            }
        }
        listIndex = index;

        if (listIndex == 0) {
            uploadInfo.update(0, size, UploadStatus.READY);
        }
        else if (listIndex < size) {
            uploadInfo.update(listIndex, size, UploadStatus.UPLOADING);
        }
        else {
            uploadInfo.update(size, size, UploadStatus.COMPLETE);
        }
    }

    /**
     * Returns null past the end; a negative index still throws from ArrayList.
     */
    public synchronized LocalFile get(int index) {
        if (index < files.size()) {
            return files.get(index);
        }
        return null;
    }

    public synchronized int size() {
        return files.size();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(200);
        sb.append(UploadAlbum.class.getSimpleName());
        sb.append("{super=").append(super.toString());
        sb.append(",\n files=").append(files.size());
        sb.append(", listIndex=").append(listIndex);
        sb.append(",\n createTime=").append(createTime);
        sb.append(", completeTime=").append(completeTime);
        sb.append('}');
        return sb.toString();
    }

    synchronized void close() {
        for (LocalFile file : files) {
            file.close();
        }
        files.clear();
    }

    /**
     * Requires the cursor to be on a file, normally the one getNext returned. Raising the
     * completed count can itself switch the info to COMPLETE when it reaches the total.
     */
    synchronized void completeCurrent() {
        files.get(listIndex).setStatus(UploadStatus.COMPLETE);

        uploadInfo.increaseCompletedItemCount();
        listIndex++;
    }

    /**
     * Removes only a file still READY and returns its path in a one-element list, or null if the
     * index is out of range or the file has started. Lowering the total can also mark the info
     * COMPLETE if the completed count now equals it.
     */
    synchronized ArrayList<String> delete(int index) {
        if (files.size() > index) {
            LocalFile file = files.get(index);

            // 삭제하려는 화일이 업로드 대상이어야 한다.
            if (file.getStatus() == UploadStatus.READY) {
                ArrayList<String> delPathList = new ArrayList<String>(1);
                delPathList.add(file.getAbsolutePath());
                files.remove(index);
                uploadInfo.minusTotalItemCount(1);
                file.close();

                if (files.isEmpty()) {
                    complete();
                }

                return delPathList;
            }
        }
        return null;
    }

    /**
     * Walks backward from the end, removing the trailing run of READY or FAIL files and stopping
     * at the first file with any other status. Example: [COMPLETE, FAIL at cursor 1, READY]
     * removes indexes 2 and 1, giving a total of 1 and 1 completed. minusTotalItemCount then sets
     * COMPLETE, so complete() stamps the time at the final check.
     */
    synchronized ArrayList<String> deleteReadyAll() {
        if (files.size() > listIndex) {
            ArrayList<String> delPathList = new ArrayList<String>(files.size() - listIndex - 1);
            UploadStatus status;
            LocalFile file;

            for (int i = files.size() - 1; i >= 0; i--) {
                file = files.get(i);
                status = file.getStatus();

                if (status == UploadStatus.READY || status == UploadStatus.FAIL) {
                    if (status == UploadStatus.FAIL && i < listIndex) {
                        // 업로드 실패한 화일은 업로드 리스트에서 삭제해야 못다한 업로드를 이어서 진행 가능하다.
                        listIndex--;
                    }

                    delPathList.add(file.getAbsolutePath());
                    files.remove(i);
                    uploadInfo.minusTotalItemCount(1);
                    file.close();
                }
                else {
                    break;
                }
            }

            if (files.isEmpty() || uploadInfo.getStatus().equals(UploadStatus.COMPLETE)) {
                complete();
            }

            // Callers get null rather than an empty list when nothing was removed.
            return delPathList.isEmpty() ? null : delPathList;
        }
        return null;
    }

    /**
     * The cursor stays on the failed file, so the next getNext hands the same file out again
     * unless it is deleted first.
     */
    synchronized void failCurrent() {
        files.get(listIndex).setStatus(UploadStatus.FAIL);
        uploadInfo.update(UploadStatus.FAIL);
    }

    synchronized int getCurrentIndex() {
        return listIndex;
    }

    /**
     * Once the cursor passes the end, this marks the album complete and returns null, so the
     * upload loop ends with this call.
     */
    synchronized LocalFile getNext() {
        if (files.size() <= listIndex) {
            complete();
            return null;
        }

        LocalFile file = files.get(listIndex);
        file.setStatus(UploadStatus.UPLOADING);

        uploadInfo.update(UploadStatus.UPLOADING);
        return file;
    }

    boolean isExpired() {
        return EXPIRE_WAIT_TIME < System.currentTimeMillis() - completeTime;
    }

    private void complete() {
        uploadInfo.update(UploadStatus.COMPLETE);
        completeTime = System.currentTimeMillis();
    }

    public long getCreateTime() {
        return createTime;
    }

}
