/*
 * Unchecked exception carrying a message and optionally a cause, so callers need not declare it.
 */
package jp.quatenex.photoalbum.android.network.exception;

public class PhotoAlbumException extends RuntimeException {

	private static final long serialVersionUID = -1522689625573919204L;

	public PhotoAlbumException(String msg) {
		super(msg);
	}

	public PhotoAlbumException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
