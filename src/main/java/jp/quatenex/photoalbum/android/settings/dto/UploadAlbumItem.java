/*
 * Holds one album's upload entry (id, name, total count as text, list position and status code)
 * and can be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the five fields in the same order, three strings then two ints. A Parcel
 * is read by position, so reordering either side shifts every later field into the wrong member.
 */
package jp.quatenex.photoalbum.android.settings.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadAlbumItem implements Parcelable {

    String albumId;
    String uploadAlbumName;
    String totalUploadCount;
    int itemPosition;
    int uploadStatus;

    /**
     * Android finds CREATOR by name to rebuild instances and size arrays; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<UploadAlbumItem> CREATOR = new Parcelable.Creator<UploadAlbumItem>() {

        @Override
        public UploadAlbumItem createFromParcel(Parcel in) {
            return new UploadAlbumItem(in);
        }

        @Override
        public UploadAlbumItem[] newArray(int size) {
            return new UploadAlbumItem[size];
        }
    };

    public UploadAlbumItem() {
        super();
    }

    /**
     * Reads albumId, uploadAlbumName, totalUploadCount, itemPosition and uploadStatus in exactly
     * the order writeToParcel writes them.
     */
    public UploadAlbumItem(Parcel in) {
        albumId = in.readString();
        uploadAlbumName = in.readString();
        totalUploadCount = in.readString();
        itemPosition = in.readInt();
        uploadStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the written content holds only strings and ints, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumId);
        dest.writeString(uploadAlbumName);
        dest.writeString(totalUploadCount);
        dest.writeInt(itemPosition);
        dest.writeInt(uploadStatus);
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getUploadAlbumName() {
        return uploadAlbumName;
    }

    public void setUploadAlbumName(String uploadAlbumName) {
        this.uploadAlbumName = uploadAlbumName;
    }

    public String getTotalUploadCount() {
        return totalUploadCount;
    }

    public void setTotalUploadCount(String totalUploadCount) {
        this.totalUploadCount = totalUploadCount;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
