/*
 * Unchecked exception for network failures; the async task helpers catch it and show their network
 * error message.
 */
package jp.quatenex.android.common.exception;

public class NetworkException extends RuntimeException {

    private static final long serialVersionUID = 9104455135040652100L;

    public NetworkException() {
    }
    
    public NetworkException(Throwable throwable) {
        super(throwable);
    }

    public NetworkException(String message) {
        super(message);
    }
}
