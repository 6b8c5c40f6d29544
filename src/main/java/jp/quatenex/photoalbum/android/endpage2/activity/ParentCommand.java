/*
 * Callbacks the other way: reporting the like state and toggling the mode.
 */
package jp.quatenex.photoalbum.android.endpage2.activity;

public interface ParentCommand {

	public void setLike(boolean isLiked);

	public void toggleMode();

}
