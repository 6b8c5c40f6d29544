package jp.quatenex.photoalbum.android.network.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user as the friend screens see it: BaseUser plus the relation to the logged-in user and the
 * block status. Parcel layout is the BaseUser fields, then relationType, then blockStatus.
 */
public class User extends BaseUser {

	private int relationType;
	private int blockStatus; // 1일 경우: 차단됨.




	public User() {
		super();
	}

	/**
	 * Reads the BaseUser fields first, then the two ints in the order writeToParcel writes them.
	 */
	public User(Parcel in) {
		super(in);
		this.relationType = in.readInt();
		this.blockStatus = in.readInt();
	}




	public int getRelationType() {
		return relationType;
	}

	public void setRelationType(int relationType) {
		this.relationType = relationType;
	}


	public int getBlockStatus() {
		return blockStatus;
	}

	public void setBlockStatus(int blockStatus) {
		this.blockStatus = blockStatus;
	}




	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

	public User createFromParcel(Parcel in) {
		return new User(in);
	}

	public User[] newArray(int size) {
		return new User[size];
	}

	};


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.relationType);
		dest.writeInt(this.blockStatus);
	}
}
