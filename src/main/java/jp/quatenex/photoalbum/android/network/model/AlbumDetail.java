/*
 * Holds one album's details plus one page of its photos and one page of its users, and carries
 * them between Android components as a Parcel. writeToParcel and the Parcel constructor handle the
 * fields in one shared order: friend count, album, photo counts and next-page flag, photo array,
 * user count and next-page flag, user array. Booleans travel as "true" or "false" strings and are
 * parsed back with Boolean.valueOf. The nested Photo and User types extend BasePhoto and BaseUser
 * and append their own fields after the parent's, so each list element round-trips through its own
 * CREATOR.
 */
package jp.quatenex.photoalbum.android.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetail implements Parcelable {
	
	/**
	 * Starts as an empty Album, but the Parcel constructor replaces it with whatever
	 * readParcelable returns, which is null when a null album was written.
	 */
	private Album album = new Album();
	private int friendCount;
	private int photoTotalCount; // 사진 총개수
	private int photoUpdateCount; // 동기화 이후 업데이트된 개수
	private boolean photoHasNext; // 페이징 요청시 다음페이지가 있으면 true
	/**
	 * Starts empty so the Parcel constructor can add to it; setPhotoList may replace it with null,
	 * and writeToParcel then writes a null array.
	 */
	private List<Photo> photoList = new ArrayList<Photo>(); // 사진
	private int userTotalCount; // 사용자 총개수
	private boolean userHasNext; // 페이징 요청시 다음페이지가 있으면 true
	private List<User> userList = new ArrayList<User>(); // 사용자

	
	
	
	public AlbumDetail() {
		super();
	}

	public static final Parcelable.Creator<AlbumDetail> CREATOR = new Parcelable.Creator<AlbumDetail>() {

	public AlbumDetail createFromParcel(Parcel in) {
		return new AlbumDetail(in);
	}

	public AlbumDetail[] newArray(int size) {
		return new AlbumDetail[size];
	}

	};

	
	
	/**
	 * Reads must follow writeToParcel's order exactly, because a Parcel has no field names and one
	 * skipped or swapped read shifts every later value.
	 */
	public AlbumDetail(Parcel in) {
		this.friendCount = in.readInt();
		// This class's loader is passed so the Album class, whose name readParcelable finds in the
		// parcel, can be resolved.
		this.album = in.readParcelable(getClass().getClassLoader());
		
		this.photoTotalCount = in.readInt();
		this.photoUpdateCount = in.readInt();
		// Boolean.valueOf(String) gives true only for "true" in any case, so a null or any other
		// string reads back as false.
		this.photoHasNext = Boolean.valueOf(in.readString());
		
		// A null or empty photo list is written as a null array, so this can be null and the list
		// then stays empty; each element was built by Photo.CREATOR, which makes the cast hold.
		Parcelable[] parcelablePhotoArray = in.readParcelableArray(getClass().getClassLoader());
		
		if(parcelablePhotoArray!=null && parcelablePhotoArray.length>0) {
			for (int i = 0; i < parcelablePhotoArray.length; i++) {
				photoList.add((Photo)parcelablePhotoArray[i]);
			}
		}
		
		
		this.userTotalCount = in.readInt();
		this.userHasNext = Boolean.valueOf(in.readString());
		
		Parcelable[] parcelableUserArray = in.readParcelableArray(getClass().getClassLoader());
		if(parcelableUserArray!=null && parcelableUserArray.length>0) {
			for (int i = 0; i < parcelableUserArray.length; i++) {
				userList.add((User)parcelableUserArray[i]);
			}
		}
		
	}

	
	
	
	
	public int getFriendCount() {
		return friendCount;
	}
	
	
	

	public Album getAlbum() {
		return album;
	}

	public void setAlbum(Album album) {
		this.album = album;
	}

	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}

	

	public int getPhotoTotalCount() {
		return photoTotalCount;
	}

	public void setPhotoTotalCount(int photoTotalCount) {
		this.photoTotalCount = photoTotalCount;
	}

	public int getPhotoUpdateCount() {
		return photoUpdateCount;
	}

	public void setPhotoUpdateCount(int photoUpdateCount) {
		this.photoUpdateCount = photoUpdateCount;
	}

	public boolean isPhotoHasNext() {
		return photoHasNext;
	}

	public void setPhotoHasNext(boolean photoHasNext) {
		this.photoHasNext = photoHasNext;
	}
	
	public List<Photo> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<Photo> photoList) {
		this.photoList = photoList;
	}
	

	
	public int getUserTotalCount() {
		return userTotalCount;
	}

	public void setUserTotalCount(int userTotalCount) {
		this.userTotalCount = userTotalCount;
	}

	public boolean isUserHasNext() {
		return userHasNext;
	}

	public void setUserHasNext(boolean userHasNext) {
		this.userHasNext = userHasNext;
	}
	
	public List<User> getUserList() {
		return userList;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
	}
	

	
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor: if a write is added, moved or removed here, the
		// matching read must change at the same position.
		dest.writeInt(this.friendCount);
		
		// null이어도 기록해야 읽는 쪽의 순서가 맞는다
		dest.writeParcelable(this.album, flags);
		
		dest.writeInt(this.photoTotalCount);
		dest.writeInt(this.photoUpdateCount);
		dest.writeString(String.valueOf(this.photoHasNext));
		
		// A null list and an empty list are both written as a null array, so after a round trip
		// either becomes an empty ArrayList: setPhotoList(null), then write and read, gives
		// getPhotoList().size() == 0.
		if (photoList != null && photoList.size()>0) {
			// The array is typed Photo[] so each element is written with its own class name and
			// read back through Photo.CREATOR.
			Photo[] temp = photoList.toArray(new Photo[photoList.size()]);
			dest.writeParcelableArray(temp, flags);
		} else {
			dest.writeParcelableArray(null, flags);
		}
		
		
		dest.writeInt(this.userTotalCount);
		dest.writeString(String.valueOf(this.userHasNext));
		
		if (userList != null && userList.size()>0) {
			User[] temp = userList.toArray(new User[userList.size()]);
			dest.writeParcelableArray(temp, flags);
		} else {
			dest.writeParcelableArray(null, flags);
		}
		
	}

	
	
	

	/**
	 * Prints only the page counts and flags; album, friendCount and the list contents are not
	 * included.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[AlbumDetail]##########################");
		sb.append("\n\t" + "photoTotalCount=" + photoTotalCount);
		sb.append("\n\t" + "photoUpdateCount=" + photoUpdateCount);
		sb.append("\n\t" + "photoHasNext=" + photoHasNext);
		sb.append("\n\t" + "userTotalCount=" + userTotalCount);
		sb.append("\n\t" + "userHasNext=" + userHasNext);
		sb.append("\n" + "###########################################");
		return sb.toString();
	}
	
	
	
	
	
	/**
	 * BasePhoto plus an isLocal flag, written after every parent field.
	 */
	public static class Photo extends BasePhoto {
		
		private boolean isLocal = false;
		

		public Photo() {
			super();
		}

		
		public Photo(Parcel in) {
			super(in);
			// isLocal is read after super(in) because writeToParcel writes it after
			// super.writeToParcel.
			this.isLocal = Boolean.valueOf(in.readString());
		}

		
		
		
		
		public boolean isLocal() {
			return isLocal;
		}

		public void setLocal(boolean isLocal) {
			this.isLocal = isLocal;
		}
		
		
		
		
		public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {

		public Photo createFromParcel(Parcel in) {
			return new Photo(in);
		}

		public Photo[] newArray(int size) {
			return new Photo[size];
		}

		};
		
	
		
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(String.valueOf(this.isLocal));
		}
		
		
		
		/**
		 * Prints only isLocal, none of the inherited BasePhoto fields.
		 */
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[AlbumDetail.Photo]##########################");
			sb.append("\n\t" + "isLocal=" + this.isLocal);
			sb.append("\n" + "###########################################");
			return sb.toString();
		}
		
		
		
		
		/**
		 * PhotoList.Photo 클래스로 변환한다.
		 * 
		 * @return PhotoList.Photo 클래스
		 */
		public PhotoList.Photo convertToPhotoOfPhotoList() {
			// Copies photoId, memo, alreadyLiked, deleteFlag, feedbackCount and the three image
			// paths; sortNo, createDttm, updateDttm and isLocal are not carried over.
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
		
		
	}
	

	
	
	
	

	
	/**
	 * BaseUser 클래스를 상속받아서 추가 구현한 클래스
	 */
	public static class User extends BaseUser {
		
		/**
		 * Both fields are parcelled after the BaseUser fields; blockStatus uses writeString and
		 * readString, so a null value survives the round trip.
		 */
		private boolean alreadyVisited;
		private String blockStatus;
		
		public User() {
			super();
		}

	
		public boolean isAlreadyVisited() {
			return alreadyVisited;
		}

		public void setAlreadyVisited(boolean alreadyVisited) {
			this.alreadyVisited = alreadyVisited;
		}
		
		
		public String getBlockStatus() {
			return blockStatus;
		}

		public void setBlockStatus(String blockStatus) {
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
		
		

		/**
		 * super(in) consumes the BaseUser fields first, then alreadyVisited as a "true"/"false"
		 * string, then blockStatus, matching writeToParcel.
		 */
		public User(Parcel in) {
			super(in);
			this.alreadyVisited = Boolean.valueOf(in.readString());
			this.blockStatus = in.readString();
		}
		
		
		
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(String.valueOf(this.alreadyVisited));
			dest.writeString(this.blockStatus);
		}
		
		
		

		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[AlbumDetail.ShareUser]##########################");
			sb.append("\n\t" + super.toString());
			sb.append("\n\t" + "alreadyVisited=" + this.alreadyVisited);
			sb.append("\n\t" + "blockStatus=" + this.blockStatus);
			sb.append("\n" + "###########################################");
			return sb.toString();
		}
		
	}
	
	
	
	
	
};
