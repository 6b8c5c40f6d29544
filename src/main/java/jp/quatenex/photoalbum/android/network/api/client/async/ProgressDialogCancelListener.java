/*
 * Callback that DefaultProgressDialog invokes when back press cancels it.
 */
package jp.quatenex.photoalbum.android.network.api.client.async;

public interface ProgressDialogCancelListener {
    public void onProgressDialogCancelled();
}
