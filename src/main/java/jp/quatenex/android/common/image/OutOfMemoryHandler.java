/*
 * Declares one no-argument method, handleOutOfMemory, for implementers to supply.
 */
package jp.quatenex.android.common.image;

public interface OutOfMemoryHandler {
    void handleOutOfMemory();
}
