/*
 * Holds ten int values, one for each kind of event: friending, album sharing, visits and comments,
 * photo visits, comments, likes and additions, track comments and invited-user joins. Each value
 * is read and replaced only through its own getter and setter. Setting keeps one instance as its
 * push field.
 */
package jp.quatenex.photoalbum.android.network.model;

public class Push {

	/**
	 * Every field starts at 0, so a new instance reports 0 for each event kind until its setter is
	 * called.
	 */
	private int userFriended = 0;
	private int albumShared = 0;
	private int albumVisited = 0;
	private int albumCommented = 0;
	private int photoVisited = 0;
	private int photoCommented = 0;
	private int photoLiked = 0;
	private int photoAdded = 0;
	private int trackCommented = 0;
	private int invitedUserJoin = 0;
	
	
	public int getPhotoVisited() {
		return photoVisited;
	}
	public void setPhotoVisited(int photoVisited) {
		this.photoVisited = photoVisited;
	}
	public int getUserFriended() {
		return userFriended;
	}
	public void setUserFriended(int userFriended) {
		this.userFriended = userFriended;
	}
	public int getAlbumShared() {
		return albumShared;
	}
	public void setAlbumShared(int albumShared) {
		this.albumShared = albumShared;
	}
	public int getAlbumVisited() {
		return albumVisited;
	}
	public void setAlbumVisited(int albumVisited) {
		this.albumVisited = albumVisited;
	}
	public int getAlbumCommented() {
		return albumCommented;
	}
	public void setAlbumCommented(int albumCommented) {
		this.albumCommented = albumCommented;
	}
	public int getPhotoLiked() {
		return photoLiked;
	}
	public void setPhotoLiked(int photoLiked) {
		this.photoLiked = photoLiked;
	}
	public int getPhotoAdded() {
		return photoAdded;
	}
	public void setPhotoAdded(int photoAdded) {
		this.photoAdded = photoAdded;
	}
	public int getTrackCommented() {
		return trackCommented;
	}
	public void setTrackCommented(int trackCommented) {
		this.trackCommented = trackCommented;
	}
	public int getInvitedUserJoin() {
		return invitedUserJoin;
	}
	public void setInvitedUserJoin(int invitedUserJoin) {
		this.invitedUserJoin = invitedUserJoin;
	}
	  /**
	   * The photoCommented pair sits apart from the other photo members; member order has no
	   * effect on behavior.
	   */
	  public int getPhotoCommented() {
          return photoCommented;
      }
  
      public void setPhotoCommented(int photoCommented) {
          this.photoCommented = photoCommented;
      }
}
