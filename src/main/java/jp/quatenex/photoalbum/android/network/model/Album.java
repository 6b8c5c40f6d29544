/*
 * Album record that Android can pass between components as a Parcelable, with one getter and
 * setter per field. writeToParcel and the Parcel constructor move all 22 fields in one fixed
 * order, and CREATOR rebuilds instances from a parcel. update copies a subset of fields from
 * another Album into this one.
 */
package jp.quatenex.photoalbum.android.network.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Album implements Parcelable {

	/**
	 * update never overwrites localId, so localId keeps its value when new data is copied in.
	 */
	private int localId;
	private int albumId;
	private String albumName;
	private String memo;
	private int openType;
	private int photoCount;
	private int shareCount;
	private int visitCount;
	private int likeCount;
	private int commentCount;
	private String imagePath;
	private int previousAlbumId;
	private int nextAlbumId;
	/**
	 * The date-times are kept as plain strings; no code here parses or checks them.
	 */
	private String createDttm;
	private String updateDttm;
	private int sortNo;
	private String userHash;
	private String shareUserList;
	private int deleteFlag;
	private String passHash;
	private int lastUploadPhotoId;
	private String visitorImagePathList;

	/**
	 * Zero marks the parcel as holding no special objects such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Copies 14 fields from newData. localId, shareCount, visitCount, updateDttm, sortNo,
	 * userHash, shareUserList and visitorImagePathList keep their current values. A null newData
	 * throws NullPointerException at the first getter.
	 */
	public void update(Album newData) {
		setAlbumId(newData.getAlbumId());
		setAlbumName(newData.getAlbumName());
		setCommentCount(newData.getCommentCount());
		setCreateDttm(newData.getCreateDttm());
		setDeleteFlag(newData.getDeleteFlag());
		setImagePath(newData.getImagePath());
		setLastUploadPhotoId(newData.getLastUploadPhotoId());
		setLikeCount(newData.getLikeCount());
		setMemo(newData.getMemo());
		setNextAlbumId(newData.getNextAlbumId());
		setOpenType(newData.getOpenType());
		setPassHash(newData.getPassHash());
		setPhotoCount(newData.getPhotoCount());
		setPreviousAlbumId(newData.getPreviousAlbumId());
	}

	public int getLocalId() {
		return localId;
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getOpenType() {
		return openType;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getPreviousAlbumId() {
		return previousAlbumId;
	}

	public void setPreviousAlbumId(int previousAlbumId) {
		this.previousAlbumId = previousAlbumId;
	}

	public int getNextAlbumId() {
		return nextAlbumId;
	}

	public void setNextAlbumId(int nextAlbumId) {
		this.nextAlbumId = nextAlbumId;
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

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	public String getShareUserList() {
		return shareUserList;
	}

	public void setShareUserList(String shareUserList) {
		this.shareUserList = shareUserList;
	}

	public String getUserHash() {
		return userHash;
	}

	public void setUserHash(String userHash) {
		this.userHash = userHash;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public String getPassHash() {
		return passHash;
	}

	public void setPassHash(String passHash) {
		this.passHash = passHash;
	}

	public int getLastUploadPhotoId() {
		return lastUploadPhotoId;
	}

	public void setLastUploadPhotoId(int lastUploadPhotoId) {
		this.lastUploadPhotoId = lastUploadPhotoId;
	}

	public String getVisitorImagePathList() {
		return visitorImagePathList;
	}

	public void setVisitorImagePathList(String visitorImagePathList) {
		this.visitorImagePathList = visitorImagePathList;
	}

	/**
	 * Android looks up this public static field named CREATOR to unparcel Album objects, and
	 * newArray supplies typed arrays for parcelled lists.
	 */
	public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
		public Album createFromParcel(Parcel in) {
			return new Album(in);
		}

		public Album[] newArray(int size) {
			return new Album[size];
		}
	};

	/**
	 * Leaves ints at 0 and strings null until setters or update fill them.
	 */
	public Album() {
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them, because a Parcel carries no
	 * field names. Swapping two reads, or adding a field to one method but not the other, shifts
	 * every later value. Strings written as null read back as null.
	 */
	public Album(Parcel in) {
		localId = in.readInt();
		albumId = in.readInt();
		albumName = in.readString();
		memo = in.readString();
		openType = in.readInt();
		photoCount = in.readInt();
		shareCount = in.readInt();
		visitCount = in.readInt();
		likeCount = in.readInt();
		commentCount = in.readInt();
		imagePath = in.readString();
		previousAlbumId = in.readInt();
		nextAlbumId = in.readInt();
		createDttm = in.readString();
		updateDttm = in.readString();
		sortNo = in.readInt();
		userHash = in.readString();
		shareUserList = in.readString();
		deleteFlag = in.readInt();
		passHash = in.readString();
		lastUploadPhotoId = in.readInt();
		visitorImagePathList = in.readString();
	}

	/**
	 * The flags argument is ignored, so every field is written the same way in every context.
	 */
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(localId);
		out.writeInt(albumId);
		out.writeString(albumName);
		out.writeString(memo);
		out.writeInt(openType);
		out.writeInt(photoCount);
		out.writeInt(shareCount);
		out.writeInt(visitCount);
		out.writeInt(likeCount);
		out.writeInt(commentCount);
		out.writeString(imagePath);
		out.writeInt(previousAlbumId);
		out.writeInt(nextAlbumId);
		out.writeString(createDttm);
		out.writeString(updateDttm);
		out.writeInt(sortNo);
		out.writeString(userHash);
		out.writeString(shareUserList);
		out.writeInt(deleteFlag);
		out.writeString(passHash);
		out.writeInt(lastUploadPhotoId);
		out.writeString(visitorImagePathList);
	}

	/**
	 * Builds a multi-line dump with one tab-indented line for each of the 22 fields between two
	 * banner lines. Null strings print as "null".
	 */
	public String toString() {
		StringBuilder log = new StringBuilder();

		log.append("[Album]##########################");
		log.append("\n\tlocalId=" + localId);
		log.append("\n\talbumId=" + albumId);
		log.append("\n\talbumName=" + albumName);
		log.append("\n\tmemo=" + memo);
		log.append("\n\topenType=" + openType);
		log.append("\n\tphotoCount=" + photoCount);
		log.append("\n\tshareCount=" + shareCount);
		log.append("\n\tvisitCount=" + visitCount);
		log.append("\n\tlikeCount=" + likeCount);
		log.append("\n\tcommentCount=" + commentCount);
		log.append("\n\timagePath=" + imagePath);
		log.append("\n\tpreviousAlbumId=" + previousAlbumId);
		log.append("\n\tnextAlbumId=" + nextAlbumId);
		log.append("\n\tcreateDttm=" + createDttm);
		log.append("\n\tupdateDttm=" + updateDttm);
		log.append("\n\tsortNo=" + sortNo);
		log.append("\n\tuserHash=" + userHash);
		log.append("\n\tshareUserList=" + shareUserList);
		log.append("\n\tdeleteFlag=" + deleteFlag);
		log.append("\n\tpassHash=" + passHash);
		log.append("\n\tlastUploadPhotoId=" + lastUploadPhotoId);
		log.append("\n\tvisitorImagePathList=" + visitorImagePathList);
		log.append("\n###########################################");

		return log.toString();

	}
}
