package jp.quatenex.photoalbum.android.network.model;

import java.util.Date;

/**
 * One like or comment on a photo. The dates are already parsed from the server's string form.
 */
public class FeedBack {

	/**
	 * Values of feedbackType. The server's feedbackType field uses the same numbers.
	 */
	public static class Type {
		public static final int LIKE = 1;
		public static final int COMMENT = 2;
	}


	private int feedbackId;
	private int albumId;
	private String userHash;
	private String userNick;
	private String imagePath;
	private int feedbackType; // Type.LIKE or Type.COMMENT
	private String comment;
	private Date createDttm;
	private Date updateDttm;
	private int deleteFlag; // 0이 아닐 경우: 삭제됨.




	public FeedBack() {
		super();
	}




	public int getFeedbackId() {
		return feedbackId;
	}

	public void setFeedbackId(int feedbackId) {
		this.feedbackId = feedbackId;
	}


	public void setAlbumId(int albumId) {
		this.albumId = albumId;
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


	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}


	public int getFeedbackType() {
		return feedbackType;
	}

	public void setFeedbackType(int feedbackType) {
		this.feedbackType = feedbackType;
	}


	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}


	public void setCreateDttm(Date createDttm) {
		this.createDttm = createDttm;
	}


	public Date getUpdateDttm() {
		return updateDttm;
	}

	public void setUpdateDttm(Date updateDttm) {
		this.updateDttm = updateDttm;
	}


	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
}
