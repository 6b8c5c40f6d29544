/*
 * User profile fields that are parcelled in a fixed order and identified by userHash alone. equals
 * and hashCode both rely only on userHash, so users can be matched in collections regardless of
 * their other fields. Subclasses such as AlbumDetail.User call super(in) and super.writeToParcel
 * first and then append their own fields.
 */
package jp.quatenex.photoalbum.android.network.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseUser implements Parcelable {

	private String userHash;
	private String userNick;
	private String emailAddr;
	private String imagePath;
	private String imagePathSaved;
	private String imagePathResize;
	private String description;
	private int albumCount;
	private int albumPhotoCount;
	private String createDttm;
	private String updateDttm;	
	
	
	
	
	
	
	public BaseUser() {
		super();
	}
	
	
	
	
	/**
	 * Nine strings and two ints in one fixed order; this must match writeToParcel, or every later
	 * field and any subclass field is read from the wrong position.
	 */
	public BaseUser(Parcel in) {
		this.userHash = in.readString();
		this.userNick = in.readString();
		this.emailAddr = in.readString();
		this.imagePath = in.readString();
		this.imagePathSaved = in.readString();
		this.imagePathResize = in.readString();
		this.description = in.readString();
		this.albumCount = in.readInt();
		this.albumPhotoCount = in.readInt();
		this.createDttm = in.readString();
		this.updateDttm = in.readString();
	}
	
	
	
	
	/**
	 * userHash가 같으면 같은 사용자로 판단한다.
	 */
	@Override
	public boolean equals(Object object) {
		// Returns true only when the other object is a BaseUser with a non-null userHash that
		// equals this one's; other fields are ignored, so two users with hash "a" but different
		// nicks are equal, and if either hash is null the result is false.
		boolean sameUser = false;
		// instanceof also accepts subclasses, so an AlbumDetail.User equals a BaseUser with the
		// same userHash.
		if (object != null && object instanceof BaseUser) {
			BaseUser temp = (BaseUser)object;
			if(temp.getUserHash() != null) {
				sameUser = temp.getUserHash().equals(this.getUserHash());
			}
		}
		
		return sameUser;
	}
	
	
	@Override
	public int hashCode() {
		// Matches equals: users that are equal share a userHash and so a hash code; a null hash
		// maps to 0.
		return userHash == null ? 0 : userHash.hashCode();
	}


	

	
	
	public String getUserHash() {
		return userHash;
	}

	public void setUserHash(String userHash) {
		this.userHash = userHash;
	}

	
	public String getUserNick() {
		return userNick;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}
	
	
	
	public String getEmailAddr() {
		return emailAddr;
	}

	public void setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
	}
	
	
	
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	
	public int getAlbumCount() {
		return albumCount;
	}

	public void setAlbumCount(int albumCount) {
		this.albumCount = albumCount;
	}
	
	
	public int getAlbumPhotoCount() {
		return albumPhotoCount;
	}

	public void setAlbumPhotoCount(int albumPhotoCount) {
		this.albumPhotoCount = albumPhotoCount;
	}
	

	public String getCreateDttm() {
		return createDttm;
	}

	public void setCreateDttm(String createDttm) {
		this.createDttm = createDttm;
	}

	
	public String getUpdateDttm() {
		return updateDttm;
	}

	public void setUpdateDttm(String updateDttm) {
		this.updateDttm = updateDttm;
	}
	
	
	
	public String getImagePathSaved() {
		return imagePathSaved;
	}


	public void setImagePathSaved(String imagePathSaved) {
		this.imagePathSaved = imagePathSaved;
	}


	public String getImagePathResize() {
		return imagePathResize;
	}


	public void setImagePathResize(String imagePathResize) {
		this.imagePathResize = imagePathResize;
	}


	
	
	
	
	
	
	

	
	public static final Parcelable.Creator<BaseUser> CREATOR = new Parcelable.Creator<BaseUser>() {

	public BaseUser createFromParcel(Parcel in) {
		return new BaseUser(in);
	}

	public BaseUser[] newArray(int size) {
		return new BaseUser[size];
	}

	};

	
	
	
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Same order as the Parcel constructor; the counts sit between description and createDttm, so
	 * a change must be made at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.userHash);
		dest.writeString(this.userNick);
		dest.writeString(this.emailAddr);
		dest.writeString(this.imagePath);
		dest.writeString(this.imagePathSaved);
		dest.writeString(this.imagePathResize);
		dest.writeString(this.description);
		dest.writeInt(this.albumCount);
		dest.writeInt(this.albumPhotoCount);
		dest.writeString(this.createDttm);
		dest.writeString(this.updateDttm);
	}
	
	

	
	
};
