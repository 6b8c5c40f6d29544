/*
 * Progress dialog that shows a fixed message, skips showing or dismissing when that does not
 * apply, and reports a back-press cancel to a registered listener.
 */
package jp.quatenex.photoalbum.android.network.api.client.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class DefaultProgressDialog extends ProgressDialog {

    private static final int NO_START_CALL = -1;
    private Activity parentActivity;
    private ProgressDialogCancelListener cancelListener;
    private String indicatorText;

    public DefaultProgressDialog(Context context, String text) {
        super(context);

        // The context must be an Activity, or this cast throws.
        parentActivity = (Activity) context;
        indicatorText = text;
    }

    @Override
    public void show() {
        // Skipped when the parent activity reports task id -1.
        if (NO_START_CALL != parentActivity.getTaskId()) {
            this.setMessage(indicatorText);
            super.show();
        }

    }

    @Override
    public void dismiss() {
        if (this.isShowing()) {
            super.dismiss();
        }

    }

    @Override
    public void onBackPressed() {
        // The listener runs first, then the default back handling cancels the dialog.
        if (null != getCancelListener()) {
            cancelListener.onProgressDialogCancelled();
        }
        super.onBackPressed();
    }

    public ProgressDialogCancelListener getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(ProgressDialogCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

}
