/*
 * Keeps at most one progress dialog per friends screen. Showing a new one first dismisses any
 * visible one. The dialog is built on getParent(), the activity hosting this screen. Subclasses
 * supply the add-friend, image and context-menu actions.
 */
package jp.quatenex.photoalbum.android.friends.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ImageView;

import jp.quatenex.photoalbum.android.BaseActivity;

public abstract class BaseFriendActivity extends BaseActivity {

	private ProgressDialog progressDialog;

	@Override
	protected ProgressDialog showProgressDialog(String message, boolean cancelable, DialogInterface.OnCancelListener listener) {
		
		if(progressDialog != null && progressDialog.isShowing()) {
			dismissProgressDialog();
		}
		
		try{
			progressDialog = ProgressDialog.show(getParent(), null, message, true, cancelable, listener);
		}catch(Exception e)	{
			e.printStackTrace();
		}
		
		return progressDialog;
	}

		@Override
	protected void dismissProgressDialog() {
		
		if(progressDialog != null && progressDialog.isShowing()) {
			try{
				progressDialog.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Cleared even if the dialog was already hidden, so the next show never reuses it.
		progressDialog = null;
	}

	public abstract void addFriend(String naverId, int position);
	public abstract void addImageViewSet(ImageView contactImg);
	public abstract void showContextMenu(String searchApiName, String mid, int position);
	
}
