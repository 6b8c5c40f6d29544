/*
 * Callback contract through which a caller asks the implementer to dismiss its progress dialog.
 */
package jp.quatenex.photoalbum.android.network.util;

public interface ProgressIndicatorListener {

    public void progressDialogDismiss();
    
}
