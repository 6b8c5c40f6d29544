/*
 * Activity base that hands each lifecycle step, back press, title-bar setup and progress-dialog
 * call to a BaseActivityCallback built in onCreate. Start-side callbacks run super first and then
 * the callback; pause, stop and destroy run the callback first and then super. The helper methods
 * dereference the callback, so they work only from onCreate onward. The title-bar helpers change
 * nothing until a layout containing the title bar has been set.
 */
package jp.quatenex.photoalbum.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.photoalbum.android.common.nstate.NstateKeys;

public class BaseActivity extends Activity implements ITitleBarActivity, NstateKeys {

	/**
	 * Bean container obtained in the constructor, so subclasses can use it even before onCreate.
	 */
	protected BeanContainer container;
	
    /**
     * Created in onCreate; null before it.
     */
    private BaseActivityCallback callback;

    public BaseActivity() {
    	container = BeanContainerImpl.instance();
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isChildOfMainTabActivity is read only once, here, so an override must return a fixed
		// value; it decides whether the press-back-twice exit applies.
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
		// The callback's pause work (detaching the shared image listeners, clearing background
		// downloads) runs before the platform pause.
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
		callback.onSaveInstanceState(outState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		callback.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// When the callback consumes the press (the first press in a main-tab child), the default
		// back handling, which finishes the activity, is skipped.
		boolean consumed = callback.onBackPressed();
		if (!consumed) {
			super.onBackPressed();
		}
	}
	
	/**
	 * True only when this activity's class name equals the class name of the top activity.
	 */
	protected boolean isActivityForeground() {
		return callback.isActivityForeground();
	}
	
	/**
	 * Subclasses return true to enable the double-back exit and the background downloader stop on
	 * exit.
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
	 * Both title-button hooks are empty by default; the callback calls them when a button was set
	 * without its own listener, so subclasses override them to react to clicks.
	 */
	@Override
	public void onClickRightTitleButton(View v) {
	}

	/**
	 * Sets the text and both buttons in one call; an id of 0 leaves the text unchanged and hides
	 * the matching button.
	 */
	protected void setTitleBar(int titleTextId, int leftButtonId, int rightButtonId) {
		callback.setTitleBar(titleTextId, leftButtonId, rightButtonId);
	}
	  
	/**
	 * タイトルバーのタイトル文字列をセットします.
	 * @param titleTextId 表示させるタイトル文字列のresourceId
	 */
	protected void setTitleText(int titleTextId) {
		callback.setTitleText(titleTextId);
	}
	
	/**
	 * A null text leaves the current title unchanged.
	 */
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
	 * タイトルバーの右ボタンをセットします.
	 * 右ボタンを非表示にしたい場合は、resIdに0を設定してください.
	 * @param resId セットする右ボタンのresourceId
	 * @param listener セットするリスナー
	 */
	protected void setTitleRightButton(int resId, View.OnClickListener listener) {
		// A non-null listener takes the place of the onClickRightTitleButton hook for this button.
		callback.setTitleRightButton(resId, listener);
	}

	/**
	 * タイトルバーの左ボタンをセットします. 
	 * 左ボタンを非表示にしたい場合は、resIdに0を設定してください.
	 * @param resId セットしたい左ボタンのresourceId
	 */

	protected void setTitleLeftButton(int resId) {
		callback.setTitleLeftButton(resId);
	}
	
	/**
	 * タイトルバーの左ボタンをセットします. 
	 * 左ボタンを非表示にしたい場合は、resIdに0を設定してください.
	 * @param resId セットしたい左ボタンのresourceId
	 * @param listener セットするリスナー
	 */
	protected void setTitleLeftButton(int resId, View.OnClickListener listener) {
		callback.setTitleLeftButton(resId, listener);
	}
	
	//////////////////////////////////////////
	// プログレスダイアログサポート
	//////////////////////////////////////////

	protected ProgressDialog showProgressDialog(int text) {
		// The resource id is turned into a string; the dialog is not cancelable, and any dialog
		// already showing is dismissed first.
		return callback.showProgressDialog(text);
	}
	  
	protected ProgressDialog showProgressDialog(int text, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		return callback.showProgressDialog(text, cancelable, cancelListener);
	}
	  
	protected ProgressDialog showProgressDialog(String text) {
		return callback.showProgressDialog(text);
	}
	  
	protected ProgressDialog showProgressDialog(String text, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		// The returned dialog may be null if it could not be shown.
		return callback.showProgressDialog(text, cancelable, cancelListener);
	}
	  
	protected boolean isNowProgressShowing() {
		return callback.isNowProgressShowing();
	}

	protected void dismissProgressDialog() {
		// Has no visible effect when no dialog is showing, and the tracked dialog is forgotten
		// either way.
		callback.dismissProgressDialog();
	}
}
