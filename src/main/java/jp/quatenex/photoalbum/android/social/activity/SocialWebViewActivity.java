/*
 * Runs the web-based social account connection and ends it based on each loaded page URL. The
 * user-denied URL finishes with RESULT_CANCELED, the error URL shows a dialog that finishes the
 * activity on OK, and a URL containing the callback URL finishes with the authorization-done
 * result code.
 */
package jp.quatenex.photoalbum.android.social.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.quatenex.photoalbum.android.BaseWebViewActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.social.util.SocialConstFields;
import jp.quatenex.photoalbum.android.social.util.SocialRequestUtils;

public class SocialWebViewActivity extends BaseWebViewActivity {
	private Context currentContext = this;
	
	@Override
	protected void progressAfterLoadingPage(String url) {
		// The checks run in order and the first match wins. Denied and error need an exact match,
		// while the callback only needs to appear inside the URL.
		if (url.equals(SocialRequestUtils.getSocialConnectUserDeniedUrl())) {
			finishActivity(false);
		} else if (url.equals(SocialRequestUtils.getSocialConnectErrorUrl())) {
			showErrorAlertDialog(currentContext, R.string.npa_illegular_authentication_failed);
		} else if (url.contains(SocialRequestUtils.getSocialConnectCallbackUrl())) {
			finishActivity(true);
		}
	}
	
	private void finishActivity(boolean authDone) {
		if (authDone) {
			setResult(SocialConstFields.RES_CODE_AUTHORIZATION_DONE);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
	
	private void showErrorAlertDialog(Context context, int textId) {
		try {
			// Pressing OK dismisses the dialog and finishes without setting a result here. Any
			// exception is printed and swallowed.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getResources().getString(textId);
			builder
			.setMessage(text)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					})
			.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
