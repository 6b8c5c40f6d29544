package jp.quatenex.photoalbum.android.network.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a photo's likes and comments. The list starts empty, never null, because the
 * parser appends to it.
 */
public class FeedBackList {

	private int totalCount; // 총개수
	private int updateCount; // 동기화 이후 업데이트된 개수
	private boolean hasNext; // 페이징 요청시 다음페이지가 있으면 true
	private List<FeedBack> feedBackList = new ArrayList<FeedBack>();




	public FeedBackList() {
		super();
	}




	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}


	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}


	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}


	public List<FeedBack> getFeedBackList() {
		return feedBackList;
	}
}
