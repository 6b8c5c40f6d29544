/*
 * Listener that passes request completion and failure to subclass handlers only until
 * stopListening is called. After that, both callbacks are dropped.
 */
package jp.quatenex.photoalbum.android.myalbum.util;

import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;

public abstract class StoppableRequestListener implements AsyncTaskRequestListener {
	/**
	 * Starts true; once cleared, this class never sets it back.
	 */
	boolean isListening = true;
	
	public void stopListening() {
		isListening = false;
	}
	
	public boolean isListening() {
		return isListening;
	}
	
	@Override
	public void onRequestComplete(PhotoAlbumApiPayload payload) {
		if(isListening()) {
			handleOnRequestComplete(payload);
		}
	}

	@Override
	public void onRequestFailed(PhotoAlbumApiPayload payload) {
		if(isListening()) {
			handleOnRequestFailed(payload);
		}
	}

	public abstract void handleOnRequestComplete(PhotoAlbumApiPayload payload);
	public abstract void handleOnRequestFailed(PhotoAlbumApiPayload payload);
}
