/*
 * ListActivity counterpart of BaseActivity that forwards lifecycle steps, back presses, title-bar
 * setup and progress dialogs to a BaseActivityCallback created in onCreate. It keeps the same call
 * order: super before the callback on start-side steps, and the callback before super on pause,
 * stop and destroy. Unlike BaseActivity it holds no bean container field and offers only the
 * title-button setters without a listener, so button clicks reach onClickLeftTitleButton and
 * onClickRightTitleButton.
 */
package jp.quatenex.photoalbum.android;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import jp.quatenex.photoalbum.android.common.nstate.NstateKeys;

public class BaseListActivity extends ListActivity implements ITitleBarActivity, NstateKeys {

    /**
     * Null until onCreate, so every helper below needs onCreate to have run.
     */
    private BaseActivityCallback callback;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isChildOfMainTabActivity is read once here and fixes the back-key behaviour for this
		// activity's lifetime.
		callback = new BaseActivityCallback(this, isChildOfMainTabActivity());
		callback.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		callback.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		callback.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		callback.onResume();
	}

	@Override
	protected void onPause() {
		// Detaches the shared image-downloader listeners before the list activity pauses.
		callback.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		callback.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		callback.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves PhotoAlbumUserData into the bundle that the callback reads back in onCreate.
		callback.onSaveInstanceState(outState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		callback.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// A consumed press (the first back press in a main-tab child) skips the default finish;
		// otherwise ListActivity handles it.
		boolean consumed = callback.onBackPressed();
		if (!consumed) {
			super.onBackPressed();
		}
	}
	
	protected boolean isActivityForeground() {
		return callback.isActivityForeground();
	}
	
	/**
	 * Override to return true to get the press-back-twice exit and the downloader stop on exit.
	 */
	protected boolean isChildOfMainTabActivity() {
		return false;
	}
	  
	//////////////////////////////////////////
	// タイトルバーサポート
	//////////////////////////////////////////
	
	@Override
	public void onClickLeftTitleButton(View v) {
	}

	/**
	 * Empty hooks; because only setters without a listener are exposed here, the callback routes
	 * every title-button click to these.
	 */
	@Override
	public void onClickRightTitleButton(View v) {
	}

	protected void setTitleBar(int titleTextId, int leftButtonId, int rightButtonId) {
		// The title bar is looked up at call time, so call this after the content view is set;
		// before that, nothing changes.
		callback.setTitleBar(titleTextId, leftButtonId, rightButtonId);
	}
	  
	/**
	 * タイトルバーのタイトル文字列をセットします.
	 * @param titleTextId 表示させるタイトル文字列のresourceId
	 */
	protected void setTitleText(int titleTextId) {
		callback.setTitleText(titleTextId);
	}
	
	protected void setTitleText(CharSequence titleText) {
		callback.setTitleText(titleText);
	}

	/**
	 * タイトルバーの右ボタンをセットします. 
	 * 右ボタンを非表示にしたい場合は、resIdに0を設定してください.
	 * @param resId セットしたい右ボタンのresourceId
	 */
	protected void setTitleRightButton(int resId) {
		callback.setTitleRightButton(resId);
	}

	/**
	 * タイトルバーの左ボタンをセットします. 
	 * 左ボタンを非表示にしたい場合は、resIdに0を設定してください.
	 * @param resId セットしたい左ボタンのresourceId
	 */

	protected void setTitleLeftButton(int resId) {
		callback.setTitleLeftButton(resId);
	}
	
	//////////////////////////////////////////
	// プログレスダイアログサポート
	//////////////////////////////////////////

	protected ProgressDialog showProgressDialog(int text) {
		// The callback tracks the dialog, one at a time, and dismisses any dialog already showing
		// before it shows a new one.
		return callback.showProgressDialog(text);
	}
	  
	protected ProgressDialog showProgressDialog(int text, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		return callback.showProgressDialog(text, cancelable, cancelListener);
	}
	  
	protected ProgressDialog showProgressDialog(String text) {
		return callback.showProgressDialog(text);
	}
	  
	protected ProgressDialog showProgressDialog(String text, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		return callback.showProgressDialog(text, cancelable, cancelListener);
	}
	  
	 protected boolean isNowProgressShowing() {
		 return callback.isNowProgressShowing();
	}

	protected void dismissProgressDialog() {
		callback.dismissProgressDialog();
	}
}
