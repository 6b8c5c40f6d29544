/*
 * Unchecked exception thrown by static precondition helpers and used to wrap reflective creation
 * failures in the bean registry.
 */
package jp.quatenex.android.common.exception;

public class AssertException extends RuntimeException {
	private static final long	serialVersionUID	= 3981783931694393096L;

	public AssertException(String msg) {
		super(msg);
	}

	public AssertException() {
	}
	
    public AssertException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Throws an AssertException without a message when the condition is false.
     */
    public static void assertTrue(boolean t) {
        if (!t) {
            throw new AssertException();
        }
    }

    public static void assertNotNull(Object obj) {
        if (obj == null)
            throw new AssertException();
    }
    
    public static void assertNotNull(String message, Object obj) {
        if (obj == null)
            throw new AssertException(message);
    }
}
