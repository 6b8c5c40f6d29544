/*
 * Returns its argument unchanged, or throws IllegalArgumentException with no message when it is
 * null.
 */
package jp.quatenex.photoalbum.android.common.util;

public class Assert {
    public static <T> T notNull(T object) {
        if (object == null) {
            throw new IllegalArgumentException();
        }
        return object;
    }

}
