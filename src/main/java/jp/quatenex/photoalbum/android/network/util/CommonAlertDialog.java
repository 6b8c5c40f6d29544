/*
 * Builds alert dialogs whose message comes either from a given string or from a string resource
 * id. The string-based message and title are set only when StringUtils.isNotNull accepts them;
 * otherwise the builder keeps its default.
 */
package jp.quatenex.photoalbum.android.network.util;

import android.app.AlertDialog;
import android.content.Context;

public class CommonAlertDialog extends AlertDialog.Builder{

    public CommonAlertDialog(Context context, String dialogText) {
        super(context);
        if (StringUtils.isNotNull(dialogText)) {
            setMessage(dialogText);
        }
    }

    public CommonAlertDialog(Context context, int dialogTextResourceId) {
        super(context);
        // The resource id is resolved here through the context's resources, so an unknown id
        // throws at construction rather than when the dialog is shown.
        setMessage(context.getResources().getString(dialogTextResourceId));
    }

    public CommonAlertDialog(Context context, String title, int dialogTextResourceId) {
        super(context);
        if (StringUtils.isNotNull(title)) {
            setTitle(title);
        }
        setMessage(context.getResources().getString(dialogTextResourceId));
    }
}
