/*
 * Stand-in for the platform gallery's com.android.camera.gallery.IImage, which is not available
 * as a library. Written from this project's callers (gallery/*); only the members they call.
 * One picture or video of the device's MediaStore, made by com.android.camera.ImageManager.
 */
package com.android.camera.gallery;

import android.graphics.Bitmap;

public interface IImage {

	/** The file path of the media (MediaStore's _data column). */
	String getDataPath();

	/** The file size in bytes. */
	int getSize();

	/** The clockwise rotation in degrees (0, 90, 180 or 270) needed to show the picture upright. */
	int getRotate();

	/**
	 * A small thumbnail, upright, or null if none can be made (or decoding is cancelled for the
	 * calling thread through com.android.camera.BitmapManager).
	 */
	Bitmap miniThumbBitmap();
}
