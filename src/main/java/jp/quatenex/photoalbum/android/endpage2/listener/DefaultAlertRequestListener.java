/*
 * Request listener that ignores success and, on failure, shows an alert and then closes the screen
 * when the alert is dismissed. The message is the localized network-error text for error type
 * 40001 and the server's own message for any other type.
 */
package jp.quatenex.photoalbum.android.endpage2.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.util.UIUtils;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;

public class DefaultAlertRequestListener implements AsyncTaskRequestListener {
	Context context;

	/**
	 * The context must be an Activity, because the dismiss handler casts it to Activity in order
	 * to finish it.
	 */
	public DefaultAlertRequestListener(Context context) {
		this.context = context;
	}

	@Override
	public void onRequestComplete(PhotoAlbumApiPayload resultObj) {
	}

	@Override
	public void onRequestFailed(PhotoAlbumApiPayload payload) {
		// error type 40001 은 네트워크 오류 메시지로 표시
		String dialogMessage;
		if (payload.getErrorMessage().getErrorType() == 40001) {
			dialogMessage = context.getText(R.string.npa_network_error).toString();
		} else {
			dialogMessage = payload.getErrorMessage().getMessage();
		}

		// The dismiss listener is attached to the returned dialog, so any way of closing the alert
		// finishes the Activity.
		final AlertDialog dialog = UIUtils.showAlertDialogSafe(context, dialogMessage);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				((Activity) context).finish();
			}
		});
	}
}
