package jp.quatenex.photoalbum.android.network.model;

/**
 * writeToParcel and CREATOR are inherited from BasePhoto, so only the BasePhoto fields go into a
 * Parcel. The previous and next ids and counts and totalCount are not written.
 */
public class AlbumPhoto extends BasePhoto {
	
	private int previousPhotoId;
	private int previousPhotoCount;
	private int nextPhotoId;
	private int nextPhotoCount;
	private int totalCount; // 전체 데이터 카운트

	
	
	

	
	
	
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
		// Copies the same eight fields as AlbumDetail.Photo; sortNo, the dates and the navigation
		// counts are dropped.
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
