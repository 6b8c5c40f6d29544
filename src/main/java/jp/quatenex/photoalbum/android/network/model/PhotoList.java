package jp.quatenex.photoalbum.android.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of an album's photos for the photo viewer. The list starts empty, never null, because
 * the parser appends to it.
 */
public class PhotoList {

	private int totalCount; // 총개수
	private boolean hasNext; // 페이징 요청시 다음페이지가 있으면 true
	private List<Photo> photoList = new ArrayList<Photo>();




	public PhotoList() {
		super();
	}




	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}


	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}


	public List<Photo> getPhotoList() {
		return photoList;
	}






	/**
	 * A photo of the viewer. It adds no fields to BasePhoto, so its Parcel layout is BasePhoto's;
	 * its own CREATOR makes a Parcel give back a PhotoList.Photo.
	 */
	public static class Photo extends BasePhoto {

		public Photo() {
			super();
		}

		public Photo(Parcel in) {
			super(in);
		}




		public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {

		public Photo createFromParcel(Parcel in) {
			return new Photo(in);
		}

		public Photo[] newArray(int size) {
			return new Photo[size];
		}

		};
	}
}
