package jp.quatenex.photoalbum.android.network.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the users an album is shared with. The list starts empty, never null, because the
 * parser appends to it.
 */
public class AlbumShareuserList {

	private int openType;
	private int totalCount; // 사용자 총개수
	private boolean hasNext; // 페이징 요청시 다음페이지가 있으면 true
	private List<User> userList = new ArrayList<User>();




	public AlbumShareuserList() {
		super();
	}




	public void setOpenType(int openType) {
		this.openType = openType;
	}


	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}


	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}


	public List<User> getUserList() {
		return userList;
	}






	/**
	 * A user the album is shared with: BaseUser plus whether the user has already visited the
	 * album. equals and hashCode come from BaseUser (userHash).
	 */
	public static class User extends BaseUser {

		private boolean alreadyVisited;

		public User() {
			super();
		}


		public boolean isAlreadyVisited() {
			return alreadyVisited;
		}

		public void setAlreadyVisited(boolean alreadyVisited) {
			this.alreadyVisited = alreadyVisited;
		}




		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[AlbumShareuserList.User]##########################");
			sb.append("\n\t" + "userHash=" + getUserHash());
			sb.append("\n\t" + "userNick=" + getUserNick());
			sb.append("\n\t" + "imagePath=" + getImagePath());
			sb.append("\n\t" + "alreadyVisited=" + this.alreadyVisited);
			sb.append("\n" + "###########################################");
			return sb.toString();
		}
	}
}
