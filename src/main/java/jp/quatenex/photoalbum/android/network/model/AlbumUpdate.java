/*
 * Carries an update count and an update time string between components as a Parcel. writeToParcel
 * writes the int and then the string, and the Parcel constructor reads them back in that order.
 */
package jp.quatenex.photoalbum.android.network.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumUpdate implements Parcelable {

	private int updateCount;
	private String updateDttm;
	
	
	
	
	
	public AlbumUpdate() {
		super();
	}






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
	
	
	

	
	
	public static final Parcelable.Creator<AlbumUpdate> CREATOR = new Parcelable.Creator<AlbumUpdate>() {

	public AlbumUpdate createFromParcel(Parcel in) {
		return new AlbumUpdate(in);
	}

	public AlbumUpdate[] newArray(int size) {
		return new AlbumUpdate[size];
	}

	};

	
	
	
	
	/**
	 * Reads in the same int-then-string order as writeToParcel; readString returns null when null
	 * was written, so a missing time survives the round trip.
	 */
	public AlbumUpdate(Parcel in) {
		this.updateCount = in.readInt();
		this.updateDttm = in.readString();
	}
	
	
	
	

	public int describeContents() {
		return 0;
	}
	

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.updateCount);
		dest.writeString(this.updateDttm);
	}

	


	
}
