/*
 * Carries an album id, a sort number, an update count and an update date-time string, and can be
 * passed between Android components as a Parcelable. writeToParcel writes the four fields in a
 * fixed order. CREATOR rebuilds an object through the Parcel constructor, which reads them back in
 * that same order.
 */
package jp.quatenex.photoalbum.android.network.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SampleAlbum implements Parcelable
{
    private int albumId;
    private int sortNo;
    private int updateCount;
    private String updateDttm;

    public SampleAlbum()
    {
    }

    /**
     * The reads must match writeToParcel exactly, in order and in type: int, int, int, String.
     * Reordering either side would put values into the wrong fields.
     */
    public SampleAlbum(Parcel in)
    {
        albumId = in.readInt();
        sortNo = in.readInt();
        updateCount = in.readInt();
        updateDttm = in.readString();
    }
    public int getAlbumId()
    {
        return albumId;
    }
    public void setAlbumId(int albumId)
    {
        this.albumId = albumId;
    }
    public int getSortNo()
    {
        return sortNo;
    }
    public void setSortNo(int sortNo)
    {
        this.sortNo = sortNo;
    }
    public int getUpdateCount()
    {
        return updateCount;
    }
    public void setUpdateCount(int updateCount)
    {
        this.updateCount = updateCount;
    }
    public String getUpdateDttm()
    {
        return updateDttm;
    }
    public void setUpdateDttm(String updateDttm)
    {
        this.updateDttm = updateDttm;
    }
    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flag)
    {
        dest.writeInt(albumId);
        dest.writeInt(sortNo);
        dest.writeInt(updateCount);
        dest.writeString(updateDttm);
    }
 
    /**
     * Android finds this static field by name when it unmarshals a SampleAlbum, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<SampleAlbum> CREATOR = new Parcelable.Creator<SampleAlbum>() {
        public SampleAlbum createFromParcel(Parcel in) {
            return new SampleAlbum(in);
        }
    
        @Override
        public SampleAlbum[] newArray(int size) {
            return new SampleAlbum[size];
        }
    };
}
