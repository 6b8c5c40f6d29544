/*
 * Joins the clearing and out-of-memory contracts, letting ImageMemoryCacherImpl serve as a file
 * cacher's handler.
 */
package jp.quatenex.android.common.image;

public interface MemoryCacheHandler extends ClearableCacher, OutOfMemoryHandler {
	
}
