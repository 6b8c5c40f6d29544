/*
 * Stand-in for the platform gallery's com.android.camera.BitmapManager, which is not available
 * as a library. Written from this project's callers (gallery/GalleryPickerActivity); only the
 * members they call, plus canThreadDecode for ImageManager's images.
 * It keeps, per thread, whether that thread may decode bitmaps. A thread never mentioned may.
 */
package com.android.camera;

import java.util.Map;
import java.util.WeakHashMap;

public class BitmapManager {

	private static BitmapManager instance;

	private final Map<Thread, Boolean> threadStatus = new WeakHashMap<Thread, Boolean>();

	private BitmapManager() {
	}

	public static synchronized BitmapManager instance() {
		if (instance == null) {
			instance = new BitmapManager();
		}
		return instance;
	}

	public synchronized void allowThreadDecoding(Thread t) {
		threadStatus.put(t, Boolean.TRUE);
	}

	/**
	 * Later decodes on t give null; a decode already running finishes.
	 */
	public synchronized void cancelThreadDecoding(Thread t) {
		threadStatus.put(t, Boolean.FALSE);
	}

	public synchronized boolean canThreadDecode(Thread t) {
		Boolean status = threadStatus.get(t);
		return status == null || status.booleanValue();
	}
}
