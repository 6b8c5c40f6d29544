/*
 * Carries an update count and an update time string between components as a Parcel. writeToParcel
 * writes the int and then the string, and the Parcel constructor reads them in that same order; no
 * other state is involved.
 */
package jp.quatenex.photoalbum.android.network.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseUpdateSortBulk implements Parcelable {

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
	
	
	
	

	
	
	
	
	

	public BaseUpdateSortBulk() {
		super();
	}






	/**
	 * Must read in writeToParcel's order, int before string; a null time written with writeString
	 * comes back as null.
	 */
	public BaseUpdateSortBulk(Parcel in) {
		this.updateCount = in.readInt();
		this.updateDttm = in.readString();
	}
	

	
	
	
	public static final Parcelable.Creator<BaseUpdateSortBulk> CREATOR = new Parcelable.Creator<BaseUpdateSortBulk>() {

	public BaseUpdateSortBulk createFromParcel(Parcel in) {
		return new BaseUpdateSortBulk(in);
	}

	public BaseUpdateSortBulk[] newArray(int size) {
		return new BaseUpdateSortBulk[size];
	}

	};
	
	
	
	
	
	

	
	

	public int describeContents() {
		return 0;
	}
	

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.updateCount);
		dest.writeString(this.updateDttm);
	}

	


	
}
