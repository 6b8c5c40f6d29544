/*
 * Declares one no-argument callback, onOutOfMemory, for implementers to supply.
 */
package jp.quatenex.android.common.image;

public interface OnOutOfMemoryListener {
    public abstract void onOutOfMemory();
}
