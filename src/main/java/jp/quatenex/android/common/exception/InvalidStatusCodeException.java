/*
 * Invalid-response exception that records the actual status code from a failed equality check.
 */
package jp.quatenex.android.common.exception;

public class InvalidStatusCodeException extends InvalidResponseException {
    private static final long serialVersionUID = 4229023735872887352L;
	public int actualCode;
	
	public InvalidStatusCodeException(String message) {
		super(message);
	}

    public InvalidStatusCodeException(String message, int actualCode) {
        super(message);
        this.actualCode = actualCode;
    }

	/**
	 * Example: checkEquals(200, 404) throws with message "expected : 200, actual : 404" and
	 * actualCode 404.
	 */
	public static void checkEquals(int expectedCode, int actualCode) {
		if(expectedCode != actualCode) {
			throw new InvalidStatusCodeException(String.format("expected : %d, actual : %d", expectedCode, actualCode), actualCode);
		}
	}
}
