/*
 * Commands that one end-page component can call on another: zooming the photo, sending comments,
 * likes and unlikes, scrolling the list to its end, and switching comment-delete mode.
 */
package jp.quatenex.photoalbum.android.endpage2.activity;

public interface ChildCommand {
	public void setZoomModeOfPhoto(boolean mode);
	public void sendComment(String comment);
	public void sendLike();
	public void sendUnlike();
	public boolean isLiked();
	public void moveToLastItemInListView(long position);
	public void moveToLastItemInListView();
	public void setCommentDeleteMode(String photoOwnerHash, boolean isSelected);
	public boolean isAbleCommentDelete(String photoOwnerHash);
	public void initZoomOfImageView();

}
