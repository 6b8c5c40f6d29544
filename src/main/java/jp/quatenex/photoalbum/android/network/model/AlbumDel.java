/*
 * Parcelable pair of an update count and an update date-time string, moved through a Parcel in a
 * fixed order: the int first, then the string.
 */
package jp.quatenex.photoalbum.android.network.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumDel implements Parcelable {
	private int updateCount;
	private String updateDttm;

	public int getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}

	public String getUpdateDttm() {
		return updateDttm;
	}

	public void setUpdateDttm(String updateDttm) {
		this.updateDttm = updateDttm;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AlbumDel> CREATOR = new Parcelable.Creator<AlbumDel>() {
		public AlbumDel createFromParcel(Parcel in) {
			return new AlbumDel(in);
		}

		public AlbumDel[] newArray(int size) {
			return new AlbumDel[size];
		}
	};

	public AlbumDel() {
	}

	/**
	 * Reads in the same order writeToParcel writes, count then date-time, because a Parcel stores
	 * values by position only.
	 */
	public AlbumDel(Parcel in) {
		updateCount = in.readInt();
		updateDttm = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(updateCount);
		out.writeString(updateDttm);
	}
}
