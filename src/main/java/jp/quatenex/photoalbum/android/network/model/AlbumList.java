package jp.quatenex.photoalbum.android.network.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a user's albums. The list starts empty, never null, because the parser appends to
 * it.
 */
public class AlbumList {

	private int totalCount; // 앨범 총개수
	private int updateCount; // 동기화 이후 업데이트된 개수
	private int friendCount; // 친구 수
	private boolean hasNext; // 페이징 요청시 다음페이지가 있으면 true
	private List<Album> albumList = new ArrayList<Album>();




	public AlbumList() {
		super();
	}




	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}


	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}


	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}


	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}


	public List<Album> getAlbumList() {
		return albumList;
	}
}
