/*
 * Holds an album's id, name and upload progress record. The copy constructor makes a snapshot with
 * its own UploadInfo copy but the source's systemHash, so a snapshot can be matched back to the
 * live album it came from.
 */
package jp.quatenex.photoalbum.android.network.upload;

public class UploadAlbumInfo {

    private final int systemHash;

    protected int albumId;

    protected final String albumName;

    protected final UploadInfo uploadInfo;


    protected UploadAlbumInfo(int albumId, String albumName) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.uploadInfo = new UploadInfo();
        // Fixed at creation and carried over by the copy constructor. Identity hash codes are not
        // guaranteed to be unique.
        systemHash = System.identityHashCode(this);
    }

    protected UploadAlbumInfo(UploadAlbumInfo info) {
        this.albumId = info.albumId;
        this.albumName = info.albumName;
        // Copies the progress record, so later changes to the source do not show in this snapshot.
        this.uploadInfo = info.uploadInfo.cloneThis();
        systemHash = info.getSystemHash();
    }



    public int getCompleted() {
        return uploadInfo.getCompletedItemCount();
    }

    public int getTotal() {
        return uploadInfo.getTotalItemCount();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(100);
        sb.append(UploadAlbumInfo.class.getSimpleName());
        sb.append("{albumId=").append(albumId);
        sb.append(", albumName=").append(albumName);
        sb.append(",\n uploadInfo=").append(uploadInfo);
        sb.append('}');
        return sb.toString();
    }

    public final int getSystemHash() {
        return systemHash;
    }

    public int getAlbumId() {
        return albumId;
    }

    /**
     * The id can change after creation while the name cannot; snapshots taken earlier keep the old
     * id.
     */
    public void updateAlbumId(int newAlbumId) {
        albumId = newAlbumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public UploadInfo getUploadInfo() {
        return uploadInfo;
    }

}
