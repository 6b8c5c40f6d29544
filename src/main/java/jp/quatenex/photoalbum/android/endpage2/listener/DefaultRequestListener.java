/*
 * Request listener that ignores success and, on failure, shows the error message from the payload
 * in a short toast.
 */
package jp.quatenex.photoalbum.android.endpage2.listener;

import android.content.Context;
import android.widget.Toast;

import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;

public class DefaultRequestListener implements AsyncTaskRequestListener {
	Context context;

	public DefaultRequestListener(Context context) {
		this.context = context;
	}

	@Override
	public void onRequestComplete(PhotoAlbumApiPayload resultObj) {
	}

	@Override
	public void onRequestFailed(PhotoAlbumApiPayload resultObj) {
		// Unlike the alert listener, this shows the raw message for every error type and leaves
		// the screen open.
		Toast.makeText(context, resultObj.getErrorMessage().getMessage(), Toast.LENGTH_SHORT).show();
	}
}
