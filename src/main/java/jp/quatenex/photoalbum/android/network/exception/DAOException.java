package jp.quatenex.photoalbum.android.network.exception;

/**
 * Wraps a database failure from the DAOs. Unchecked, so callers are not forced to declare or
 * catch it.
 */
public class DAOException extends RuntimeException {

	private static final long serialVersionUID = 4395186024431529861L;

	public DAOException(Throwable cause) {
		super(cause);
	}
}
