package jp.quatenex.photoalbum.android.network.model;

import java.util.List;

/**
 * One page of a user-type list (users, friends, recommendations). resultList stays null until a
 * parser sets it; the parsers always set an ArrayList.
 */
public class UserList<T> {

	private boolean hasNext; // 페이징 요청시 다음페이지가 있으면 true
	private int totalCount; // 총개수
	private int updateCount; // 동기화 이후 업데이트된 개수
	private List<T> resultList;




	public UserList() {
		super();
	}




	public boolean getHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}


	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}


	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}


	public List<T> getResultList() {
		return resultList;
	}

	public void setResultList(List<T> resultList) {
		this.resultList = resultList;
	}

}
