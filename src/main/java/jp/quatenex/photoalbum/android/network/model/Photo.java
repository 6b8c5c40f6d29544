package jp.quatenex.photoalbum.android.network.model;

import java.io.Serializable;

/**
 * A photo as the upload knows it. photoId is -1 until the server has registered the photo, so a
 * file that was skipped (e.g. could not be decoded) keeps -1 and is left out of the completion
 * request.
 */
public class Photo implements Serializable {

	private static final long serialVersionUID = -3309436227357151478L;

	private int photoId = -1;
	private int updateCount; // 앨범의 업데이트된 개수
	private String updateDttm;




	public Photo() {
		super();
	}

	public Photo(int photoId) {
		super();
		this.photoId = photoId;
	}




	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}


	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}


	public void setUpdateDttm(String updateDttm) {
		this.updateDttm = updateDttm;
	}
}
