package jp.quatenex.photoalbum.android.network.model;

import java.util.List;

/**
 * One page of the user's Twitter or Facebook friends. userList stays null until a parser sets
 * it; the parser always sets an ArrayList.
 */
public class SocialFriendList {

	private int totalCount; // 총개수
	private int count; // 이번 페이지의 개수
	private boolean hasNext; // 페이징 요청시 다음페이지가 있으면 true
	private List<SocialFriend> userList;




	public SocialFriendList() {
		super();
	}




	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}


	public void setCount(int count) {
		this.count = count;
	}


	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}


	public List<SocialFriend> getUserList() {
		return userList;
	}

	public void setUserList(List<SocialFriend> userList) {
		this.userList = userList;
	}
}
