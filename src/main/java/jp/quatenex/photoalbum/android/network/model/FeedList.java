/*
 * Holds one parsed page of the feed: paging flags and counts plus a list of Feed entries, each
 * carrying a FeedData with the message and the albums, photos and users it mentions. Feed identity
 * rests on feedId alone, through equals and hashCode, so Feeds can be matched in lists or sets by
 * that one field. The nested Album, Photo and User are small reference records; inside FeedList
 * these names mean the nested classes, not the package-level Album, Photo and User used by other
 * models.
 */
package jp.quatenex.photoalbum.android.network.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the feed. feed stays null until a parser sets it; the parser always sets an
 * ArrayList.
 */
public class FeedList {

	private boolean hasNext; // 페이징 요청시 다음페이지가 있으면 true
	private int totalCount; // 총개수
	private int updateCount; // 동기화 이후 업데이트된 개수
	/**
	 * Unlike the other model lists this field has no default, so getFeed returns null on a
	 * FeedList that no parser has filled.
	 */
	private List<Feed> feed;




	public FeedList() {
		super();
	}




	public boolean isHasNext() {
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


	/**
	 * Callers must handle null here when setFeed was never called.
	 */
	public List<Feed> getFeed() {
		return feed;
	}

	/**
	 * Takes an ArrayList while the field and getter use List, so a caller must pass an ArrayList.
	 */
	public void setFeed(ArrayList<Feed> feed) {
		this.feed = feed;
	}






	/**
	 * One feed entry. Two Feeds with the same feedId are the same entry, even when feedSeq or the
	 * data differ, so a refreshed entry replaces the stored one in lists.
	 */
	public static class Feed {

		private String feedId;
		private String feedSeq;
		private int activityType;
		private String receiveUserHash;
		private String createDttm;
		private String updateDttm;
		/**
		 * All three timestamps stay raw server strings; nothing here parses them into Date values.
		 */
		private String displayDttm;
		private int deleteFlag; // 0이 아닐 경우: 삭제됨.
		private FeedData feedData;


		public Feed() {
			super();
		}


		/**
		 * Compares feedId only; feedSeq, activityType, the dates and feedData are ignored.
		 */
		@Override
		public boolean equals(Object object) {
			if (this == object) {
				return true;
			}
			// instanceof also accepts subclasses of Feed, which then compare by feedId too.
			if (object instanceof Feed) {
				Feed temp = (Feed) object;
				// A Feed whose feedId is null equals no other Feed, only itself through the
				// identity check above; e.g. two separate Feeds both lacking an id are unequal.
				return feedId != null && feedId.equals(temp.getFeedId());
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Keeps hashCode consistent with equals: equal feedIds give equal hashes, and a null
			// feedId hashes to 0.
			return feedId == null ? 0 : feedId.hashCode();
		}


		public String getFeedId() {
			return feedId;
		}

		public void setFeedId(String feedId) {
			this.feedId = feedId;
		}

		public String getFeedSeq() {
			return feedSeq;
		}

		public void setFeedSeq(String feedSeq) {
			this.feedSeq = feedSeq;
		}

		public int getActivityType() {
			return activityType;
		}

		public void setActivityType(int activityType) {
			this.activityType = activityType;
		}

		public String getReceiveUserHash() {
			return receiveUserHash;
		}

		public void setReceiveUserHash(String receiveUserHash) {
			this.receiveUserHash = receiveUserHash;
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

		public String getDisplayDttm() {
			return displayDttm;
		}

		public void setDisplayDttm(String displayDttm) {
			this.displayDttm = displayDttm;
		}

		public int getDeleteFlag() {
			return deleteFlag;
		}

		public void setDeleteFlag(int deleteFlag) {
			this.deleteFlag = deleteFlag;
		}

		public FeedData getFeedData() {
			return feedData;
		}

		public void setFeedData(FeedData feedData) {
			this.feedData = feedData;
		}
	}




	/**
	 * The message and the albums, photos and users it refers to. The lists start empty, never
	 * null, because the parser appends to them.
	 */
	public static class FeedData {

		private String message;
		private List<Album> albumList = new ArrayList<Album>();
		private List<Photo> photoList = new ArrayList<Photo>();
		private List<User> userList = new ArrayList<User>();


		public FeedData() {
			super();
		}


		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public List<Album> getAlbumList() {
			return albumList;
		}

		/**
		 * Replaces the list the parser would otherwise append to.
		 */
		public void setAlbumList(List<Album> albumList) {
			this.albumList = albumList;
		}

		public List<Photo> getPhotoList() {
			return photoList;
		}

		public void setPhotoList(List<Photo> photoList) {
			this.photoList = photoList;
		}

		public List<User> getUserList() {
			return userList;
		}

		public void setUserList(List<User> userList) {
			this.userList = userList;
		}
	}




	/**
	 * Only the id, name and owner's userHash of an album mentioned in a feed entry.
	 */
	public static class Album {

		private int albumId;
		private String albumName;
		private String albumUserHash;


		public Album() {
			super();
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

		public String getAlbumUserHash() {
			return albumUserHash;
		}

		public void setAlbumUserHash(String albumUserHash) {
			this.albumUserHash = albumUserHash;
		}
	}




	/**
	 * A photo mentioned in a feed entry; feedbackId and comment carry the feedback text when the
	 * entry refers to one.
	 */
	public static class Photo {

		private int photoId;
		private String imagePath;
		private String photoName;
		private String photoUserHash;
		/**
		 * Kept as a String here, while FeedBack stores its feedbackId as an int.
		 */
		private String feedbackId;
		private String comment;


		public Photo() {
			super();
		}


		public int getPhotoId() {
			return photoId;
		}

		public void setPhotoId(int photoId) {
			this.photoId = photoId;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getPhotoName() {
			return photoName;
		}

		public void setPhotoName(String photoName) {
			this.photoName = photoName;
		}

		public String getPhotoUserHash() {
			return photoUserHash;
		}

		public void setPhotoUserHash(String photoUserHash) {
			this.photoUserHash = photoUserHash;
		}

		public String getFeedbackId() {
			return feedbackId;
		}

		public void setFeedbackId(String feedbackId) {
			this.feedbackId = feedbackId;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}
	}




	/**
	 * A user mentioned in a feed entry; it defines no equals, so two Users with the same userHash
	 * compare unequal.
	 */
	public static class User {

		private String userHash;
		private String userNick;
		private String imagePath;


		public User() {
			super();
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
	}
}
