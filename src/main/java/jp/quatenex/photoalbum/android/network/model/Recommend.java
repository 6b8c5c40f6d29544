package jp.quatenex.photoalbum.android.network.model;

/**
 * A recommended user: User plus the recommendation id and sequence and the delete flag.
 */
public class Recommend extends User {

	private int deleteFlag; // 0이 아닐 경우: 삭제됨.
	private long userRecommendId;
	private long userRecommendSeq;




	public Recommend() {
		super();
	}




	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}


	public void setUserRecommendId(long userRecommendId) {
		this.userRecommendId = userRecommendId;
	}


	public long getUserRecommendSeq() {
		return userRecommendSeq;
	}

	public void setUserRecommendSeq(long userRecommendSeq) {
		this.userRecommendSeq = userRecommendSeq;
	}
}
