/*
 * Stand-in for the platform gallery's com.android.camera.gallery.IImageList, which is not
 * available as a library. Written from this project's callers (gallery/*); only the members they
 * call. A list of MediaStore media made by com.android.camera.ImageManager.
 */
package com.android.camera.gallery;

import java.util.HashMap;

public interface IImageList {

	int getCount();

	boolean isEmpty();

	/** The media at index, or null if index is outside the list. */
	IImage getImageAt(int index);

	/** Releases the list; it is empty afterwards. */
	void close();

	/** The buckets (folders) of the list's media: bucket id to display name. */
	HashMap<String, String> getBucketIds();
}
