/*
 * Extends the photo model with the id and count of the photo before it and the one after it, plus
 * a total count. The Parcel constructor and writeToParcel both let the parent handle its fields
 * first and then handle these five ints in one order. convertToPhotoOfPhotoList copies the shared
 * photo fields into a PhotoList.Photo.
 */
package jp.quatenex.photoalbum.android.network.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel layout is every BasePhoto field first, then the previous and next ids and counts and
 * totalCount.
 */
public class AlbumPhoto extends BasePhoto {
	
	private int previousPhotoId;
	private int previousPhotoCount;
	private int nextPhotoId;
	private int nextPhotoCount;
	private int totalCount; // 전체 데이터 카운트

	public AlbumPhoto() {
		super();
	}

	/**
	 * All five extra fields are ints, so swapping two reads here would not fail; it would silently
	 * swap the values.
	 */
	public AlbumPhoto(Parcel in) {
		super(in);
		this.previousPhotoId = in.readInt();
		this.previousPhotoCount = in.readInt();
		this.nextPhotoId = in.readInt();
		this.nextPhotoCount = in.readInt();
		this.totalCount = in.readInt();
	}

	/**
	 * Parcel resolves the creator from the concrete class name it wrote, so an AlbumPhoto comes
	 * back through this creator and keeps its neighbor fields instead of being read as a plain
	 * BasePhoto.
	 */
	public static final Parcelable.Creator<AlbumPhoto> CREATOR = new Parcelable.Creator<AlbumPhoto>() {

	public AlbumPhoto createFromParcel(Parcel in) {
		return new AlbumPhoto(in);
	}

	public AlbumPhoto[] newArray(int size) {
		return new AlbumPhoto[size];
	}

	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.previousPhotoId);
		dest.writeInt(this.previousPhotoCount);
		dest.writeInt(this.nextPhotoId);
		dest.writeInt(this.nextPhotoCount);
		dest.writeInt(this.totalCount);
	}
	
	

	
	
	
	public int getPreviousPhotoId() {
		return previousPhotoId;
	}

	public void setPreviousPhotoId(int previousPhotoId) {
		this.previousPhotoId = previousPhotoId;
	}
	
	

	public int getPreviousPhotoCount() {
		return previousPhotoCount;
	}

	public void setPreviousPhotoCount(int previousPhotoCount) {
		this.previousPhotoCount = previousPhotoCount;
	}

	public int getNextPhotoId() {
		return nextPhotoId;
	}

	public void setNextPhotoId(int nextPhotoId) {
		this.nextPhotoId = nextPhotoId;
	}
	
	public int getNextPhotoCount() {
		return nextPhotoCount;
	}

	public void setNextPhotoCount(int nextPhotoCount) {
		this.nextPhotoCount = nextPhotoCount;
	}
	
	
	// Extra 항목
	
	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
	
	
	
	
	/**
	 * PhotoList.Photo 클래스로 변환한다.
	 * 
	 * @return PhotoList.Photo
	 */
	public PhotoList.Photo convertToPhotoOfPhotoList() {
		// Only the eight shared display fields are copied; sortNo, the timestamps and the
		// previous, next and total values are not carried over.
		PhotoList.Photo temp = new PhotoList.Photo();
		temp.setPhotoId(photoId);
		temp.setMemo(memo);
		temp.setAlreadyLiked(alreadyLiked);
		temp.setDeleteFlag(deleteFlag);
		temp.setFeedbackCount(feedbackCount);
		temp.setImagePath(imagePath);
		temp.setImagePathSaved(imagePathSaved);
		temp.setImagePathResize(imagePathResize);
		return temp;
	}
	
	
	
	
	
	
};
