/*
 * Common photo fields shared by the photo models, parcelled in a fixed order. Subclasses such as
 * AlbumPhoto and AlbumDetail.Photo call super(in) and super.writeToParcel first and then append
 * their own fields, so this class fixes the start of every subclass's layout. The two booleans are
 * written as "true"/"false" strings and parsed back with Boolean.valueOf. The fields are protected
 * so the subclasses' convert methods can copy them directly.
 */
package jp.quatenex.photoalbum.android.network.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BasePhoto implements Parcelable {

	protected int photoId;
	protected int sortNo;
	protected String memo;
	protected int feedbackCount;
	protected String imagePath;
	protected String imagePathSaved;
	protected String imagePathResize;
	protected String createDttm;
	protected String updateDttm;
	protected boolean alreadyLiked;
	protected boolean deleteFlag; // true일 경우: 삭제됨.
	
	
	
	

	public BasePhoto() {
		super();
	}

	

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getFeedbackCount() {
		return feedbackCount;
	}

	public void setFeedbackCount(int feedbackCount) {
		this.feedbackCount = feedbackCount;
	}

	
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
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

	
	
	public boolean isAlreadyLiked() {
		return alreadyLiked;
	}

	public void setAlreadyLiked(boolean alreadyLiked) {
		this.alreadyLiked = alreadyLiked;
	}
	
	
	
	public boolean getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	
	
	
	/**
	 * The order here must match writeToParcel field for field; adding a field at the same position
	 * in both keeps the subclasses' appended fields aligned, but adding it in only one shifts
	 * every later read, including the subclass's.
	 */
	public BasePhoto(Parcel in) {
		this.photoId = in.readInt();
		this.sortNo = in.readInt();
		this.memo = in.readString();
		
		this.feedbackCount = in.readInt();
		this.imagePath = in.readString();
		this.imagePathSaved = in.readString();
		this.imagePathResize = in.readString();
		
		this.createDttm = in.readString();
		this.updateDttm = in.readString();
		// Boolean.valueOf yields true only for "true" in any case; null or any other string gives
		// false.
		this.alreadyLiked = Boolean.valueOf(in.readString());
		this.deleteFlag = Boolean.valueOf(in.readString());
	}

	
	
	
	
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.photoId);
		dest.writeInt(this.sortNo);
		dest.writeString(this.memo);
		dest.writeInt(this.feedbackCount);
		dest.writeString(this.imagePath);
		dest.writeString(this.imagePathSaved);
		dest.writeString(this.imagePathResize);
		dest.writeString(this.createDttm);
		dest.writeString(this.updateDttm);
		dest.writeString(String.valueOf(this.alreadyLiked));
		dest.writeString(String.valueOf(this.deleteFlag));
	}
	
	
	
	/**
	 * Always builds a plain BasePhoto; a subclass instance written with writeParcelable is read
	 * back through the subclass's own CREATOR, which is resolved from its class name.
	 */
	public static final Parcelable.Creator<BasePhoto> CREATOR = new Parcelable.Creator<BasePhoto>() {

	public BasePhoto createFromParcel(Parcel in) {
		return new BasePhoto(in);
	}

	public BasePhoto[] newArray(int size) {
		return new BasePhoto[size];
	}

	};
	
	/**
	 * Static, so it is not overridden: AlbumPhoto.getCreator() still returns this BasePhoto
	 * creator because AlbumPhoto declares no getCreator of its own.
	 */
	public static Parcelable.Creator<BasePhoto> getCreator() {
		return CREATOR;
	}
	
	
	
    
	/**
	 * Lists every field, one per line, between marker lines.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[PhotoList.Photo]##########################");
		sb.append("\n\t" + "photoId=" + photoId);
		sb.append("\n\t" + "sortNo=" + sortNo);
		sb.append("\n\t" + "memo=" + memo);
		sb.append("\n\t" + "feedbackCount=" + feedbackCount);
		sb.append("\n\t" + "imagePath=" + imagePath);
		sb.append("\n\t" + "imagePathSaved=" + imagePathSaved);
		sb.append("\n\t" + "imagePathResize=" + imagePathResize);
		sb.append("\n\t" + "createDttm=" + createDttm);
		sb.append("\n\t" + "updateDttm=" + updateDttm);
		sb.append("\n\t" + "alreadyLiked=" + alreadyLiked);
		sb.append("\n\t" + "deleteFlag=" + deleteFlag);
		sb.append("\n" + "###########################################");
		return sb.toString();
	}
	
	
	
	
	
	
	
};
