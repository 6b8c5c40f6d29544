/*
 * Friend-list entry that adds relation timestamps and a delete flag to User and extends User's
 * Parcel form: writeToParcel and the Parcel constructor both handle the User fields first, then
 * the three own fields in the same order.
 */
package jp.quatenex.photoalbum.android.network.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friend-list entry: User plus the relation dates and the delete flag. Parcel layout is the
 * User fields, then relationCreateDttm, relationUpdateDttm and deleteFlag.
 */
public class Friend extends User {

	private String relationCreateDttm;
	private String relationUpdateDttm;
	private int deleteFlag; // 0이 아닐 경우: 삭제됨.




	public Friend() {
		super();
	}

	public Friend(Parcel in) {
		// User's fields must be read first, mirroring writeToParcel; reading in any other order
		// would misassign the values.
		super(in);
		this.relationCreateDttm = in.readString();
		this.relationUpdateDttm = in.readString();
		this.deleteFlag = in.readInt();
	}




	public String getRelationCreateDttm() {
		return relationCreateDttm;
	}

	public void setRelationCreateDttm(String relationCreateDttm) {
		this.relationCreateDttm = relationCreateDttm;
	}


	public String getRelationUpdateDttm() {
		return relationUpdateDttm;
	}

	public void setRelationUpdateDttm(String relationUpdateDttm) {
		this.relationUpdateDttm = relationUpdateDttm;
	}


	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}




	/**
	 * A Parcel read through this CREATOR gives back a Friend, so the relation dates and deleteFlag
	 * survive the round trip.
	 */
	public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {

	public Friend createFromParcel(Parcel in) {
		return new Friend(in);
	}

	public Friend[] newArray(int size) {
		return new Friend[size];
	}

	};


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the User fields first so the layout matches the order the Parcel constructor
		// reads.
		super.writeToParcel(dest, flags);
		dest.writeString(this.relationCreateDttm);
		dest.writeString(this.relationUpdateDttm);
		dest.writeInt(this.deleteFlag);
	}
}
