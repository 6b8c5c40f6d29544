/*
 * Holds a fixed "\n" line separator, whatever the platform, and cannot be instantiated.
 */
package org.apache.commons.lang;

public final class SystemUtils {
    public final static String LINE_SEPARATOR = "\n";

    private SystemUtils() {

    }
}
