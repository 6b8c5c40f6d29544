/*
 * Unchecked exception for registry lookups that find no object.
 */
package jp.quatenex.android.common.container;

public class BeansException extends RuntimeException {

    private static final long serialVersionUID = -1121945939669294535L;

    public BeansException(String detailMessage) {
        super(detailMessage);
    }

    public BeansException() {
    	super();
    }
    
    public BeansException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Throws with the message "bean is null" when the argument is null; otherwise returns without
     * effect.
     */
    public static void checkNotNull(Object bean) {
        if (bean == null) {
            throw new BeansException("bean is null");
        }
    }
    
    
}
