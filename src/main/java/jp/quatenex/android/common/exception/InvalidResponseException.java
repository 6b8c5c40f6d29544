/*
 * Unchecked exception for unexpected response content; the async task helpers catch it, including
 * its subclasses, and report their invalid-response error message.
 */
package jp.quatenex.android.common.exception;

public class InvalidResponseException extends RuntimeException {
    private static final long serialVersionUID = 5132279857966195981L;

    public InvalidResponseException() {
	}
	
    public InvalidResponseException(Throwable throwable) {
    	super(throwable);
    }

    public InvalidResponseException(String message) {
    	super(message);
    }

    public InvalidResponseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Both checks throw without a message, so callers get only the exception type.
     */
    public static void checkNotNull(Object obj) {
		if(obj == null) {
			throw new InvalidResponseException();
		}
	}
	
	public static void checkTrue(boolean check) {
		if (!check) {
			throw new InvalidResponseException();
		}
	}
}
